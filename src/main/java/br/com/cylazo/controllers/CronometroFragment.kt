/*
 * Runs a stopwatch with start, pause, lap and reset buttons and a list of lap times. A
 * self-reposting runnable on a Handler computes elapsed time as the stored total plus the time
 * since the last start and writes it as hh:mm:ss. The button listeners share the time fields and
 * the running flag; they are attached in onResume, and onPause stops the display updates. Laps are
 * stored as formatted strings, and the list view is rebuilt after every lap or reset.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.adapters.LapCronometroAdapter

import java.util.Locale

class CronometroFragment : Fragment() {

    private var updatedTime: Long = 0
    private var customHandler: Handler
    private var lastTime: Long = 0
    private var startTime: Long = 0
    private var timeInMilliseconds: Long = 0
    /**
     * Holds the time from earlier runs that ended in a pause; the current run is added to it only
     * when pause is pressed.
     */
    private var timeSwapBuff: Long = 0
    private var laps: ArrayList<String>
    private var rodando = false

    init {
        customHandler = Handler()
        laps = ArrayList()
    }

    private val updateTimerThread = object : Runnable {
        override fun run() {
            // Example: 4000 ms stored from earlier runs and 2500 ms since start give updatedTime
            // 6500, which is displayed as 00:00:06.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime
            updatedTime = timeSwapBuff + timeInMilliseconds

            requireView().findViewById<TextView>(R.id.cronometroTimerValue).text = getTimer(updatedTime)

            // Posting itself again with no delay makes it run on the next pass of the handler's
            // queue, until removeCallbacks takes it off.
            customHandler.postDelayed(this, 0)
        }
    }

    private val start = View.OnClickListener {
        // Pressing start while the timer is running changes nothing.
        if (rodando) return@OnClickListener
        rodando = true
        startTime = SystemClock.uptimeMillis()
        customHandler.postDelayed(updateTimerThread, 0)
    }

    private val pause = View.OnClickListener {
        // Adds the current run to the stored total, so the next start continues from the
        // accumulated time. Pausing while stopped adds nothing.
        if (!rodando) return@OnClickListener
        rodando = false
        timeSwapBuff += timeInMilliseconds
        customHandler.removeCallbacks(updateTimerThread)
    }

    /**
     * The first lap records the whole elapsed time, and later laps record the time since the
     * previous lap. For example, laps pressed at 65 s and 100 s show 00:01:05 and 00:00:35. The
     * value used is the one the runnable last wrote.
     */
    private val lap = View.OnClickListener {
        var timer = ""
        if (laps.size > 0) {
            timer = getTimer(updatedTime - lastTime).toString()
        } else {
            timer = getTimer(updatedTime).toString()
        }

        lastTime = updatedTime
        laps.add(timer)
        setListLaps()
    }

    /**
     * Resets every time field except lastTime and stops the updates; the next lap ignores lastTime
     * because laps is then empty.
     */
    private val zerar = View.OnClickListener {
        rodando = false
        timeInMilliseconds = 0L
        timeSwapBuff = 0L
        updatedTime = 0L
        startTime = 0L
        requireView().findViewById<TextView>(R.id.cronometroTimerValue).text = "00:00:00"
        customHandler.removeCallbacks(updateTimerThread)
        laps.clear()
        setListLaps()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.content_cronometro, container, false)
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<AppCompatButton>(R.id.cronometroStartButton).setOnClickListener(start)
        requireView().findViewById<AppCompatButton>(R.id.cronometroPausarButton).setOnClickListener(pause)
        requireView().findViewById<AppCompatButton>(R.id.cronometroLapButton).setOnClickListener(lap)
        requireView().findViewById<AppCompatButton>(R.id.cronometroZerarButton).setOnClickListener(zerar)
        // The display stops while the screen is away; the count goes on from startTime.
        if (rodando) customHandler.postDelayed(updateTimerThread, 0)
    }

    override fun onPause() {
        super.onPause()
        customHandler.removeCallbacks(updateTimerThread)
    }

    private fun setListLaps() {
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        // Adapter position 0 is laid out at the bottom, so the newest lap, which is last in the
        // list, appears on top, and scrollToPosition brings it into view.
        layoutManager.reverseLayout = true
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).layoutManager = layoutManager
        val arrayAdapter = LapCronometroAdapter(laps)
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).adapter = arrayAdapter
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).scrollToPosition(laps.size - 1)
    }

    private fun getTimer(time: Long): SpannableString {
        val secs = (time / 1000).toInt()
        val seconds = (secs % 60)
        // Hours are not wrapped, while minutes and seconds wrap at 60. Example: 3725000 ms is 3725
        // s, giving 01:02:05.
        val hora = String.format(Locale.getDefault(), "%02d", (secs.toDouble() / 3600).toInt())
        val minute = String.format(Locale.getDefault(), "%02d", (secs.toDouble() / 60).toInt() % 60)
        val second = String.format(Locale.getDefault(), "%02d", seconds)
        return SpannableString("$hora:$minute:$second")
    }

}
