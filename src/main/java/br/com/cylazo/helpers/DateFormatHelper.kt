/*
 * Holds one Date that callers set directly, from a dd/MM/yyyy string, or from that string plus an
 * HH:mm or HH:mm:ss time, and then format or compare. The string setters parse by fixed character
 * positions and build the value on a Calendar that starts at the current instant. Any field they
 * do not set keeps the current time's value. A setter must run before getDiffInMinuteTo, whose !!
 * throws while the date is still null.
 */
package br.com.cylazo.helpers

import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

class DateFormatHelper {

    /**
     * Null until a setDate overload runs; read by both the diff and the format methods.
     */
    private var date: Date? = null
    fun setDate(date:Date){
        this.date = date
    }
    fun setDate(data: String) {
        // Positions are fixed: day from chars 0-1, month from 3-4, year from 6-9. The separators
        // are never checked, and input shorter than ten characters makes substring throw.
        var dia = data.substring(0, 2).toInt()
        var mes = data.substring(3, 5).toInt()
        var ano = data.substring(6, 10).toInt()

        // Starts at the current time, so hour, minute, second and millisecond keep the current
        // values rather than midnight.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, ano)
        // Calendar months are zero-based, so a parsed month of 12 is stored as 11.
        calendar.set(Calendar.MONTH, mes - 1)
        calendar.set(Calendar.DATE, dia)
        this.date = calendar.time

    }
    fun setDate(data: String, hora: String) {
        var dia = data.substring(0, 2).toInt()
        var mes = data.substring(3, 5).toInt()
        var ano = data.substring(6, 10).toInt()
        // Hours come from chars 0-1 and minutes from 3-4, so "14:05" gives 14 and 5.
        var hours = hora.substring(0, 2).toInt()
        var minutos = hora.substring(3, 5).toInt()

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, ano)
        calendar.set(Calendar.MONTH, mes - 1)
        calendar.set(Calendar.DATE, dia)
        calendar.set(Calendar.HOUR_OF_DAY, hours)
        calendar.set(Calendar.MINUTE, minutos)
        // Seconds are read only from the eight-character HH:mm:ss form. Otherwise seconds and
        // milliseconds stay at the current time's values.
        if(hora.length == 8) {
            calendar.set(Calendar.SECOND, hora.substring(6, 8).toInt())
        }

