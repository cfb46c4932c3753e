/*
 * Shows a training-feedback form, fills a shared Feedback model from it and sends that model to a
 * server. onViewCreated wires the spinners from FeedbackService lists and sets up the pickers,
 * input masks and buttons, and it starts three asynchronous loads whose callbacks fill the
 * modality, intensity, route and terrain spinners. The position of the training-type spinner
 * controls two things: which rows alteraTipoTreino shows, and which fields validar copies into
 * model. Position 0 is basic, 1 is normal and anything higher is advanced. Series entries added
 * through a dialog live in model's list, which refreshListSerie displays. Sending runs
 * clickEnviar, then validar, then a confirmation, then enviarFeedback, which reads the server's
 * plain-string reply.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.adapters.FeedbackSerieAdapter
import br.com.cylazo.models.Feedback
import br.com.cylazo.models.FeedbackSerie
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.MaskEditUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The fragment keeps all form state in its views and in model, so reading or writing a field
 * always goes through requireView().
 */
class FeedbackFragment : Fragment() {

    /**
     * Created once in onViewCreated and reused for every tap on the date field, so the picker
     * reopens on the last date chosen.
     */
    private var dataTreinoDatePicker: DatePickerDialog? = null
    /**
     * Also built once in onViewCreated and shown on each tap of the hour field.
     */
    private var horaTreinoTimePicker: TimePickerDialog? = null

    /**
     * Formats the picked date as day/month/year, with day and month padded to two digits; validar
     * sends this text unchanged.
     */
    val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    /**
     * Starts at the current moment and supplies the initial date and time of both pickers. The
     * date listener overwrites its date part, but the time listener never touches it.
     */
    val calendar = GregorianCalendar(Locale.getDefault())

