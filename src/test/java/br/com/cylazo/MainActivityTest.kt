/*
 * Tests the main screen with a user logged in by Ambiente.logar before each test. It covers which
 * page the main WebView loads for the start intent and for each bottom navigation tab, and how
 * link and notification extras are routed. It also covers the options submenu filled from the
 * server, logout, and the unread-notification badge. paginaAtual runs the looper and then reads
 * the URL last loaded by the WebView at the root of the mainContainer fragment, so every
 * navigation step is checked through that URL.
 */
package br.com.cylazo

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.Ambiente.esperar
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.ConstantesService
import com.google.android.material.bottomnavigation.BottomNavigationView
import controllers.MainActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The shared ConstantesService instance supplies the page URLs and the current user that the
     * assertions compare against.
     */
    private val constantes = ConstantesService.instance

    @Before
    fun logar() {
        Ambiente.logar()
    }

    /**
     * The default empty Intent carries no extras and so yields the start page.
     */
    private fun abrir(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun paginaAtual(main: MainActivity): String {
        // Idling first makes the read see whatever the last navigation queued on the main looper.
        Ambiente.idle()
        val web = main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.requireView() as WebView
        return shadowOf(web).lastLoadedUrl
    }

    @Test
    fun paginasDaTelaPrincipal() {
        val main = abrir()
        // With no extras, the start page URL is built with usuario, emp and key query parameters.
        assertEquals("${Ambiente.servidor.webRoot}/index.php?usuario=1001&emp=1507&key=k1001", paginaAtual(main))

        val navegacao = main.findViewById<BottomNavigationView>(R.id.navigation)
        navegacao.selectedItemId = R.id.nav_corridas_virtuais
        assertEquals(constantes.corridasVirtuais, paginaAtual(main))
        navegacao.selectedItemId = R.id.nav_treinamento
        assertEquals(constantes.treinamento, paginaAtual(main))
        // Returning to home loads constantes.geral, not the start URL checked above.
        navegacao.selectedItemId = R.id.nav_home
        assertEquals(constantes.geral, paginaAtual(main))
    }

    @Test
    fun extrasDeLinkEDeAvisoAbremONotificado() {
        // A link extra replaces the start page with that URL unchanged.
        val link = abrir(Intent().putExtra("link", "http://exemplo.com/prova"))
        assertEquals("http://exemplo.com/prova", paginaAtual(link))

        // The title, message and id extras make MainActivity start VerNotificaoActivity and pass
        // message and id on. Here the id is a String.
        val aviso = abrir(Intent().putExtra("title", "Treino").putExtra("message", "Amanhã às 7h").putExtra("id", "3"))
        val aberta = shadowOf(aviso).nextStartedActivity
        assertEquals(VerNotificaoActivity::class.java.name, aberta.component!!.className)
        assertEquals("Amanhã às 7h", aberta.getStringExtra("message"))
        assertEquals("3", aberta.getStringExtra("id"))
    }

    @Test
    fun menuComOsMenusDoServidorEAsTelasDoApp() {
        val main = abrir()
        val menu = MenuBuilder(main)
        main.onCreateOptionsMenu(menu)
        val itens = menu.findItem(R.id.menu).subMenu!!
        // The submenu is filled after a server reply. Item 1110, Logout, which is listed last, is
        // the condition that marks it complete.
        esperar { itens.findItem(1110) != null }

        // ids 7 e 33 ficam escondidos; o 30 é o "Quem Somos"
        assertEquals(listOf("HOME", "Provas", "Quem Somos", "Calculadoras", "Locais de treino", "Fotos", "Patrocinadores", "Feedback", "Avisos",
                "Cronômetro", "Meus Treinos", "Feedback de treino", "Logout"),
                (0 until itens.size()).map { itens.getItem(it).title.toString() })
        // Position and id are separate: the third item has id 1115, and selecting that id opens
        // Quem Somos.
        assertEquals(1115, itens.getItem(2).itemId)

        // Provas has no id checked here, so it is taken by position. It opens WebViewActivity with
        // a provas.php URL that carries the emp parameter.
        main.onOptionsItemSelected(itens.getItem(1))
        var aberta = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, aberta.component!!.className)
        assertEquals("Provas", aberta.getStringExtra("titulo"))
        assertEquals("${Ambiente.servidor.webRoot}/provas.php?emp=1507", aberta.getStringExtra("url"))

        main.onOptionsItemSelected(itens.findItem(1115))
        assertEquals("Quem Somos", shadowOf(main).nextStartedActivity.getStringExtra("titulo"))
        main.onOptionsItemSelected(itens.findItem(1114))
        assertEquals("Patrocinadores", shadowOf(main).nextStartedActivity.getStringExtra("titulo"))

        // Each of these ids opens MainFragmentActivity with nome_tela equal to the title shown.
        for ((id, tela) in listOf(1111 to "Calculadoras", 1112 to "Locais de treino", 1113 to "Fotos", 1116 to "Feedback", 1117 to "Avisos",
                1119 to "Cronômetro", 1120 to "Meus Treinos", 1121 to "Feedback de treino")) {
            main.onOptionsItemSelected(itens.findItem(id))
            aberta = shadowOf(main).nextStartedActivity
            assertEquals(MainFragmentActivity::class.java.name, aberta.component!!.className)
            assertEquals(tela, aberta.getStringExtra("nome_tela"))
        }

        // Id 1118 starts no activity and loads constantes.geral in the main WebView.
        main.onOptionsItemSelected(itens.findItem(1118))
        assertEquals(constantes.geral, paginaAtual(main))
    }

    @Test
    fun logoutApagaOUsuarioEVoltaAoLogin() {
        // The user is stored first so logout has a row to delete.
        UsuarioSQLite(RuntimeEnvironment.getApplication()).add(constantes.usuario)
        val main = abrir()
        val menu = MenuBuilder(main)
        main.onCreateOptionsMenu(menu)
        // Here the top-level menu is searched; MenuBuilder.findItem also looks inside submenus, so
        // 1110 is found.
        esperar { menu.findItem(1110) != null }

        main.onOptionsItemSelected(menu.findItem(1110))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        assertEquals(null, UsuarioSQLite(main).findLast())
        // Logout also clears the in-memory user in ConstantesService and leaves an empty id.
        assertEquals("", constantes.usuario.id)
    }

    @Test
    fun sinoMostraOsNaoLidosEAbreAsNotificacoes() {
        // The controller is kept so the activity can be paused and resumed later. visible()
        // attaches the window so the badge can be found in the decor view.
        val controle = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = controle.get()
        Ambiente.idle()
        val contador = main.window.decorView.findViewById<TextView>(R.id.txtCount)
        // With no unread notifications the badge is GONE.
        assertEquals(View.GONE, contador.visibility)

        val banco = NotificacaoSQLite(main)
        banco.add(Notificacao(0, "Um", "Primeira"))
        banco.add(Notificacao(0, "Dois", "Segunda"))
        banco.add(Notificacao(0, "Três", "Lida", lido = true))
        // Only the two rows with lido false count, so after the TO_PUSH_NOTIFICATION broadcast the
        // badge shows 2.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("TO_PUSH_NOTIFICATION"))
        Ambiente.idle()
        assertEquals(View.VISIBLE, contador.visibility)
        assertEquals("2", contador.text.toString())

        // voltar à tela registra o receptor uma vez só
        controle.pause().resume()
        // Reads LocalBroadcastManager's private mReceivers map by reflection to count the
        // registrations of pushReceiver. After pause and resume there must be exactly one.
        val receptores = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
                .get(LocalBroadcastManager.getInstance(main)) as Map<*, *>
        assertEquals(1, (receptores[main.pushReceiver] as List<*>).size)

        (contador.parent as View).performClick()
        assertEquals(NotificacoesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(main.isFinishing)
    }
}
