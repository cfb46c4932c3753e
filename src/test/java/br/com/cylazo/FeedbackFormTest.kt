/*
 * Fills in and submits the workout feedback form of MainFragmentActivity as the logged-in athlete.
 * For each workout type (basic, normal with distance and calories, and advanced with series), it
 * checks the fields the test server recorded. Every test starts from an empty server list and
 * waits for the three server-fed spinners to load. enviar drives the confirm dialog and waits for
 * both the stored record and the success dialog, after which the tests answer the clear-form
 * question. The last two tests cover the validation messages, a rejected submission, and screens
 * closed while replies are held.
 */
package br.com.cylazo

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.cylazo.Ambiente.esperar
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.FeedbackService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** O formulário de feedback de treino, aberto pelo seu nome de tela */
@RunWith(RobolectricTestRunner::class)
class FeedbackFormTest {
    /**
     * Kept in a field so that sairDaTelaAntesDasRespostas can pause, stop and destroy the screen
     * itself.
     */
    private lateinit var controle: ActivityController<MainFragmentActivity>
    private lateinit var tela: FragmentActivity

    @Before
    fun abrir() {
        Ambiente.logar()
        Ambiente.servidor.feedbacks.clear()
        controle = Robolectric.buildActivity(MainFragmentActivity::class.java,
                Intent().putExtra("nome_tela", ConstantesService.Telas.FeedbackTreino.nome)).setup().visible()
        tela = controle.get()
        // The modality, terrain and route spinners each hold their two entries only after the
        // matching Volley reply has been delivered on the main looper.
        esperar { spinner(R.id.feedbackModalidade).adapter?.count == 2 && spinner(R.id.feedbackTerreno).adapter?.count == 2 &&
                spinner(R.id.feedbackPercurso).adapter?.count == 2 }
    }

    private fun campo(id: Int) = tela.findViewById<EditText>(id)
    private fun spinner(id: Int) = tela.findViewById<Spinner>(id)
    /**
     * Idling after the click runs whatever the click posted, such as a dialog being shown.
     */
    private fun clicar(id: Int) {
        tela.findViewById<View>(id).performClick()
        Ambiente.idle()
    }
    private fun escolher(id: Int, posicao: Int) {
        spinner(id).setSelection(posicao)
        Ambiente.idle()
    }
    private fun digitar(id: Int, texto: String) {
        // Resets the field before typing, so that a value already in it does not get mixed into
        // the new masked text.
        campo(id).setText("")
        campo(id).setText(texto)
    }

    private fun preencherBasico() {
        clicar(R.id.feedbackDataTreino)
        val data = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from zero, so 2 shows as 03 in the field.
        data.updateDate(2025, 2, 5)
        data.getButton(Dialog.BUTTON_POSITIVE).performClick()
        clicar(R.id.feedbackHoraTreino)
        val hora = ShadowDialog.getLatestDialog() as TimePickerDialog
        // The field shows the picked time zero-padded, as 07:05.
        hora.updateTime(7, 5)
        hora.getButton(Dialog.BUTTON_POSITIVE).performClick()
        campo(R.id.feedbackDescricao).setText("Rodagem leve")
    }

    /** Envia, confirma e devolve o que o servidor guardou */
    private fun enviar(): Map<String, String> {
        clicar(R.id.feedbackEnviarButton)
        // The first alert is the send confirmation, and its positive button starts the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperar { Ambiente.servidor.feedbacks.size == 1 }
        esperar { ShadowAlertDialog.getLatestAlertDialog()?.let { ShadowAlertDialog.getLatestAlertDialog().isShowing &&
                org.robolectric.Shadows.shadowOf(it).title == "Treino enviado" } == true }
        return Ambiente.servidor.feedbacks[0]
    }

    @Test
    fun treinoBasicoEnviado() {
        // The basic type hides the total-duration row.
        assertEquals(View.GONE, tela.findViewById<View>(R.id.feedbackDuracaoTotalRow).visibility)
        preencherBasico()
        assertEquals("05/03/2025", campo(R.id.feedbackDataTreino).text.toString())
        assertEquals("07:05", campo(R.id.feedbackHoraTreino).text.toString())

        val recebido = enviar()
        assertEquals("basico", recebido["tipo-treino"])
        // The picked date is sent as yyyy-MM-dd.
        assertEquals("2025-03-05", recebido["data-treino"])
        assertEquals("07:05", recebido["hora-treino"])
        // 1 is the id of the first modality, which is selected by default.
        assertEquals("1", recebido["modalidade"])
        assertEquals("Rodagem leve", recebido["descricao"])
        // A basic workout sends no intensity field at all.
        assertEquals(null, recebido["intensidade"])

        // "Deseja limpar o formulário?" Sim
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ambiente.idle()
        // Answering yes empties the form, including the date and the description.
        assertEquals("", campo(R.id.feedbackDataTreino).text.toString())
        assertEquals("", campo(R.id.feedbackDescricao).text.toString())
    }