    /**
     * Shared by the series dialog, which appends to its series list, by validar, which writes the
     * form fields, and by enviarFeedback, which builds the request URL from it.
     */
    var model = Feedback()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //tipo treino
        val treinoArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.tipos)
        // The same spinner item and dropdown layouts are used for every spinner in this form.
        treinoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).adapter = treinoArrayAdapter
        // The spinner also reports its first selection once it is laid out, so row visibility for
        // position 0 is applied without any tap.
        requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // The listener reads the spinner's current position rather than the callback
                // argument; both give the same index.
                alteraTipoTreino(requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        //data treino
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar.set(year, monthOfYear, dayOfMonth)
            // The date is first stored in calendar and then shown through formatter, so the field
            // always holds the dd/MM/yyyy form.
            requireView().findViewById<EditText>(R.id.feedbackDataTreino).setText(formatter.format(calendar.time))
        }
        // The picker's starting date comes from calendar, which is the current day when the
        // fragment is created.
        dataTreinoDatePicker = DatePickerDialog(context!!, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        requireView().findViewById<EditText>(R.id.feedbackDataTreino).setOnClickListener {
            // The picker opens only while the host is a live Activity that is not finishing,
            // because a dialog needs a valid window to attach to.
            if (context is Activity && !(context as Activity).isFinishing)
                if (dataTreinoDatePicker != null)
                    dataTreinoDatePicker?.show()
        }

        //hora treino
        val timeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            val selectedHour = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
            val selectedMinute = if (minute < 10) "0$minute" else "$minute"
            // Writes only into the EditText; calendar keeps its original hour and minute.
            requireView().findViewById<EditText>(R.id.feedbackHoraTreino).setText("$selectedHour:$selectedMinute")
        }
        // The last argument selects the 24-hour clock, which matches the two-digit hour written by
        // the listener.
        horaTreinoTimePicker = TimePickerDialog(context, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
        requireView().findViewById<EditText>(R.id.feedbackHoraTreino).setOnClickListener {
            if (context is Activity && !(context as Activity).isFinishing)
                if (horaTreinoTimePicker != null)
                    horaTreinoTimePicker?.show()
        }

        //distancia
        requireView().findViewById<EditText>(R.id.feedbackDistancia).addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.feedbackDistancia), MaskEditUtil.FORMAT_DISTANCE))
        // Index 0 of this spinner is read by validar as measure "1" and any other index as "2".
        val medidaDistanciaArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.medidasDistancia)
        medidaDistanciaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.feedbackMedidaDistancia).adapter = medidaDistanciaArrayAdapter

        //duracao total
        requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.feedbackDuracaoTotal), MaskEditUtil.FORMAT_TIME_SECONDS))
        requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Recalculates calories only when the field loses focus, not on every keystroke.
                if (!hasFocus){
                    calcGastoCalorico()
                }
            }
        })

        //modalidades
        getModalidades()
        getPercursos()
        getTerrenos()
        //estado fisico antes do treino
        val espiritoTreinoArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.estadoFisico)
        espiritoTreinoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.feedbackEstadoFisicoAntes).adapter = espiritoTreinoArrayAdapter

        //motivacao
        val motivacaoArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.motivacaoAntes)
        motivacaoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.feedbackMotivacaoAntes).adapter = motivacaoArrayAdapter

        //sono anterior
        val sonoAnteriorArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.sonoAnterior)
        sonoAnteriorArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.feedbackSonoAnterior).adapter = sonoAnteriorArrayAdapter

        //estado fisico apos treino
        val estadoFisicoPosTreinoArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.estadoFisico)
        estadoFisicoPosTreinoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.feedbackEstadoFisicoDepois).adapter = estadoFisicoPosTreinoArrayAdapter

        //set series
        setListenerSerieButton()

        //limpar
        requireView().findViewById<AppCompatButton>(R.id.feedbackLimparButton).setOnClickListener { clickLimpar() }
        //enviar
        requireView().findViewById<AppCompatButton>(R.id.feedbackEnviarButton).setOnClickListener { clickEnviar() }
    }

    /**
     * One callback fills both the modality and the intensity spinners, so the effort spinner stays
     * empty until getModalidades completes.
     */
    private fun getModalidades(){
        FeedbackService.instance.getModalidades(context!!, object : FeedbackService.FeedbackCallBack{
            override fun onCompleted() {
                // The screen may be gone by the time the list arrives.
                if (view == null) return
                val modalidadesArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.modalidades)
                modalidadesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                requireView().findViewById<Spinner>(R.id.feedbackModalidade).adapter = modalidadesArrayAdapter
                // Changing the modality can change which distance rows apply, so both the
                // visibility check and the calorie estimate run again.
                requireView().findViewById<Spinner>(R.id.feedbackModalidade).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(p0: AdapterView<*>?) {
                    }
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        showHideDistancia()
                        calcGastoCalorico()
                    }
                }

                val intensidadesArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.intensidades)
                intensidadesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                requireView().findViewById<Spinner>(R.id.feedbackEsforco).adapter = intensidadesArrayAdapter
                requireView().findViewById<Spinner>(R.id.feedbackEsforco).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(p0: AdapterView<*>?) {
                    }
                    // The effort level is an input to the calorie estimate, so a new selection
                    // recomputes it.
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        calcGastoCalorico()
                    }
                }
            }
        })
    }

    /**
     * Reads the duration text and the selected positions of effort and modality, asks
     * FeedbackService for an estimate and writes it into the calories field. It runs from the
     * focus listener on duration and from both spinner listeners.
     */
    fun calcGastoCalorico() {
        val duracao = requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).text.toString()
        val intensidade = requireView().findViewById<Spinner>(R.id.feedbackEsforco).selectedItemPosition
        val modalidade = requireView().findViewById<Spinner>(R.id.feedbackModalidade).selectedItemPosition
        // With an empty duration nothing is computed, and the calories field keeps whatever value
        // it had.
        if (!duracao.contentEquals("")) {
            // Spinner positions are passed, not ids, and the fixed value 80.0 is the fourth
            // argument.
            val gasto = FeedbackService.instance.calcGastoCalorico(intensidade, duracao, modalidade, 80.0)
            requireView().findViewById<EditText>(R.id.feedbackGastoCalorico).setText(gasto.toString())
        }
    }

    /**
     * The route spinner is filled once the asynchronous load reports completion; validar later
     * maps its position through percursosId.
     */
    private fun getPercursos(){
        FeedbackService.instance.getPercursos(context!!, object : FeedbackService.FeedbackCallBack{
            override fun onCompleted() {
                // The screen may be gone by the time the list arrives.
                if (view == null) return
                val percursosArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.percursos)
                percursosArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                requireView().findViewById<Spinner>(R.id.feedbackPercurso).adapter = percursosArrayAdapter
            }
        })
    }

    /**
     * Same pattern as getPercursos, using terrain lists; validar maps the position through
     * terrenosId.
     */
    private fun getTerrenos(){
        FeedbackService.instance.getTerrenos(context!!, object : FeedbackService.FeedbackCallBack{
            override fun onCompleted() {
                // The screen may be gone by the time the list arrives.
                if (view == null) return
                val terrenosArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.terrenos)
                terrenosArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                requireView().findViewById<Spinner>(R.id.feedbackTerreno).adapter = terrenosArrayAdapter
            }
        })
    }

    /**
     * Hides the two distance rows first, then shows them again only when all three conditions
     * hold. The training type must be above 0, the modality ids must be loaded, and the selected
     * modality id must pass the id test below.
     */
    fun showHideDistancia(){
        requireView().findViewById<LinearLayout>(R.id.feedbackDistanciaRow).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackMedidaDistanciaRow).visibility = View.GONE

        // With the basic type selected, the distance rows are hidden whatever the modality.
        if (requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition > 0){
            val modalidadeAtual = requireView().findViewById<Spinner>(R.id.feedbackModalidade).selectedItemPosition
            if (FeedbackService.instance.modalidadesId.size > 0){
                // Assumes modalidadesId is in the same order as the modalidades list shown by the
                // spinner, so a spinner position indexes it directly.
                val id = FeedbackService.instance.modalidadesId[modalidadeAtual]
                // Every id of 3 or less passes, as do the listed ids. For example, id "2" shows
                // the rows, while id "7" hides them.
                if (Integer.parseInt(id) <= 3 || id.contentEquals("5") || id.contentEquals("13") || id.contentEquals("40") || id.contentEquals("1248")){
                    requireView().findViewById<LinearLayout>(R.id.feedbackDistanciaRow).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.feedbackMedidaDistanciaRow).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Shows one tier of rows per training-type level. Position 0 hides all tiered rows. Position 1
     * shows duration, effort, calories, average heart rate, sleep and motivation. Any higher
     * position adds min/max heart rate, place, route, terrain, temperature, physical state before
     * and after, basal rate and the series card.
     */
    private fun alteraTipoTreino(position: Int){
        // Runs first because the distance rows also depend on the type position.
        showHideDistancia()
        requireView().findViewById<LinearLayout>(R.id.feedbackDuracaoTotalRow).visibility = if (position > 0) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackEsforcoRow).visibility = if (position > 0) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackGastoCaloricoRow).visibility = if (position > 0) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackFreqCardMedRow).visibility = if (position > 0) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackSonoAnteriorRow).visibility = if (position > 0) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackMotivacaoAntesRow).visibility = if (position > 0) View.VISIBLE else View.GONE

        requireView().findViewById<LinearLayout>(R.id.feedbackFreqCardMinRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackFreqCardMaxRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackLocalRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackPercursoRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackTerrenoRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackTemperaturaRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackEstadoFisicoAntesRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackFreqCardBasalRow).visibility = if (position > 1) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackEstadoFisicoDepoisRow).visibility = if (position > 1) View.VISIBLE else View.GONE

        // The series card is a CardView, unlike the other rows, and appears only at the advanced
        // level.
        requireView().findViewById<CardView>(R.id.feedbackSeriesRow).visibility = if (position > 1) View.VISIBLE else View.GONE
    }

    /**
     * Each click builds a fresh Dialog with its own masks and unit spinner, so nothing typed
     * carries over between openings.
     */
    private fun setListenerSerieButton() {
        requireView().findViewById<AppCompatButton>(R.id.feedbackAdicionarSerie).setOnClickListener {
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.dialog_feedback_add_serie)
            dialog.setTitle("Adicionar S\u00e9rie")

            val serieDistancia = dialog.findViewById<EditText>(R.id.feedbackSerieDistancia)
            serieDistancia.addTextChangedListener(MaskEditUtil.mask(serieDistancia, MaskEditUtil.FORMAT_DISTANCE))

            val serieMedidaDistancia = dialog.findViewById<Spinner>(R.id.feedbackSerieMedidaDistancia)
            val serieMedidaArrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.medidasDistancia)
            serieMedidaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            serieMedidaDistancia.adapter = serieMedidaArrayAdapter

            val serieTempo = dialog.findViewById<EditText>(R.id.feedbackSerieTempo)
            serieTempo.addTextChangedListener(MaskEditUtil.mask(serieTempo, MaskEditUtil.FORMAT_TIME_SECONDS))

            val serieIntervalo = dialog.findViewById<EditText>(R.id.feedbackSerieIntervalo)
            serieIntervalo.addTextChangedListener(MaskEditUtil.mask(serieIntervalo, MaskEditUtil.FORMAT_TIME_SECONDS))

            val serieFreqCard = dialog.findViewById<EditText>(R.id.feedbackSerieFreqCard)

            dialog.findViewById<AppCompatButton>(R.id.feedbackSerieAdicionar).setOnClickListener {
                val serie = FeedbackSerie()

                // The series stores its unit as text, "m" for the first entry and "km" otherwise.
                // This differs from the "1"/"2" codes validar uses for the main distance.
                if (serieMedidaDistancia.selectedItemPosition == 0) serie.medidaDistancia = "m" else serie.medidaDistancia = "km"

                // Accepts the distance only once the masked text has at least 7 characters. Any
                // failure shows a message and returns, which leaves the dialog open for
                // correction.
                if (!serieDistancia.text.toString().contentEquals("") && serieDistancia.text.toString().length >= 7)
                    serie.distancia = serieDistancia.text.toString()
                else {
                    Notify.showLong(context!!, "Dist\u00e2ncia: preencha corretamente")
                    return@setOnClickListener
                }

                // Time must fill the full hh:mm:ss mask of 8 characters. Characters 3–4 are the
                // minutes and 6–7 the seconds. For example, "00:61:10" is rejected with the
                // minutes message.
                if (!serieTempo.text.toString().contentEquals("") && serieTempo.text.toString().length >= 8){
                    if (Integer.parseInt(serieTempo.text.toString().substring(3, 5)) > 59) {
                        Notify.showLong(context!!, "Tempo: Minutos n\u00e3o pode ser maior que 59")
                        return@setOnClickListener
                    }
                    if (Integer.parseInt(serieTempo.text.toString().substring(6, 8)) > 59) {
                        Notify.showLong(context!!, "Tempo: Segundos n\u00e3o pode ser maior que 59")
                        return@setOnClickListener
                    }
                    serie.tempo = serieTempo.text.toString()
                }else {
                    Notify.showLong(context!!, "Tempo: preencha corretamente, hh:mm:ss")
                    return@setOnClickListener
                }

                // The interval follows the same hh:mm:ss rules as the time, and is checked only
                // after the time has passed.
                if (!serieIntervalo.text.toString().contentEquals("") && serieIntervalo.text.toString().length >= 8){
                    if (Integer.parseInt(serieIntervalo.text.toString().substring(3, 5)) > 59) {
                        Notify.showLong(context!!, "Intervalo: Minutos n\u00e3o pode ser maior que 59")
                        return@setOnClickListener
                    }
                    if (Integer.parseInt(serieIntervalo.text.toString().substring(6, 8)) > 59) {
                        Notify.showLong(context!!, "Intervalo: Segundos n\u00e3o pode ser maior que 59")
                        return@setOnClickListener
                    }
                    serie.intervalo = serieIntervalo.text.toString()
                }else {
                    Notify.showLong(context!!, "Intervalo: preencha corretamente, hh:mm:ss")
                    return@setOnClickListener
                }

                // Heart rate is stored as typed, with no check, and may be empty.
                serie.freqCard = serieFreqCard.text.toString()

                // The series is appended only after every check has passed. The dialog is then
                // closed and the list redrawn.
                model.series.add(serie)

                dialog.dismiss()

                refreshListSerie()
            }
            dialog.findViewById<AppCompatButton>(R.id.feedbackSerieCancelar).setOnClickListener { dialog.dismiss() }

            // Shows the dialog only while the host Activity is alive, as with the pickers.
            if (context is Activity && !(context as Activity).isFinishing)
                dialog.show()
        }
    }

    /**
     * Rebuilds the layout manager and the adapter over model's series list each time it is called.
     * With the list empty, the adapter is told so and the rows go.
     */
    fun refreshListSerie() {
        if (model.series.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.feedbackSeries).setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.feedbackSeries).layoutManager = layoutManager
            val listener = object : FeedbackSerieAdapter.OnItemClickListener {
                // Tapping a row shows its distance, unit, time, interval and heart rate. "Excluir"
                // removes the entry at the tapped position and redraws the list.
                override fun onItemClick(item: FeedbackSerie, position: Int) {
                    if (context is Activity && !(context as Activity).isFinishing)
                        AlertDialog.Builder(context)
                                .setTitle("A\u00e7\u00e3o")
                                .setMessage(item.distancia + " " + item.medidaDistancia + " - " + item.tempo + " - " + item.intervalo + " - " + item.freqCard)
                                .setPositiveButton("Excluir") { di, which ->
                                    model.series.removeAt(position)
                                    refreshListSerie()
                                }
                                .setNegativeButton("Cancelar", null)
                                .show()
                }
            }
            // The adapter is given model's list itself, so it shows whatever that list holds when
            // the adapter binds.
            val adapter = FeedbackSerieAdapter(model.series, listener)
            requireView().findViewById<RecyclerView>(R.id.feedbackSeries).adapter = adapter
        } else requireView().findViewById<RecyclerView>(R.id.feedbackSeries).adapter?.notifyDataSetChanged()
    }

    /**
     * validar runs first and short-circuits, so missing fields produce their messages and model is
     * filled before the confirmation dialog appears.
     */
    fun clickEnviar(){
        if (validar() && context is Activity && !(context as Activity).isFinishing)
            AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Aviso")
                    .setMessage("Confirma enviar?")
                    .setPositiveButton("Sim") { dialog, which -> enviarFeedback() }
                    .setNegativeButton("N\u00e3o", null)
                    .show()
    }

    /**
     * Shows the loading indicator, builds the request URL from model as validar left it, and sends
     * it through ApiService. Both callbacks dismiss the loading indicator before doing anything
     * else.
     */
    private fun enviarFeedback() {
        LoadingService.instance.show(context!!, "Enviando")
        val urlString = FeedbackService.instance.generateURL(model)

        val callBack = object : ApiService.stringCallBack {
            override fun success(response: String) {
                LoadingService.instance.dismiss()
                // The screen may be gone by the time the reply arrives.
                if (context == null) return
                // Whitespace is stripped before comparing, so a reply such as " ok\n" counts as
                // "ok". A reply of "falha" gets the contact-administrator message, and any other
                // text gets the retry message.
                if (response.replace("\\s+".toRegex(), "").contentEquals("ok")) {
                    if (context is Activity && !(context as Activity).isFinishing)
                        AlertDialog.Builder(context)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle("Treino enviado")
                                .setMessage("Deseja limpar o formul\u00e1rio?")
                                .setPositiveButton("Sim") { dialog, which ->
                                    limparFormulario()
                                }
                                .setNegativeButton("N\u00e3o", null)
                                .show()
                }else if (response.replace("\\s+".toRegex(), "").contentEquals("falha"))
                    Notify.showLong(context!!, "Falha ao enviar o treino, contate o administrador do App")
                else
                    Notify.showLong(context!!, "N\u00e3o foi poss\u00edvel enviar o treino, tente novamente em instantes, se o erro persistir, contate o administrador.")
            }

            // A transport-level error string is shown to the user exactly as received.
            override fun error(error: String) {
                LoadingService.instance.dismiss()
                if (context == null) return
                Notify.showLong(context!!, error)
            }
        }
        ApiService.instance.requestString(context!!, urlString, callBack)
    }

    /**
     * Asks for confirmation before clearing, because limparFormulario also empties the series
     * list.
     */
    fun clickLimpar(){
        if (context is Activity && !(context as Activity).isFinishing)
            AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Aviso")
                    .setMessage("Confirma limpar o formul\u00e1rio?")
                    .setPositiveButton("Sim") { dialog, which ->
                        limparFormulario()
                    }
                    .setNegativeButton("N\u00e3o", null)
                    .show()
    }

    /**
     * Resets spinners to position 0 and empties the text fields. When the type changes back to 0,
     * the type spinner's listener hides the tiered rows again.
     */
    fun limparFormulario() {
        requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).setSelection(0)
        requireView().findViewById<EditText>(R.id.feedbackDataTreino).setText("")
        requireView().findViewById<EditText>(R.id.feedbackHoraTreino).setText("")
        requireView().findViewById<Spinner>(R.id.feedbackModalidade).setSelection(0)
        requireView().findViewById<EditText>(R.id.feedbackDescricao).setText("")
        requireView().findViewById<EditText>(R.id.feedbackDistancia).setText("")
        requireView().findViewById<Spinner>(R.id.feedbackMedidaDistancia).setSelection(0)
        requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).setText("")
        requireView().findViewById<Spinner>(R.id.feedbackEsforco).setSelection(0)
        requireView().findViewById<EditText>(R.id.feedbackGastoCalorico).setText("")
        requireView().findViewById<EditText>(R.id.feedbackFreqCardMin).setText("")
        requireView().findViewById<EditText>(R.id.feedbackFreqCardMed).setText("")
        requireView().findViewById<EditText>(R.id.feedbackFreqCardMax).setText("")
        requireView().findViewById<EditText>(R.id.feedbackLocal).setText("")
        requireView().findViewById<Spinner>(R.id.feedbackPercurso).setSelection(0)
        requireView().findViewById<Spinner>(R.id.feedbackTerreno).setSelection(0)
        requireView().findViewById<EditText>(R.id.feedbackTemperatura).setText("")
        requireView().findViewById<Spinner>(R.id.feedbackEstadoFisicoAntes).setSelection(0)
        requireView().findViewById<Spinner>(R.id.feedbackMotivacaoAntes).setSelection(0)
        requireView().findViewById<Spinner>(R.id.feedbackSonoAnterior).setSelection(0)
        requireView().findViewById<EditText>(R.id.feedbackFreqCardBasal).setText("")
        requireView().findViewById<Spinner>(R.id.feedbackEstadoFisicoDepois).setSelection(0)
        // Empties the list in place so model keeps the same list object that the adapter already
        // holds.
        model.series.removeAll(model.series)
        refreshListSerie()
    }

    /**
     * Copies the form into model and stops at the first problem, showing a message and returning
     * false. The type string starts as "basico" and is upgraded to "normal" and then "avancado" as
     * the training-type position rises.
     */
    private fun validar(): Boolean {
        model.tipoTreino = "basico"

        // The date field is filled only by the date picker, so an empty field means no date was
        // picked.
        if (requireView().findViewById<EditText>(R.id.feedbackDataTreino).text.toString().contentEquals("")) {
            Notify.showLong(context!!, "Selecione a data do treino")
            return false
        }
        model.data = requireView().findViewById<EditText>(R.id.feedbackDataTreino).text.toString()

        if (requireView().findViewById<EditText>(R.id.feedbackHoraTreino).text.toString().contentEquals("")) {
            Notify.showLong(context!!, "Selecione a hora do treino")
            return false
        }
        model.hora = requireView().findViewById<EditText>(R.id.feedbackHoraTreino).text.toString()

        // The modality spinner is empty if getModalidades never completed, so this check returns
        // early before modalidadesId is indexed.
        if (FeedbackService.instance.modalidades.size == 0) {
            Notify.showLong(context!!, "Nenhuma modalidade, reinicie o App")
            return false
        }
        model.modalidade = FeedbackService.instance.modalidadesId[requireView().findViewById<Spinner>(R.id.feedbackModalidade).selectedItemPosition]

        // A description is required only for the basic type. It is still copied and length-checked
        // for every type.
        if (requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition == 0)
            if (requireView().findViewById<EditText>(R.id.feedbackDescricao).text.toString().contentEquals("")) {
                Notify.showLong(context!!, "Insira a descri\u00e7\u00e3o do treino")
                return false
            }
        model.descricao = requireView().findViewById<EditText>(R.id.feedbackDescricao).text.toString()
        // The 300-character limit applies whatever the type.
        if (model.descricao.length > 300){
            Notify.showLong(context!!, "Descri\u00e7\u00e3o: N\u00e3o pode conter mais de 300 caracteres")
            return false
        }

        if (requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition > 0) {
            model.tipoTreino = "normal"

            // The first unit entry is sent as "1" and any other as "2".
            if (requireView().findViewById<Spinner>(R.id.feedbackMedidaDistancia).selectedItemPosition == 0)
                model.medidaDistancia = "1"
            else model.medidaDistancia = "2"
            model.distancia = requireView().findViewById<EditText>(R.id.feedbackDistancia).text.toString()

            // Rejects a duration shorter than the full hh:mm:ss mask. The slices below then read
            // hours, minutes and seconds, so "01:30:45" gives "01", "30" and "45".
            if (requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).text.toString().length < 8) {
                Notify.showLong(context!!, "Dura\u00e7\u00e3o: preencha corretamente, hh:mm:ss")
                return false
            }
            model.duracaoHora = requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).text.toString().substring(0, 2)
            model.duracaoMinuto = requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).text.toString().substring(3, 5)
            model.duracaoSegundo = requireView().findViewById<EditText>(R.id.feedbackDuracaoTotal).text.toString().substring(6, 8)

            // The intensity ids come from the same getModalidades callback; an empty list means it
            // has not completed.
            if (FeedbackService.instance.intensidades.size == 0) {
                Notify.showLong(context!!, "Nenhuma intensidade, reinicie o App")
                return false
            }
            // The intensity id is taken by effort-spinner position from a list in the same order
            // as the displayed intensities.
            model.esforco = FeedbackService.instance.intensidadesId[requireView().findViewById<Spinner>(R.id.feedbackEsforco).selectedItemPosition]

            // The calories text is sent as shown, whether calcGastoCalorico computed it or the
            // user edited it.
            model.gastoCalorico = requireView().findViewById<EditText>(R.id.feedbackGastoCalorico).text.toString()
            model.freqCardMed = requireView().findViewById<EditText>(R.id.feedbackFreqCardMed).text.toString()
            // The motivation position maps to an id through motivacaoAntesID, which follows the
            // order of the motivacaoAntes list.
            model.motivacaoAntes = FeedbackService.instance.motivacaoAntesID[requireView().findViewById<Spinner>(R.id.feedbackMotivacaoAntes).selectedItemPosition]

            model.sonoAnterior = FeedbackService.instance.sonoAnteriorID[requireView().findViewById<Spinner>(R.id.feedbackSonoAnterior).selectedItemPosition]
        }

        // Runs after the normal block, so an advanced submission also carries all the normal-level
        // fields.
        if (requireView().findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition > 1) {
            model.tipoTreino = "avancado"

            model.freqCardMin = requireView().findViewById<EditText>(R.id.feedbackFreqCardMin).text.toString()
            model.freqCardMax = requireView().findViewById<EditText>(R.id.feedbackFreqCardMax).text.toString()
            model.local = requireView().findViewById<EditText>(R.id.feedbackLocal).text.toString()
            // Route and terrain ids come from their own asynchronous loads and are checked
            // separately before being indexed.
            if (FeedbackService.instance.percursosId.size == 0) {
                Notify.showLong(context!!, "Nenhum percurso, reinicie o App")
                return false
            }
            model.percurso = FeedbackService.instance.percursosId[requireView().findViewById<Spinner>(R.id.feedbackPercurso).selectedItemPosition]

            if (FeedbackService.instance.terrenosId.size == 0) {
                Notify.showLong(context!!, "Nenhum terreno, reinicie o App")
                return false
            }
            model.terreno = FeedbackService.instance.terrenosId[requireView().findViewById<Spinner>(R.id.feedbackTerreno).selectedItemPosition]

            model.temperatura = requireView().findViewById<EditText>(R.id.feedbackTemperatura).text.toString()

            // The before and after spinners share the estadoFisico list, so both map through
            // estadoFisicoID.
            model.estadoFisicoAntes = FeedbackService.instance.estadoFisicoID[requireView().findViewById<Spinner>(R.id.feedbackEstadoFisicoAntes).selectedItemPosition]

            model.freqCardBasal = requireView().findViewById<EditText>(R.id.feedbackFreqCardBasal).text.toString()

            model.estadoFisicoDepois = FeedbackService.instance.estadoFisicoID[requireView().findViewById<Spinner>(R.id.feedbackEstadoFisicoDepois).selectedItemPosition]
        }
        // Reaching this point means every check for the selected type has passed and model holds
        // the form's values.
        return true
    }

}
