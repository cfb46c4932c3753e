/*
 * Exercises the shared helpers through the calls the screens make. It covers ErrorDialog's message
 * for server and network failures, LoadingService showing and dismissing its dialog,
 * DateFormatHelper's formats and minute difference, the CPF mask, the Map-to-Bundle extension and
 * the VolleySingleton instance. Every dialog uses a plain AppCompatActivity, built and set up in a
 * field, as its context.
 */
package br.com.cylazo

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.cylazo.extensions.toBundle
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.services.LoadingService
import br.com.cylazo.utils.ErrorDialog
import br.com.cylazo.utils.MaskEditUtil
import br.com.cylazo.utils.VolleySingleton
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Os auxiliares, pelas chamadas que o app faz deles */
@RunWith(RobolectricTestRunner::class)
class AuxiliaresTest {
    /**
     * JUnit creates a new test object for each test, so each test gets its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()

    @Test
    fun errorDialogMostraOCodigoDoServidorOuOErro() {
        val erro = ErrorDialog(VolleyError(NetworkResponse(404, ByteArray(0), false, 0, emptyList())))
        erro.show()
        // Before setBuilder is called, show displays no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog())

        erro.setBuilder(activity)
        erro.show()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        // When there is a server response, the message is its status code followed by a
        // description of that code.
        assertEquals("404 - Not Found: The server can not find requested resource.",
                dialogo.findViewById<TextView>(android.R.id.message)!!.text.toString())

        val semResposta = ErrorDialog(VolleyError("sem rede"))
        semResposta.setBuilder(activity)
        semResposta.show()
        // Without a response, as when there is no network, the message falls back to the error's
        // toString.
        assertEquals("com.android.volley.VolleyError: sem rede",
                (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun loadingServiceMostraEFechaODialogo() {
        LoadingService.instance.show(activity)
        val anterior = ShadowDialog.getLatestDialog()
        LoadingService.instance.show(activity, "Enviando")
        val dialogo = ShadowDialog.getLatestDialog()
        assertTrue(dialogo.isShowing)
        assertEquals("Enviando", dialogo.findViewById<TextView>(R.id.dialog_loading_text).text.toString())
        LoadingService.instance.dismiss()
        // A single dismiss leaves neither the second dialog nor the first one showing.
        assertFalse(dialogo.isShowing)
        assertFalse(anterior.isShowing)
    }

    @Test
    fun datasNosFormatosPedidos() {
        val data = DateFormatHelper()
        data.setDate("05/03/2024", "07:30:15")
        assertEquals("05/03/2024 07:30:15", data.getFromFormat("dd/MM/yyyy HH:mm:ss"))
        assertEquals("2024-03-05", data.getFromFormat("yyyy-MM-dd"))
        // The M-1 pattern gives the month counted from zero, which is one less than the calendar
        // month.
        assertEquals("2", data.getFromFormat("M-1"))
        // An unrecognised pattern falls back to year, month and day separated by slashes.
        assertEquals("2024/03/05", data.getFromFormat("qualquer"))

        // 07:30:15 minus 06:00:00 is 90 minutes and 15 seconds, which is returned as 90.25
        // minutes.
        assertEquals(90.25, data.getDiffInMinuteTo(java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("05/03/2024 06:00:00")!!), 0.001)
    }

    @Test
    fun mascarasBundleEVolley() {
        val campo = EditText(activity)
        campo.addTextChangedListener(MaskEditUtil.mask(campo, MaskEditUtil.FORMAT_CPF))
        campo.setText("12345678900")
        // The CPF mask inserts the dots and the dash as the eleven digits arrive, and unmask
        // strips them out again.
        assertEquals("123.456.789-00", campo.text.toString())
        assertEquals("12345678900", MaskEditUtil.unmask(campo.text.toString()))

        val extras = mapOf("title" to "Treino", "id" to "3").toBundle()
        assertEquals("Treino", extras.getString("title"))
        assertEquals("3", extras.getString("id"))

        val app = RuntimeEnvironment.getApplication()
        // Getting the singleton from the application and from an activity returns the very same
        // object.
        assertSame(VolleySingleton.getInstance(app), VolleySingleton.getInstance(activity))
    }
}
