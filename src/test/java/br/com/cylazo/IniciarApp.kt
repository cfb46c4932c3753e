/*
 * Starts the app under Robolectric with native graphics enabled. It launches the splash with a
 * launcher intent, points the API and web roots at the test server, and advances the main looper
 * by 2500 ms. It then builds the login activity from the intent the splash started. Finally it
 * prints the visible text views of the login window as an indented tree and renders that window
 * into a PNG file.
 */
package br.com.cylazo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.cylazo.services.ConstantesService
import controllers.SplashActivity
import controllers.auth.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Inicia o app sob o Robolectric, com o servidor de stubs/servidor: a activity do launcher, o
 * splash e a tela de login; imprime o que a tela mostra e salva uma imagem dela.
 * mvn -q test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IniciarApp {

    @Test
    fun iniciar() {
        val servidor = Ambiente.servidor
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The roots are set after setup(), so anything the splash reads from them during create,
        // start or resume still sees the earlier values.
        ConstantesService.instance.apiRoot = servidor.apiRoot
        ConstantesService.instance.apiRootWebView = servidor.webRoot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))

        // Building the login from the splash's own started intent passes on any extras the splash
        // put on it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tela = login.window.decorView
        println("Tela: ${login.supportActionBar?.title} (${login.javaClass.name}), API em ${servidor.apiRoot}")
        imprimir(tela, "")

        // The size is whatever layout gave the decor view; a zero width or height would make
        // createBitmap throw.
        val imagem = Bitmap.createBitmap(tela.width, tela.height, Bitmap.Config.ARGB_8888)
        tela.draw(Canvas(imagem))
        // The screenshot.dir system property picks the directory and falls back to target, so by
        // default the file is target/tela-login.png.
        val arquivo = File(System.getProperty("screenshot.dir", "target"), "tela-login.png")
        arquivo.outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Imagem da tela: ${arquivo.absolutePath}")
    }

    /**
     * Walks the tree depth first and adds two spaces of indent per level. A view that is not
     * VISIBLE is skipped together with all of its children. A text view prints its class and text,
     * plus its hint in parentheses when the text is empty.
     */
    private fun imprimir(view: View, recuo: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("$recuo${view.javaClass.simpleName}: \"${view.text}\"" + (if (view.text.isEmpty() && view.hint != null) " (${view.hint})" else ""))
        // EditText and Button are TextView subclasses, so they print through the line above. A
        // TextView cannot also be a ViewGroup, so no view prints twice.
        if (view is ViewGroup) for (i in 0 until view.childCount) imprimir(view.getChildAt(i), "$recuo  ")
    }
}