    @Test
    fun treinoNormalComDistanciaECalorias() {
        // Position 1 of the type spinner is the normal workout, which shows the duration and
        // distance rows but keeps the series row hidden.
        escolher(R.id.feedbackTipoTreino, 1)
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.feedbackDuracaoTotalRow).visibility)
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.feedbackDistanciaRow).visibility)
        assertEquals(View.GONE, tela.findViewById<View>(R.id.feedbackSeriesRow).visibility)
        preencherBasico()
        campo(R.id.feedbackDistancia).setText("500000")
        // 500000 is sent as 5000.00 with unit code 1, and 013000 is split into hour 01 and minute
        // 30.
        campo(R.id.feedbackDuracaoTotal).setText("013000")
        // Moderado na corrida: 6 kcal/kg/h, 80 kg por 1h30
        escolher(R.id.feedbackEsforco, 2)
        // Effort position 2 is sent as intensity 3; at 6 kcal/kg/h, 6 × 80 × 1.5 = 720, and the
        // calorie field fills itself with that value.
        assertEquals("720", campo(R.id.feedbackGastoCalorico).text.toString())
        campo(R.id.feedbackFreqCardMed).setText("150")
        escolher(R.id.feedbackSonoAnterior, 1)

        val recebido = enviar()
        assertEquals("normal", recebido["tipo-treino"])
        assertEquals("1", recebido["distancia-medida"])
        assertEquals("5000.00", recebido["distancia-total"])
        assertEquals("01", recebido["hora-duracao-total"])
        assertEquals("30", recebido["minuto-duracao-total"])
        assertEquals("3", recebido["intensidade"])
        assertEquals("720", recebido["gasto-calorico"])
        assertEquals("150", recebido["fc-media"])
        // motivacao-antes was never touched, so 5 is the value it sends by default.
        assertEquals("5", recebido["motivacao-antes"])
        // Sleep position 1 is sent as 3, and in the advanced test position 3 is sent as 1: the
        // codes run opposite to the spinner positions.
        assertEquals("3", recebido["sono-anterior"])
        // The normal workout sends no route.
        assertEquals(null, recebido["percurso"])

        // a musculação (id 7) não tem distância
        escolher(R.id.feedbackModalidade, 1)
        // Choosing the second modality hides the distance row.
        assertEquals(View.GONE, tela.findViewById<View>(R.id.feedbackDistanciaRow).visibility)

        // "Deseja limpar o formulário?" Sim
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ambiente.idle()
        assertEquals("", campo(R.id.feedbackDistancia).text.toString())
    }

    @Test
    fun treinoAvancadoComSeries() {
        escolher(R.id.feedbackTipoTreino, 2)
        // Position 2 of the type spinner is the advanced workout, which shows the series list.
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.feedbackSeriesRow).visibility)
        preencherBasico()
        campo(R.id.feedbackDuracaoTotal).setText("004500")
        campo(R.id.feedbackLocal).setText("Parque do Ibirapuera")
        // Route position 1 is sent as 2, while the untouched terrain is sent as 1.
        escolher(R.id.feedbackPercurso, 1)
        escolher(R.id.feedbackSonoAnterior, 3)

        clicar(R.id.feedbackAdicionarSerie)
        val serie = ShadowDialog.getLatestDialog()
        fun serieCampo(id: Int) = serie.findViewById<EditText>(id)
        val adicionar = serie.findViewById<Button>(R.id.feedbackSerieAdicionar)
        serieCampo(R.id.feedbackSerieDistancia).setText("4000")
        adicionar.performClick()
        // 4000 has too few digits for the series distance mask.
        assertEquals("Distância: preencha corretamente", ShadowToast.getTextOfLatestToast())
        serieCampo(R.id.feedbackSerieDistancia).setText("")
        // 040000 becomes the 0400.00 that later appears in serie-distancia.
        serieCampo(R.id.feedbackSerieDistancia).setText("040000")
        serieCampo(R.id.feedbackSerieTempo).setText("007000")
        adicionar.performClick()
        // 007000 reads as 00:70:00, and minutes above 59 are refused.
        assertEquals("Tempo: Minutos não pode ser maior que 59", ShadowToast.getTextOfLatestToast())
        serieCampo(R.id.feedbackSerieTempo).setText("")
        serieCampo(R.id.feedbackSerieTempo).setText("000130")
        adicionar.performClick()
        // Distance and time now pass, so the interval, still empty, is the next check to fail.
        assertEquals("Intervalo: preencha corretamente, hh:mm:ss", ShadowToast.getTextOfLatestToast())
        serieCampo(R.id.feedbackSerieIntervalo).setText("000100")
        serieCampo(R.id.feedbackSerieFreqCard).setText("170")
        adicionar.performClick()
        Ambiente.idle()
        // Once all four fields are valid, the series is added to the list on the form.
        assertEquals(1, tela.findViewById<RecyclerView>(R.id.feedbackSeries).adapter!!.itemCount)

        val recebido = enviar()
        assertEquals("avancado", recebido["tipo-treino"])
        assertEquals("Parque do Ibirapuera", recebido["local"])
        assertEquals("2", recebido["percurso"])
        assertEquals("1", recebido["terreno"])
        assertEquals("1", recebido["sono-anterior"])
        assertEquals("4", recebido["estado-fisico"])
        // Each series field is sent as a bracketed list with one entry per series; the times are
        // quoted strings and the numbers are not.
        assertEquals("[0400.00]", recebido["serie-distancia"])
        assertEquals("[m]", recebido["serie-med-distancia"])
        assertEquals("[\"00:01:30\"]", recebido["serie-duracao"])
        assertEquals("[\"00:01:00\"]", recebido["serie-intervalo"])
        assertEquals("[170]", recebido["serie-fc"])

        // tocar na série permite excluí-la
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Answering no to the clear-form question keeps the series on the form, so it can be
        // tapped and deleted.
        val lista = tela.findViewById<RecyclerView>(R.id.feedbackSeries)
        Ambiente.idle()
        lista.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ambiente.idle()
        assertEquals(0, lista.adapter!!.itemCount)
        // childCount 0 checks that the row view itself is gone, not only the adapter's count.
        assertEquals(0, lista.childCount)
    }

    @Test
    fun verificacoesDoFormularioEFalhaDoServidor() {
        clicar(R.id.feedbackEnviarButton)
        // Validation stops at the first failure, in this order: date, hour, description,
        // description length.
        assertEquals("Selecione a data do treino", ShadowToast.getTextOfLatestToast())
        campo(R.id.feedbackDataTreino).setText("05/03/2025")
        clicar(R.id.feedbackEnviarButton)
        assertEquals("Selecione a hora do treino", ShadowToast.getTextOfLatestToast())
        campo(R.id.feedbackHoraTreino).setText("07:05")
        clicar(R.id.feedbackEnviarButton)
        assertEquals("Insira a descrição do treino", ShadowToast.getTextOfLatestToast())
        campo(R.id.feedbackDescricao).setText("x".repeat(301))
        clicar(R.id.feedbackEnviarButton)
        // 301 characters is one more than the 300 allowed.
        assertEquals("Descrição: Não pode conter mais de 300 caracteres", ShadowToast.getTextOfLatestToast())

        escolher(R.id.feedbackTipoTreino, 1)
        campo(R.id.feedbackDescricao).setText("")
        campo(R.id.feedbackDuracaoTotal).setText("0130")
        clicar(R.id.feedbackEnviarButton)
        // For the normal type, the incomplete duration is reported even though the description is
        // now empty.
        assertEquals("Duração: preencha corretamente, hh:mm:ss", ShadowToast.getTextOfLatestToast())

        digitar(R.id.feedbackDuracaoTotal, "013000")
        // Changing the logged user's key makes the server refuse the submission, as the failure
        // toast and the empty list below show.
        ConstantesService.instance.usuario.key = "outra"
        clicar(R.id.feedbackEnviarButton)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperar { ShadowToast.getTextOfLatestToast() == "Falha ao enviar o treino, contate o administrador do App" }
        // Nothing is stored when the submission fails.
        assertEquals(0, Ambiente.servidor.feedbacks.size)
    }

    @Test
    fun sairDaTelaAntesDasRespostas() {
        // envio confirmado e a tela fechada antes da resposta, aqui uma falha
        preencherBasico()
        // The wrong key again makes the reply a failure.
        ConstantesService.instance.usuario.key = "outra"
        clicar(R.id.feedbackEnviarButton)
        // Confirming and destroying happen while the server holds its reply, so the failure
        // reaches a screen that is already destroyed; the wait passes once the latest dialog is no
        // longer showing.
        Ambiente.sairAntesDaResposta({
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Ambiente.idle()
            controle.pause().stop().destroy()
        }) { !ShadowDialog.getLatestDialog().isShowing }

        // as listas do formulário chegando depois que se saiu dele
        val listas = listOf("modalidadesJSON", "percursosJSON", "terrenosJSON").map { Ambiente.lista(it) }
        // Emptying the three cached lists makes the next form request all of them again.
        listas.forEach { it.set(FeedbackService.instance, null) }
        // The form is opened and destroyed while the replies are held; waiting for all three lists
        // to refill shows the replies were handled after the screen was gone.
        Ambiente.sairAntesDaResposta({ Robolectric.buildActivity(MainFragmentActivity::class.java,
                Intent().putExtra("nome_tela", ConstantesService.Telas.FeedbackTreino.nome)).setup().pause().stop().destroy() }) {
            listas.all { it.get(FeedbackService.instance) != null } }
    }
}
