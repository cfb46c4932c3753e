/*
 * Follows a push from its arrival to the screen it opens. receber feeds a message to
 * MyFirebaseMessagingService, takes the last posted system notification and returns the intent
 * inside its content PendingIntent. tocar replays a tap by building the splash, login and main
 * activities in turn, each from the intent the previous one started. It returns what main starts,
 * or main's own intent when main starts nothing. The last two tests cover token renewal through
 * both Firebase services and whether the token and the user reach the server and the local store.
 */
package br.com.cylazo

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.Ambiente.esperar
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.MyFirebaseInstaceIDService
import br.com.cylazo.services.MyFirebaseMessagingService
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import controllers.MainActivity
import controllers.SplashActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun preparar() = Ambiente.preparar()

    private fun receber(dados: Map<String, String>): Intent {
        // A fresh service is built per call, while the NotificationManager is the same one across
        // calls in a test, so last() picks this call's notification.
        val servico = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        servico.onMessageReceived(RemoteMessage("assessoria", dados, 1_699_963_200_000))
        Ambiente.idle()
        val gerente = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificacao = shadowOf(gerente).allNotifications.last()
        // savedIntent is the Intent wrapped in the PendingIntent, so the test can read the target
        // and extras a tap would deliver.
        return shadowOf(notificacao.contentIntent).savedIntent
    }

    /** O caminho de quem toca na notificação: splash, login (com o usuário guardado) e tela principal */
    private fun tocar(intent: Intent): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Only apiRoot is pointed at the test server, after setup and before the looper advances.
        ConstantesService.instance.apiRoot = Ambiente.servidor.apiRoot
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Both callers store a user before calling tocar, because this wait needs the login screen
        // to finish on its own.
        esperar { login.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // The fallback to main.intent covers the link case, where main starts nothing and the link
        // extra stays on its own intent.
        return shadowOf(main).nextStartedActivity ?: main.intent
    }

    @Test
    fun pushRecebidoEGuardadoAvisadoEAbreONotificado() {
        var avisos = 0
        // Counts TO_PUSH_NOTIFICATION broadcasts; one push must produce exactly one.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { avisos++ }
        }, IntentFilter("TO_PUSH_NOTIFICATION"))

        val intent = receber(mapOf("title" to "Treino", "body" to "Amanhã às 7h"))
        val guardada = NotificacaoSQLite(app).list().single()
        assertEquals("Treino", guardada.titulo)
        assertEquals("14/11/2023", guardada.data)
        assertFalse(guardada.lido)
        assertEquals(1, avisos)
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // The notification's intent targets the splash and carries the stored row id as an Int
        // extra.
        assertEquals(guardada.id, intent.getIntExtra("id", 0))

        // um segundo push não tira do primeiro o seu toque
        val gerente = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The first notification's PendingIntent is kept to show that posting a second push does
        // not cancel it.
        val primeira = shadowOf(gerente).allNotifications.single().contentIntent
        receber(mapOf("title" to "Prova", "body" to "Domingo"))
        assertFalse(shadowOf(primeira).isCanceled)

        val usuario = Usuario()
        usuario.id = "1001"
        usuario.email = "123.456.789-00"
        usuario.senha = "1234"
        UsuarioSQLite(app).add(usuario)
        // The stored user lets the splash, login and main chain run with no input, and main is
        // expected to forward to VerNotificaoActivity.
        val aberta = tocar(intent)
        assertEquals(VerNotificaoActivity::class.java.name, aberta.component!!.className)
        val tela = Robolectric.buildActivity(VerNotificaoActivity::class.java, aberta).setup().get()
        assertEquals("Treino", tela.supportActionBar!!.title)
        // Opening that screen marks the stored row read.
        assertEquals(true, NotificacaoSQLite(app).find(guardada.id)!!.lido)
    }

    @Test
    fun pushComLinkAbreAPagina() {
        val intent = receber(mapOf("title" to "Prova", "link" to "www.exemplo.com/prova"))
        // A push with only a link is stored with http prepended as its message, while the intent
        // keeps the link exactly as it was sent.
        assertEquals("http://www.exemplo.com/prova", NotificacaoSQLite(app).list().single().mensagem)
        assertEquals("www.exemplo.com/prova", intent.getStringExtra("link"))

        val usuario = Usuario()
        // Unlike in the first test, this stored user has no id set.
        usuario.email = "123.456.789-00"
        usuario.senha = "1234"
        UsuarioSQLite(app).add(usuario)
        val main = tocar(intent)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("www.exemplo.com/prova", main.getStringExtra("link"))
    }

    @Test
    fun tokenNovoEnviadoComOLoginQuandoHaUsuario() {
        val servico = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // With no logged user the new token is not sent to the server.
        servico.onNewToken("token-sem-usuario")
        Ambiente.idle()
        assertFalse(Ambiente.servidor.tokens.containsValue("token-sem-usuario"))

        val usuario = Ambiente.logar()
        // Clearing the id shows that a new token makes the app log in again: the token reaches the
        // server, and the id and name come back.
        usuario.id = ""
        servico.onNewToken("token-novo")
        esperar { Ambiente.servidor.tokens[1001] == "token-novo" }
        // There are two separate waits, since the token reaching the server and the user regaining
        // its id are checked one after the other.
        esperar { ConstantesService.instance.usuario.id == "1001" }
        assertEquals("Ana Souza", ConstantesService.instance.usuario.nome)
    }

    @Test
    fun tokenAtualizadoAtualizaOUsuarioGuardado() {
        // Same check on the onTokenRefresh path: with no user, the refresh leaves the local store
        // empty.
        val servico = Robolectric.buildService(MyFirebaseInstaceIDService::class.java).create().get()
        servico.onTokenRefresh()
        Ambiente.idle()
        assertNull(UsuarioSQLite(app).findLast())

        // The name is blanked so the final assertion can pass only if the refresh filled it again
        // from the server.
        Ambiente.logar().nome = ""
        servico.onTokenRefresh()
        esperar { UsuarioSQLite(app).findLast() != null }
        // The server must hold the current FirebaseInstanceId token for user 1001.
        assertEquals(FirebaseInstanceId.getInstance().token, Ambiente.servidor.tokens[1001])
        assertEquals("Ana Souza", UsuarioSQLite(app).findLast()!!.nome)
    }
}
