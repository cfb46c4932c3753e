/*
 * Drives the three calculator pages of the Calculadoras screen (calorie expense, pace and BMI) as
 * a logged-in athlete. Each test checks the validation toasts, the computed texts and the values
 * left in the ring gauges. Pages are opened through MainFragmentActivity the way the menu opens
 * them, and fields are typed in masked form. calcular advances the main looper so that gauge
 * animations finish before the gauges are read. The calorie test also closes a screen while the
 * modality list is still on its way from the test server.
 */
package br.com.cylazo

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import br.com.cylazo.Ambiente.esperar
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.utils.CircleProgressBar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalculadorasTest {

    @Before
    fun logar() {
        Ambiente.logar()
    }

    /** A página da calculadora, aberta como o menu "Calculadoras" abre */
    private fun pagina(posicao: Int): Fragment {
        // The screen's own fragment manager holds a single fragment; the calculators live in the
        // ViewPager, which is moved to posicao and left to settle before its adapter is asked for
        // that page.
        val tela = Robolectric.buildActivity(MainFragmentActivity::class.java,
                Intent().putExtra("nome_tela", "Calculadoras")).setup().visible().get()
        assertEquals("Calculadoras", tela.supportActionBar!!.title)
        assertEquals(1, tela.supportFragmentManager.fragments.size)
        val pager = tela.findViewById<ViewPager>(R.id.calculadorasContainer)
        pager.currentItem = posicao
        Ambiente.idle()
        return pager.adapter!!.instantiateItem(pager, posicao) as Fragment
    }

    private fun Fragment.campo(id: Int) = requireView().findViewById<EditText>(id)

    /** Digita de novo no campo: a máscara só põe os separadores quando o texto cresce */
    private fun Fragment.digitar(id: Int, texto: String) {
        campo(id).setText("")
        campo(id).setText(texto)
    }
    private fun Fragment.texto(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.calcular(id: Int) {
        requireView().findViewById<Button>(id).performClick()
        // 1.5 s of main-looper time lets the work posted by the button, such as the gauge
        // animation, run to its end before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    }
    private fun Fragment.medidor(id: Int) = requireView().findViewById<CircleProgressBar>(id).progress

    @Test
    fun gastoCaloricoComAsModalidadesDoServidor() {
        val pagina = pagina(0)
        val modalidade = pagina.requireView().findViewById<Spinner>(R.id.gastoCaloricoModalidade)
        // The modalities come from the test server over Volley, so the test waits until both
        // entries are in the spinner.
        esperar { modalidade.adapter?.count == 2 }
        assertEquals("Corrida", modalidade.selectedItem)

        pagina.calcular(R.id.gastoCaloricoCalcularButton)
        assertEquals("Peso: preencha corretamente", ShadowToast.getTextOfLatestToast())

        pagina.campo(R.id.gastoCaloricoPeso).setText("07000")
        // The weight mask puts a comma before the last two of five digits, so 07000 becomes
        // 070,00, that is 70 kg.
        assertEquals("070,00", pagina.campo(R.id.gastoCaloricoPeso).text.toString())
        pagina.campo(R.id.gastoCaloricoDuracaoTotal).setText("016000")
        pagina.calcular(R.id.gastoCaloricoCalcularButton)
        // 016000 reads as 01:60:00, and 60 minutes is rejected.
        assertEquals("Duração: minutos não pode ser maior que 59", ShadowToast.getTextOfLatestToast())

        // Muito Leve da corrida: 2,5 kcal/kg/h, 70 kg por 1h30
        pagina.digitar(R.id.gastoCaloricoDuracaoTotal, "013000")
        pagina.calcular(R.id.gastoCaloricoCalcularButton)
        // 2.5 × 70 kg × 1.5 h = 262.5 kcal, shown as 262.
        assertEquals("262", pagina.texto(R.id.gastoCaloricoValue))
        assertEquals(262 / 40f, pagina.medidor(R.id.gastoCaloricoCircularProgress), 0.01f)

        // saindo da tela antes de as modalidades chegarem
        val modalidades = Ambiente.lista("modalidadesJSON")
        // Emptying the cached list makes the next screen request it from the server again.
        modalidades.set(FeedbackService.instance, null)
        // The screen is built and destroyed while the server holds its reply, and the test then
        // waits for the list to be refilled. The reply therefore lands after the fragment is gone,
        // and handling it must not fail.
        Ambiente.sairAntesDaResposta({ Robolectric.buildActivity(MainFragmentActivity::class.java,
                Intent().putExtra("nome_tela", "Calculadoras")).setup().pause().stop().destroy() }) {
            modalidades.get(FeedbackService.instance) != null }
    }

    @Test
    fun ritmoEmMinutosPorKmKmhEMs() {
        val pagina = pagina(1)
        pagina.calcular(R.id.ritmoCalcularButton)
        assertEquals("Distância: preencha corretamente", ShadowToast.getTextOfLatestToast())

        pagina.campo(R.id.ritmoDistancia).setText("500000")
        // Four digits give only hh:mm, short of the six that the hh:mm:ss duration needs.
        pagina.campo(R.id.ritmoDuracao).setText("0025")
        pagina.calcular(R.id.ritmoCalcularButton)
        assertEquals("Duração: preencha corretamente, hh:mm:ss", ShadowToast.getTextOfLatestToast())

        pagina.digitar(R.id.ritmoDuracao, "002500")
        pagina.calcular(R.id.ritmoCalcularButton)
        // The default unit is metres: 500000 is 5000.00 m in 00:25:00, which gives 5:00 per km, 12
        // km/h and 5000 / 1500 = 3.33 m/s.
        assertEquals("05:00", pagina.texto(R.id.ritmoPorKm))
        assertEquals("12.00", pagina.texto(R.id.ritmoKmh))
        assertEquals("3.33", pagina.texto(R.id.ritmoMs))
        // Together these three checks give gauge values of 10 × the minutes per km, 2 × the km/h
        // and 10 × the m/s.
        assertEquals(50f, pagina.medidor(R.id.ritmoPorKmCircularProgress), 0.01f)
        assertEquals(24f, pagina.medidor(R.id.ritmoKmhCircularProgress), 0.01f)
        assertEquals(33.33f, pagina.medidor(R.id.ritmoMsCircularProgress), 0.01f)

        // 5 km em 2 min, em quilômetros: ritmo rápido, medidores cheios
        pagina.requireView().findViewById<Spinner>(R.id.ritmoMedidaDistancia).setSelection(1)
        pagina.digitar(R.id.ritmoDistancia, "000500")
        pagina.digitar(R.id.ritmoDuracao, "000200")
        pagina.calcular(R.id.ritmoCalcularButton)
        // Position 1 of the unit spinner reads 000500 as 5.00 km; done in 2 min, that is 24 s per
        // km and 150 km/h.
        assertEquals("00:24", pagina.texto(R.id.ritmoPorKm))
        assertEquals("150.00", pagina.texto(R.id.ritmoKmh))
        // progress stores any value it is set to, so this 100 arrives already capped from the
        // calculator.
        assertEquals(100f, pagina.medidor(R.id.ritmoKmhCircularProgress), 0.01f)
    }

    @Test
    fun imcComAFaixaDoResultado() {
        val pagina = pagina(2)
        pagina.campo(R.id.imcPeso).setText("07000")
        pagina.calcular(R.id.imcCalcularButton)
        assertEquals("Altura: preencha corretamente", ShadowToast.getTextOfLatestToast())

        pagina.campo(R.id.imcAltura).setText("180")
        pagina.calcular(R.id.imcCalcularButton)
        // 180 is read as 1.80 m, and 70 / 1.80² = 21.6.
        assertEquals("21.6", pagina.texto(R.id.imcValue))
        assertEquals("Peso Normal", pagina.texto(R.id.imcStatus))
        // 54.01 is the unrounded 21.605 taken as a percentage of 40.
        assertEquals(54.01f, pagina.medidor(R.id.imcCircularProgress), 0.01f)

        pagina.digitar(R.id.imcPeso, "12000")
        pagina.calcular(R.id.imcCalcularButton)
        // 120 / 3.24 ≈ 37.0 falls in the moderate obesity band.
        assertEquals("Obesidade Moderada", pagina.texto(R.id.imcStatus))
    }
}
