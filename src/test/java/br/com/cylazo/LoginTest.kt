/*
 * Exercises the login screen and the screens it opens, after Ambiente.preparar has run before each
 * test. The tests cover a good login and a refused one, automatic entry with a stored user, the
 * token dialog branch, the register button and options menu, the web page activity and password
 * recovery. Each test builds an activity and drives its widgets. Where a server reply is involved,
 * it calls esperar with the condition the reply should produce. It then asserts on started
 * intents, toasts, dialogs, the UsuarioSQLite store and ConstantesService's login state.
 */
package br.com.cylazo

import android.app.AlertDialog as DialogoAndroid
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import br.com.cylazo.Ambiente.esperar
import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import controllers.MainActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun preparar() = Ambiente.preparar()

    private fun abrirLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Fills the two fields and clicks the enter button. The first field receives plain digits, and
     * the first test shows that the screen reformats them.
     */
    private fun entrar(login: LoginActivity, cpf: String, senha: String) {
        login.findViewById<EditText>(R.id.login_input_email).setText(cpf)
        login.findViewById<EditText>(R.id.login_input_senha).setText(senha)
        login.findViewById<Button>(R.id.login_btn_entrar).performClick()
    }

    @Test
    fun loginCertoGuardaOUsuarioEAbreATelaPrincipal() {
        val login = abrirLogin()
        entrar(login, "12345678900", "1234")
        // This is checked before any waiting, so the formatting must already be applied by the
        // time setText and the click return.
        assertEquals("123.456.789-00", login.findViewById<EditText>(R.id.login_input_email).text.toString())

        // Every check below depends on the reply having been processed, and the activity finishing
        // is the signal used for that.
        esperar { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        val salvo = UsuarioSQLite(login).findLast()!!
        assertEquals("1001", salvo.id)
        assertEquals("Ana Souza", salvo.nome)
        assertEquals("k1001", salvo.key)
        assertTrue(ConstantesService.instance.isLogged())
        // Login must also have registered the device's push token on the server under user 1001.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().token, Ambiente.servidor.tokens[1001])
    }

    @Test
    fun usuarioGuardadoEntraDeNovoAoVoltar() {
        // A stored user with login and password makes the screen enter on its own. Nothing is
        // typed or clicked before the wait on isFinishing.
        val usuario = Usuario()
        usuario.id = "1001"
        usuario.email = "123.456.789-00"
        usuario.senha = "1234"
        UsuarioSQLite(RuntimeEnvironment.getApplication()).add(usuario)

        val login = abrirLogin()
        esperar { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginRecusadoMostraAsMensagens() {
        val login = abrirLogin()
        // The two empty-field toasts are asserted with no wait. The wrong-password toast is
        // asserted only after esperar.
        login.findViewById<Button>(R.id.login_btn_entrar).performClick()
        assertEquals("Informe o seu Login", ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.login_input_email).setText("12345678900")
        login.findViewById<Button>(R.id.login_btn_entrar).performClick()
        assertEquals("Informe a sua Senha", ShadowToast.getTextOfLatestToast())

        entrar(login, "12345678900", "errada")
        // Re-enabled Entrar is the signal used to know the refusal was handled.
        esperar { login.findViewById<Button>(R.id.login_btn_entrar).isEnabled }
        assertEquals("Email/Senha inválidos", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // A refused login must leave no user stored.
        assertNull(UsuarioSQLite(login).findLast())
    }

    @Test
    fun gympassPedeOTokenEOServidorRecusa() {
        val login = abrirLogin()
        // These credentials get a reply that asks for a token in an AlertDialog instead of
        // entering.
        entrar(login, "98765432100", "4321")
        esperar { ShadowDialog.getLatestDialog() is AlertDialog }
        var dialogo = ShadowDialog.getLatestDialog() as AlertDialog

        // Confirming with the token field still empty only shows a toast.
        dialogo.getButton(DialogoAndroid.BUTTON_POSITIVE).performClick()
        Ambiente.idle()
        assertEquals("Token obrigatório", ShadowToast.getTextOfLatestToast())

        // The latest dialog is read again, so the test works whether the app keeps the same dialog
        // open or shows a new one.
        dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        dialogo.findViewById<EditText>(R.id.login_token)!!.setText("TK-123")
        dialogo.getButton(DialogoAndroid.BUTTON_POSITIVE).performClick()
        // The identity check (!==) waits for a different dialog object, the server's refusal
        // message.
        esperar { (ShadowDialog.getLatestDialog() as AlertDialog) !== dialogo }

        val recusa = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(recusa.findViewById<android.widget.TextView>(android.R.id.message)!!.text.startsWith("Token Gympass não validado"))
        assertFalse(login.isFinishing)
        assertNull(UsuarioSQLite(login).findLast())
        // After the token refusal nothing is saved and ConstantesService still reports logged out.
        assertFalse(ConstantesService.instance.isLogged())
    }

    @Test
    fun cadastroEMenuDoLoginAbremSuasTelas() {
        val login = abrirLogin()
        login.findViewById<Button>(R.id.loginCadastrarButton).performClick()
        var aberta = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, aberta.component!!.className)
        assertEquals("Cadastre-se", aberta.getStringExtra("titulo"))
        // The register page URL is ConstantesService's paginaCadastro, passed as the url extra.
        assertEquals(ConstantesService.instance.paginaCadastro, aberta.getStringExtra("url"))

        // onCreateOptionsMenu is called on a MenuBuilder built here so its items can be read
        // directly. The second top-level item (index 1) carries the submenu.
        val menu = MenuBuilder(login)
        login.onCreateOptionsMenu(menu)
        val itens = menu.getItem(1).subMenu!!
        assertEquals(listOf("Quem Somos", "Locais de treino", "Patrocinadores"), (0 until itens.size()).map { itens.getItem(it).title.toString() })

        // Items are looked up by id, and id order differs from display order: Quem Somos is shown
        // first but has id 1112. Id 1110 opens MainFragmentActivity through nome_tela, while 1111
        // and 1112 are checked only by their titulo extra.
        login.onOptionsItemSelected(itens.findItem(1110))
        aberta = shadowOf(login).nextStartedActivity
        assertEquals(MainFragmentActivity::class.java.name, aberta.component!!.className)
        assertEquals("Locais de treino", aberta.getStringExtra("nome_tela"))

        login.onOptionsItemSelected(itens.findItem(1111))
        assertEquals("Patrocinadores", shadowOf(login).nextStartedActivity.getStringExtra("titulo"))
        login.onOptionsItemSelected(itens.findItem(1112))
        assertEquals("Quem Somos", shadowOf(login).nextStartedActivity.getStringExtra("titulo"))
    }

    @Test
    fun paginaAbertaPeloShowWebViewCarregaOEndereco() {
        // Carries the same url and titulo pair that the register button and menu items put on
        // WebViewActivity.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
                .putExtra("url", "${Ambiente.servidor.webRoot}/quem-somos.php").putExtra("titulo", "Quem Somos")
        val tela = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("Quem Somos", tela.supportActionBar!!.title)
        // The page lives in a WebView that is the root view of the fragment in
        // mainFragmentContainer. The shadow's lastLoadedUrl holds the URL that was loaded into it.
        val web = tela.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!.requireView() as android.webkit.WebView
        assertEquals("${Ambiente.servidor.webRoot}/quem-somos.php", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun recuperarSenhaMostraARespostaDoServidor() {
        val tela = Robolectric.buildActivity(RecuperarSenhaActivity::class.java).setup().get()
        // An empty email is rejected with a toast and needs no wait.
        tela.findViewById<Button>(R.id.recuperarSenhaButton).performClick()
        assertEquals("Preencha seu endereço de e-mail", ShadowToast.getTextOfLatestToast())

        tela.findViewById<EditText>(R.id.recuperarSenhaEmail).setText("ana@exemplo.com")
        tela.findViewById<Button>(R.id.recuperarSenhaButton).performClick()
        esperar { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Enviamos as instruções para criar uma nova senha para ana@exemplo.com.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        tela.findViewById<EditText>(R.id.recuperarSenhaEmail).setText("ninguem@exemplo.com")
        // The previous dialog is kept so the wait can tell a new one apart by identity; otherwise
        // the first dialog would already satisfy a non-null check.
        val primeiro = ShadowAlertDialog.getLatestAlertDialog()
        tela.findViewById<Button>(R.id.recuperarSenhaButton).performClick()
        esperar { ShadowAlertDialog.getLatestAlertDialog() !== primeiro }
        assertEquals("E-mail não encontrado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
