/*
 * Drives MainFragmentActivity under Robolectric, opening each screen through the "nome_tela" extra
 * after Ambiente.logar has run, and checks what the screens show and which intents they start.
 * Screens that load data wait with Ambiente.esperar on a condition that holds once the server
 * behind Ambiente.servidor has answered, then call Ambiente.idle before reading RecyclerView rows.
 * Started intents are read off the opening activity's shadow and built into a new activity with
 * that same intent, so a chain such as list, grid and single photo is followed one screen at a
 * time. Maps are checked through the GoogleMap their map fragment hands to getMapAsync.
 */
package br.com.cylazo

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.cylazo.Ambiente.esperar
import br.com.cylazo.controllers.Fotos.FotosGridViewActivity
import br.com.cylazo.controllers.Fotos.VerFotoActivity
import br.com.cylazo.controllers.LocaisTreino.VerTreinoMapsActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.MeusTreinos.VerMensagemActivity
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.LocaisTreinoService
import com.android.volley.NetworkDispatcher
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** As telas que o MainFragmentActivity mostra pelo nome, e as que elas abrem */
@RunWith(RobolectricTestRunner::class)
class TelasTest {

    /**
     * Runs before every test, so each screen opens as a logged-in athlete; the
     * usuario=1001&emp=1507&key=k1001 values expected in the Treinos and Feedback addresses depend
     * on it.
     */
    @Before
    fun logar() {
        Ambiente.logar()
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so views get laid
     * out and clicks and view-holder lookups work; the controller is returned so a test can later
     * pause, stop and destroy the screen.
     */
    private fun abrir(nome: String) = Robolectric.buildActivity(MainFragmentActivity::class.java,
            Intent().putExtra("nome_tela", nome)).setup().visible()

    /**
     * For tests that never drive the lifecycle further and only need the activity.
     */
    private fun tela(nome: String) = abrir(nome).get()

    /** Abre a tela e sai dela antes de a resposta do servidor chegar, que então fecha o "Carregando" */
    private fun sairAntesDaResposta(nome: String) =
            Ambiente.sairAntesDaResposta({ abrir(nome).pause().stop().destroy() }) { !ShadowDialog.getLatestDialog().isShowing }

    /**
     * Searches from the window's decor view, so ids inside fragments and pager pages are found
     * too.
     */
    private fun <T : View> FragmentActivity.view(id: Int): T = window.decorView.findViewById(id)

    /**
     * The callback must run before getMapAsync returns, otherwise mapa is still null and mapa!!
     * throws; a null fragment or one of another type fails the cast.
     */
    private fun mapa(fragment: Fragment?): GoogleMap {
        var mapa: GoogleMap? = null
        (fragment as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) { mapa = googleMap }
        })
        return mapa!!
    }

    @Test
    fun cronometroIniciaPausaMarcaVoltaEZera() {
        val controle = abrir("Cronômetro")
        val tela = controle.get()
        val tempo = tela.view<TextView>(R.id.cronometroTimerValue)
        tela.view<Button>(R.id.cronometroStartButton).performClick()
        // Moving the system clock 65 s and running one posted task makes the stopwatch redraw
        // once: 65 s shows as 00:01:05.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65))
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals("00:01:05", tempo.text.toString())

        // pausar de novo não soma outra vez o tempo corrido
        tela.view<Button>(R.id.cronometroPausarButton).performClick()
        tela.view<Button>(R.id.cronometroPausarButton).performClick()
        Ambiente.idle()
        // idleFor moves the looper clock 30 s; with the stopwatch paused the shown time must not
        // change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("00:01:05", tempo.text.toString())

        tela.view<Button>(R.id.cronometroLapButton).performClick()
        Ambiente.idle()
        // iniciar com ele correndo não perde o tempo já corrido
        tela.view<Button>(R.id.cronometroStartButton).performClick()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
        shadowOf(Looper.getMainLooper()).runOneTask()
        tela.view<Button>(R.id.cronometroStartButton).performClick()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        shadowOf(Looper.getMainLooper()).runOneTask()
        tela.view<Button>(R.id.cronometroPausarButton).performClick()
        tela.view<Button>(R.id.cronometroLapButton).performClick()
        Ambiente.idle()
        // After the first lap the stopwatch runs 4 s plus 6 s, adding 10 s: 65 + 10 = 75 s, shown
        // as 00:01:15.
        assertEquals("00:01:15", tempo.text.toString())
        val voltas = tela.view<RecyclerView>(R.id.cronometroListLap)
        assertEquals(2, voltas.adapter!!.itemCount)
        val segunda = voltas.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2", segunda.findViewById<TextView>(R.id.item_lap_numero).text.toString())
        // The second lap holds only the time since the first lap, the 10 s run in between, not the
        // 75 s total.
        assertEquals("00:00:10", segunda.findViewById<TextView>(R.id.item_lap_tempo).text.toString())

        // Zerar clears the shown time and the lap list at once, with no idle step needed.
        tela.view<Button>(R.id.cronometroZerarButton).performClick()
        assertEquals("00:00:00", tempo.text.toString())
        assertEquals(0, voltas.adapter!!.itemCount)

        // sair da tela com ele correndo
        tela.view<Button>(R.id.cronometroStartButton).performClick()
        // Destroying the screen while the stopwatch is running, then idling, must not fail on
        // ticks still posted.
        controle.pause().stop().destroy()
        Ambiente.idle()
    }

    @Test
    fun fotosDoEventoEmGradeEUmaEmTelaCheia() {
        val tela = tela("Fotos")
        val eventos = tela.view<RecyclerView>(R.id.fotosList)
        // The event row arrives with the server's answer; Ambiente.idle then lets the RecyclerView
        // lay out so the holder at position 0 exists.
        esperar { eventos.adapter?.itemCount == 1 }
        Ambiente.idle()
        val linha = eventos.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Corrida de São Silvestre", linha.findViewById<TextView>(R.id.item_foto_evento_nome).text.toString())
        assertEquals("31/12 na Av. Paulista", linha.findViewById<TextView>(R.id.item_foto_evento_descricao).text.toString())
        // fotosInfo stays hidden when there are events; semEventosMostraOAviso checks the opposite
        // case.
        assertEquals(View.GONE, tela.view<TextView>(R.id.fotosInfo).visibility)

        linha.performClick()
        // The grid opens only after the event's photo list arrives, so the test waits with peek,
        // which leaves the intent in place for nextStartedActivity on the next line.
        esperar { shadowOf(tela).peekNextStartedActivity() != null }
        val grade = shadowOf(tela).nextStartedActivity
        assertEquals(FotosGridViewActivity::class.java.name, grade.component!!.className)
        val fotos = grade.getStringArrayListExtra("fotos")!!
        // Each photo is a full address under the server's /fotos/ path, in the order the event
        // lists them.
        assertEquals(listOf("${Ambiente.servidor.endereco}/fotos/foto1.png", "${Ambiente.servidor.endereco}/fotos/foto2.png"), fotos)

        val telaGrade = Robolectric.buildActivity(FotosGridViewActivity::class.java, grade).setup().visible().get()
        val gridView = telaGrade.findViewById<GridView>(R.id.fotosGridView)
        assertEquals(2, gridView.adapter.count)
        // Position and id 1 pick the second address; getChildAt needs the grid laid out, which
        // visible() provides.
        gridView.performItemClick(gridView.getChildAt(1), 1, 1)
        val foto = shadowOf(telaGrade).nextStartedActivity
        assertEquals(VerFotoActivity::class.java.name, foto.component!!.className)

        val telaFoto = Robolectric.buildActivity(VerFotoActivity::class.java, foto).setup().get()
        // The image view has no id here, so it is taken as the first child of the content view.
        val imagem = telaFoto.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as ImageView }
        // The image is fetched from its address after the screen opens, so the test waits for a
        // drawable before reading its bitmap.
        esperar { imagem.drawable != null }
        assertEquals(64, (imagem.drawable as BitmapDrawable).bitmap.width)
    }

    /**
     * Each call opens a screen and destroys it before its request is answered; the condition
     * passes once the Carregando dialog closes after the screen is gone.
     */
    @Test
    fun saindoDasTelasAntesDasRespostas() {
        sairAntesDaResposta("Fotos")
        sairAntesDaResposta("Avisos")
        LocaisTreinoService.instance.locaisJSON = JSONArray()
        sairAntesDaResposta("Locais de treino")
        // e quando a resposta é um erro
        ConstantesService.instance.apiRoot = Ambiente.servidor.apiRoot + "/fora"
        sairAntesDaResposta("Avisos")
    }

    @Test
    fun semEventosMostraOAviso() {
        // With emp 2020 and key c2020 the test expects no events back, so the Fotos list gets no
        // adapter and fotosInfo appears.
        ConstantesService.instance.emp = "2020"
        ConstantesService.instance.key = "c2020"
        val tela = tela("Fotos")
        esperar { tela.view<TextView>(R.id.fotosInfo).visibility == View.VISIBLE }
        assertEquals(null, tela.view<RecyclerView>(R.id.fotosList).adapter)

        // todas as requisições passam pela mesma fila do Volley, sem novas threads a cada uma
        fun despachantes() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }
        // Counts live Volley NetworkDispatcher threads; starting a new RequestQueue starts its own
        // dispatchers, so an equal count after a second Fotos screen means the requests went
        // through the existing queue.
        val antes = despachantes()
        val outra = tela("Fotos")
        esperar { outra.view<TextView>(R.id.fotosInfo).visibility == View.VISIBLE }
        assertEquals(antes, despachantes())
    }

    @Test
    fun locaisDeTreinoEmListaENoMapa() {
        val tela = tela("Locais de treino")
        assertEquals(1, tela.supportFragmentManager.fragments.size)
        val lista = tela.view<RecyclerView>(R.id.listLocaisTreino)
        esperar { lista.adapter?.itemCount == 2 }
        Ambiente.idle()
        val linha = lista.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Parque do Ibirapuera", linha.findViewById<TextView>(R.id.item_local_treino_titulo).text.toString())
        // Each weekly schedule becomes one line, joined with "\n"; the double space before "às" is
        // part of the expected text.
        assertEquals("Segunda-Feira 07:00  às 08:00\nQuarta-Feira 07:00  às 08:00",
                linha.findViewById<TextView>(R.id.item_local_treino_descricao).text.toString())

        // a segunda aba: todos os locais no mapa
        val pager = tela.view<ViewPager>(R.id.locaisTreinoContainer)
        // instantiateItem returns the fragment for the second tab, creating it if the pager has
        // not yet done so; its map fragment sits in that fragment's child manager.
        val proximos = pager.adapter!!.instantiateItem(pager, 1) as Fragment
        val todos = mapa(proximos.childFragmentManager.findFragmentById(R.id.locaisProximosMapa))
        assertEquals(listOf("Parque do Ibirapuera", "USP - Raia Olímpica"), todos.markers.map { it.title })
        // The camera is centred on the first place, the same point as the Ibirapuera marker
        // checked on the single-place map below.
        assertEquals(LatLng(-23.5874, -46.6576), todos.cameraPosition.target)

        // Clicking this row starts VerTreinoMapsActivity straight away, with no wait, unlike the
        // photo list.
        linha.performClick()
        val aberta = shadowOf(tela).nextStartedActivity
        assertEquals(VerTreinoMapsActivity::class.java.name, aberta.component!!.className)
        val telaMapa = Robolectric.buildActivity(VerTreinoMapsActivity::class.java, aberta).setup().get()
        assertEquals("Parque do Ibirapuera", telaMapa.supportActionBar!!.title)
        assertTrue(telaMapa.findViewById<TextView>(R.id.verTreinoDescricao).text.startsWith("Segunda-Feira"))
        // The detail screen has its own map, holding only the clicked place.
        val umLocal = mapa(telaMapa.supportFragmentManager.findFragmentById(R.id.verTreinoMapa))
        assertEquals("Parque do Ibirapuera", umLocal.markers.single().title)
        assertEquals(LatLng(-23.5874, -46.6576), umLocal.markers.single().position)
        assertEquals(LatLng(-23.5874, -46.6576), umLocal.cameraPosition.target)
    }

    @Test
    fun treinoDoDiaComDiaAnteriorEProximo() {
        val controle = abrir("Treinos")
        val tela = controle.get()
        val web = tela.view<WebView>(R.id.treinoWebView)
        val dia = Calendar.getInstance()
        // Rebuilds the expected address from the test's own Calendar, so dia must be moved by the
        // same number of days the buttons move the screen.
        fun endereco() = ConstantesService.instance.getTreinoDiaUrlWebView(
                SimpleDateFormat("dd", Locale.getDefault()).format(dia.time),
                SimpleDateFormat("MM", Locale.getDefault()).format(dia.time),
                SimpleDateFormat("yyyy", Locale.getDefault()).format(dia.time))
        assertEquals(endereco(), shadowOf(web).lastLoadedUrl)
        // The query carries the logged-in athlete's usuario, emp and key set by Ambiente.logar.
        assertTrue(endereco().contains("usuario=1001&emp=1507&key=k1001"))

        tela.view<ImageButton>(R.id.dataAnterior).performClick()
        tela.view<ImageButton>(R.id.dataAnterior).performClick()
        // Two clicks back are matched by -2 on dia, then the one forward click by +1, ending one
        // day before today.
        dia.add(Calendar.DAY_OF_MONTH, -2)
        assertEquals(endereco(), shadowOf(web).lastLoadedUrl)
        tela.view<ImageButton>(R.id.dataProxima).performClick()
        dia.add(Calendar.DAY_OF_MONTH, 1)
        assertEquals(endereco(), shadowOf(web).lastLoadedUrl)
        // The label is the day, the month name and the year joined by " de ".
        assertEquals(SimpleDateFormat("dd.MMMM.yyyy", Locale.getDefault()).format(dia.time).replace(".", " de "),
                tela.view<TextView>(R.id.dataTreino).text.toString())

        // a página ainda informa o progresso depois que se sai da tela
        val cliente = shadowOf(web).webChromeClient
        controle.pause().stop().destroy()
        cliente.onProgressChanged(web, 100)
    }

    @Test
    fun meusTreinosComFeedbackEMensagensDaAssessoria() {
        val tela = tela("Meus Treinos")
        assertEquals(1, tela.supportFragmentManager.fragments.size)
        val pager = tela.view<ViewPager>(R.id.meusTreinosContainer)
        val feedback = pager.adapter!!.instantiateItem(pager, 1) as Fragment
        // Tab 1 is a fragment whose view is itself a WebView, loading ConstantesService.feedback.
        assertEquals(ConstantesService.instance.feedback, shadowOf(feedback.requireView() as WebView).lastLoadedUrl)

        // Moving to tab 2 creates the messages page, whose list then fills from the server.
        pager.currentItem = 2
        val lista = tela.view<RecyclerView>(R.id.mensagensList)
        esperar { lista.adapter?.itemCount == 1 }
        Ambiente.idle()
        val linha = lista.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Treino de sábado", linha.findViewById<TextView>(R.id.item_mensagem_titulo).text.toString())

        linha.performClick()
        val aberta = shadowOf(tela).nextStartedActivity
        assertEquals(VerMensagemActivity::class.java.name, aberta.component!!.className)
        val mensagem = Robolectric.buildActivity(VerMensagemActivity::class.java, aberta).setup().get()
        assertEquals("Treino de sábado", mensagem.supportActionBar!!.title)
        val web = mensagem.findViewById<WebView>(R.id.verMensagemWebView)
        // The message body reaches the WebView through loadDataWithBaseURL, so it is read from
        // lastLoadDataWithBaseURL rather than lastLoadedUrl.
        assertEquals("<p>Encontro às 7h no portão 3.</p>", shadowOf(web).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun avisosEFeedbackPorNome() {
        val avisos = tela("Avisos")
        assertEquals("Avisos", avisos.supportActionBar!!.title)
        esperar { avisos.view<RecyclerView>(R.id.mensagensList).adapter?.itemCount == 1 }

        val feedback = tela("Feedback")
        val pagina = feedback.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!
        // Opening Feedback by name puts a WebView fragment in mainFragmentContainer, loading
        // webRoot/feedback.php with the logged-in usuario, emp and key.
        assertEquals("${Ambiente.servidor.webRoot}/feedback.php?usuario=1001&emp=1507&key=k1001",
                shadowOf(pagina.requireView() as WebView).lastLoadedUrl)
        assertNotNull(feedback)
    }
}
