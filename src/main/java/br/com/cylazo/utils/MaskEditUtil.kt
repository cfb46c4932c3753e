/*
 * Formats EditText input against a pattern in which each '#' takes one typed character and any
 * other character is a separator added automatically. mask returns a TextWatcher that strips
 * separators with unmask, rebuilds the text from the pattern and writes it back. It keeps the
 * previous stripped text so it can tell typing from deleting.
 */
package br.com.cylazo.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class MaskEditUtil {
    companion object {
        val FORMAT_CPF: String = "###.###.###-##"
        val FORMAT_TIME_SECONDS: String = "##:##:##"
        val FORMAT_WEIGHT: String = "###,##"
        val FORMAT_DISTANCE: String = "####,##"
        val FORMAT_HEIGHT: String = "#,##"
        fun mask(editText: EditText, mask: String): TextWatcher {
            return object : TextWatcher {
                /**
                 * Set just before setText, so the re-entrant onTextChanged that setText fires only
                 * records the new stripped text and does not format again.
                 */
                internal var isUpdating: Boolean = false
                internal var old = ""
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val str = unmask(s.toString())
                    var mascara = ""
                    if (isUpdating) {
                        old = str
                        isUpdating = false
                        return
                    }
                    var i = 0

                    // Example with FORMAT_HEIGHT: old is "1" and typing gives "12", so '#' takes
                    // '1', ',' is added because the text grew, and '#' takes '2'. Deleting the '2'
                    // leaves "1", which is shorter than old, so no separator is added and the
                    // result is "1".
                    for (m in mask.toCharArray()) {
                        if (m != '#' && str.length > old.length) {
                            mascara += m
                            continue
                        }
                        // Running out of input characters ends the pattern early.
                        try {
                            mascara += str[i]
                        } catch (e: Exception) {
                            break
                        }

                        i++
                    }
                    isUpdating = true
                    editText.setText(mascara)
                    editText.setSelection(mascara.length)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    if (mask == FORMAT_TIME_SECONDS) {

                    }
                }
            }
        }

        /**
         * Removes each comma, dot, hyphen, slash, parenthesis, space and colon. Every other
         * character, including '#', is kept.
         */
        fun unmask(s: String): String {
            var s = s

            s = s.replace("[,]".toRegex(), "")
            s = s.replace("[.]".toRegex(), "")
            s = s.replace("[-]".toRegex(), "")
            s = s.replace("[/]".toRegex(), "")
            s = s.replace("[(]".toRegex(), "")
            s = s.replace("[ ]".toRegex(), "")
            s = s.replace("[:]".toRegex(), "")
            s = s.replace("[)]".toRegex(), "")
            return s
        }
    }
}
