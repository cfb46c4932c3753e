/*
 * Shows the training page for one chosen day in a WebView, with a label and controls for changing
 * the day. The calendar field holds the selected date. The date label opens a picker and the two
 * arrow buttons move the date one day back or forward; every change rewrites the label through
 * setDateText and reloads the page through loadTreino. onViewCreated wires the date controls
 * first, then configures the WebView and its progress bar, then loads the page for the starting
 * date.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Fragment que controla os treinos da assessoria
 */
class TreinosFragment : Fragment() {
    /**
     * Starts at the date and time the fragment instance is created. It is not saved to the Bundle,
     * so a recreated fragment starts again from today.
     */
    private val calendar: Calendar = Calendar.getInstance()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_treinos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // It must run after the view exists, because it and the helpers it calls look up widgets
        // through requireView.
        dateListeners()
        val webView = requireView().findViewById<WebView>(R.id.treinoWebView)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.loadsImagesAutomatically = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The progress bar is hidden at 100 and shown again on any lower value, so each
                // new load makes it reappear. Progress reported after the view is gone is dropped.
                if (this@TreinosFragment.view?.findViewById<ProgressBar>(R.id.treinoProgressBar) != null) {
                    val progress = requireView().findViewById<ProgressBar>(R.id.treinoProgressBar)
                    progress.progress = newProgress
                    if (newProgress == 100) {
                        progress.visibility = View.GONE
                    } else {
                        progress.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Load treino
        loadTreino()
    }

    /**
     * Faz a chamada de dados de treinos para atualizar a página
     */
    private fun loadTreino() {
        // The day, month and year are passed as separate strings. With Locale.US they are always
        // ASCII digits, for example day 5 of month 3 gives "05" and "03", whatever the device
        // locale.
        val url = ConstantesService.getInstance().getTreinoDiaUrlWebView(getDia(), getMes(), getAno())
        Log.d("IronDebug", url)
        requireView().findViewById<WebView>(R.id.treinoWebView).loadUrl(url)
    }

    /**
     * Factory dos cliques e ações de data
     */
    private fun dateListeners() {
        setDateText()
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                setDateText()
                loadTreino()
            }
        requireView().findViewById<TextView>(R.id.dataTreino).setOnClickListener {
            // The picker opens on the currently selected date; activity!! throws if the fragment
            // is detached.
            val dateDialog =
                DatePickerDialog(
                    activity!!,
                    dateSetListener,
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
                )
            if (!activity!!.isFinishing) {
                dateDialog.show()
            }
        }
        requireView().findViewById<ImageButton>(R.id.dataAnterior).setOnClickListener {
            // Calendar.add carries across month and year edges; one day back from day 1 lands on
            // the last day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -1) // Minus the day by 1
            setDateText()
            loadTreino()
        }
        requireView().findViewById<ImageButton>(R.id.dataProxima).setOnClickListener {
            calendar.add(Calendar.DAY_OF_MONTH, +1) // Plus the day by 1
            setDateText()
            loadTreino()
        }
    }

    /**
     * Escreve a data no campo
     */
    private fun setDateText() {
        // The month is written out in full in the device locale, and the dots are then replaced.
        // In a Portuguese locale, day 5 of March becomes "05 de março de" followed by the
        // four-digit year.
        val dateFormat = SimpleDateFormat("dd.MMMM.yyyy", Locale.getDefault())
        val selectedDate = dateFormat.format(calendar.time)
        val dataTextView = requireView().findViewById<TextView>(R.id.dataTreino)
        dataTextView.text = selectedDate.replace(".", " de ")
    }

    /**
     * Retorna o dia selecionado
     */
    private fun getDia(): String {
        val dateFormat = SimpleDateFormat("dd", Locale.US)
        return dateFormat.format(calendar.time)
    }

    /**
     * Retorna o mês selecionado
     */
    private fun getMes(): String {
        val dateFormat = SimpleDateFormat("MM", Locale.US)
        return dateFormat.format(calendar.time)
    }

    /**
     * Retorna o ano selecionado
     */
    private fun getAno(): String {
        val dateFormat = SimpleDateFormat("yyyy", Locale.US)
        return dateFormat.format(calendar.time)
    }
}