        this.date = calendar.time

    }

    // Splits the difference into whole days, hours, minutes and seconds and returns the total in minutes
    fun getDiffInMinuteTo(date: Date): Double {
        // Positive when the stored date is later than the argument, negative when it is earlier.
        val different = this.date!!.getTime() - date.getTime()
        val seconds = 60L
        val minutesInMilli = seconds * 1000L
        val hoursInMilli = seconds * minutesInMilli
        val daysInMilli = 24 * hoursInMilli
        val elapsedDays = different / daysInMilli
        var rest = different % daysInMilli
        val elapsedHours = rest / hoursInMilli
        rest %= hoursInMilli
        val elapsedMinutes = rest / minutesInMilli
        // Integer division drops any leftover milliseconds. With a negative difference every part
        // keeps the minus sign, so the total is negative.
        val elapsedSeconds = rest % minutesInMilli / 1000L
        // Example: 1 day, 2 h, 3 min and 30 s gives 1440 + 120 + 3 + 0.5 = 1563.5 minutes.
        return elapsedDays.toDouble() * 24.0 * 60.0 +
                elapsedHours.toDouble() * 60.0 +
                elapsedMinutes.toDouble() +
                elapsedSeconds.toDouble() / 60.0
    }

    fun getFromFormat(format: String): String {

        // Only these literal pattern strings are recognised. Any other string falls back to
        // yyyy/MM/dd. Month names from MMM and MMMM follow the device's default locale.
        return when (format) {
            "dd/MM/yyyy HH:mm" -> {
                DateFormat.format("dd/MM/yyyy HH:mm", this.date) as String
            }
            "dd/MM/yyyy" -> {
                DateFormat.format("dd/MM/yyyy", this.date) as String
            }
            "dd/MM/yyyy HH:mm:ss" -> {
                DateFormat.format("dd/MM/yyyy HH:mm:ss", this.date) as String
            }
            "HH:mm:ss" -> {
                DateFormat.format("HH:mm:ss", this.date) as String
            }
            "yyyy-MM-dd" -> {
                DateFormat.format("yyyy-MM-dd", this.date) as String
            }
            "yyyy-MM-dd HH:mm:ss" -> {
                DateFormat.format("yyyy-MM-dd HH:mm:ss", this.date) as String
            }
            "dd de MMM de yyyy HH:mm" -> {
                // Built piece by piece so the word "de" is never passed to format, where its
                // letters would be read as pattern letters.
                DateFormat.format("dd", this.date) as String +
                        " de " +
                        DateFormat.format("MMM", this.date) as String +
                        " de " +
                        DateFormat.format("yyyy", this.date) as String +
                        " " +
                        DateFormat.format("HH", this.date) as String +
                        ":" +
                        DateFormat.format("mm", this.date) as String
            }
            "dd de MMM de yyyy HH:mm:ss" -> {
                DateFormat.format("dd", this.date) as String +
                        " de " +
                        DateFormat.format("MMM", this.date) as String +
                        " de " +
                        DateFormat.format("yyyy", this.date) as String +
                        " " +
                        DateFormat.format("HH", this.date) as String +
                        ":" +
                        DateFormat.format("mm", this.date) as String +
                        ":" +
                        DateFormat.format("ss", this.date) as String
            }
            "MMM dd, yyyy" -> {
                DateFormat.format("MMM dd, yyyy", this.date) as String
            }
            "dd de MMMM de yyyy" -> {
                DateFormat.format("dd", this.date) as String +
                        " de " +
                        DateFormat.format("MMMM", this.date) as String +
                        " de " +
                        DateFormat.format("yyyy", this.date) as String
            }
            "dd de MMMM de yyyy HH:mm" -> {
                DateFormat.format("dd", this.date) as String +
                        " de " +
                        DateFormat.format("MMMM", this.date) as String +
                        " de " +
                        DateFormat.format("yyyy", this.date) as String +
                        " " +
                        DateFormat.format("HH", this.date) as String +
                        ":" +
                        DateFormat.format("mm", this.date) as String
            }
            "dd de MMMM de yyyy HH:mm:ss" -> {
                DateFormat.format("dd", this.date) as String +
                        " de " +
                        DateFormat.format("MMMM", this.date) as String +
                        " de " +
                        DateFormat.format("yyyy", this.date) as String +
                        " " +
                        DateFormat.format("HH", this.date) as String +
                        ":" +
                        DateFormat.format("mm", this.date) as String +
                        ":" +
                        DateFormat.format("ss", this.date) as String
            }
            "M" -> {
                DateFormat.format("M", this.date) as String
            }
            "M-1" -> {
                // Returns the month minus one, the zero-based Calendar index, so a month of 3
                // gives "2".
                var m = DateFormat.format("M", this.date) as String
                var mon = m.toInt() - 1
                "" + mon
            }
            "yyyy" -> {
                DateFormat.format("yyyy", this.date) as String
            }
            "MM" -> {
                DateFormat.format("MM", this.date) as String
            }
            "dd" -> {
                DateFormat.format("dd", this.date) as String
            }
            "mm" -> {
                DateFormat.format("mm", this.date) as String
            }
            "HH" -> {
                DateFormat.format("HH", this.date) as String
            }
            "ss" -> {
                DateFormat.format("ss", this.date) as String
            }
            else -> {
                // Default for any unlisted format string.
                DateFormat.format("yyyy/MM/dd", this.date) as String
            }
        }
    }
}
