/*
 * Checks the notification list screen and the single-notification screen against the
 * NotificacaoSQLite store, which each test fills directly. The list is read row by row through
 * RecyclerView view holders, which exist only after the activity is visible and the looper has
 * run. The single screen is driven by title, message and id extras. It marks the stored row read,
 * removes its system notification, and deletes the row after a confirmation dialog.
 */
package br.com.cylazo

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.models.Notificacao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NotificacoesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banco = NotificacaoSQLite(app)

    /**
     * Returns the given TextView of the row at posicao; the !! fails the test if that row has not
     * been laid out.
     */
    private fun linha(lista: RecyclerView, posicao: Int, id: Int) =
        lista.findViewHolderForAdapterPosition(posicao)!!.itemView.findViewById<TextView>(id)

    @Test
    fun listaDasNotificacoesAbreCadaUma() {
        // The trailing true makes this row read, as the Lido label checked below confirms.
        banco.add(Notificacao(0, "Treino de sábado no parque", "Encontro às 7h", "10/01/2025", true))
        banco.add(Notificacao(0, "Prova", "www.exemplo.com/prova", "11/01/2025"))

        // visible() and the idle are needed for the RecyclerView to lay out its rows; otherwise
        // findViewHolderForAdapterPosition returns null.
        val tela = Robolectric.buildActivity(NotificacoesActivity::class.java).setup().visible().get()
        Ambiente.idle()
        val lista = tela.findViewById<RecyclerView>(R.id.listNotificacoes)
        assertEquals(2, lista.adapter!!.itemCount)

        // a mais nova primeiro, não lida, só com o link: mensagem vazia
        assertEquals("Prova", linha(lista, 0, R.id.push_title).text.toString())
        assertEquals("", linha(lista, 0, R.id.push_message).text.toString())
        assertEquals("", linha(lista, 0, R.id.push_lido).text.toString())
        // An unread row has a bold title.
        assertEquals(Typeface.BOLD, linha(lista, 0, R.id.push_title).typeface.style)
        // título longo cortado, lida
        assertEquals("Treino de sábado no ...", linha(lista, 1, R.id.push_title).text.toString())
        assertEquals("Lido", linha(lista, 1, R.id.push_lido).text.toString())
        assertEquals("10/01/2025", linha(lista, 1, R.id.push_data).text.toString())

        // Tapping a row whose message is a link opens WebViewActivity with http prepended to the
        // link. A row with a plain message opens VerNotificaoActivity instead.
        lista.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var aberta = shadowOf(tela).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, aberta.component!!.className)
        assertEquals("http://www.exemplo.com/prova", aberta.getStringExtra("url"))

        lista.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        aberta = shadowOf(tela).nextStartedActivity
        assertEquals(VerNotificaoActivity::class.java.name, aberta.component!!.className)
        assertEquals("Encontro às 7h", aberta.getStringExtra("message"))
    }

    @Test
    fun notificacaoAbertaFicaLidaEPodeSerExcluida() {
        // add returns the new row id, which is also used as the system notification id so the
        // screen can remove the right one.
        val id = banco.add(Notificacao(0, "Treino", "Amanhã às 7h")).toInt()
        val gerente = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        br.com.cylazo.services.NotificationService.create(app, id, Intent(), "Treino", "Amanhã às 7h")
        // Exactly one posted notification must exist before the screen opens, so the null check
        // below proves the screen removed it.
        assertEquals(1, shadowOf(gerente).size())

        // o id chega como texto quando vem do push, pelo splash
        val intent = Intent().putExtra("title", "Treino").putExtra("message", "Amanhã às 7h").putExtra("id", id.toString())
        val tela = Robolectric.buildActivity(VerNotificaoActivity::class.java, intent).setup().get()
        assertEquals("Treino", tela.supportActionBar!!.title)
        assertEquals("Amanhã às 7h", tela.findViewById<TextView>(R.id.verNotificacaoMessage).text.toString())
        // Opening the screen marks the stored row read and removes the notification with the same
        // id.
        assertEquals(true, banco.list()[0].lido)
        assertEquals(null, shadowOf(gerente).getNotification(id))

        tela.onOptionsItemSelected(RoboMenuItem(R.id.deletarNotificacao))
        val confirmacao = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button leaves the row in place; only the positive button deletes it and
        // finishes the screen.
        confirmacao.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        Ambiente.idle()
        assertEquals(1, banco.list().size)

        tela.onOptionsItemSelected(RoboMenuItem(R.id.deletarNotificacao))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Ambiente.idle()
        assertEquals(0, banco.list().size)
        assertTrue(tela.isFinishing)
    }

    @Test
    fun notificacaoSemIdEGuardadaComoLida() {
        val intent = Intent().putExtra("title", "Aviso").putExtra("message", "Sem id")
        // girar a tela não a guarda outra vez
        Robolectric.buildActivity(VerNotificaoActivity::class.java, intent).setup().recreate()
        // single() fails if recreate stored a second copy.
        val guardada = banco.list().single()
        assertEquals("Aviso", guardada.titulo)
        assertEquals(true, guardada.lido)
        // Without an id extra the screen stores the notification itself, already read and dated
        // today.
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()), guardada.data)

        // A title with no message makes the screen finish at once.
        val semMensagem = Robolectric.buildActivity(VerNotificaoActivity::class.java, Intent().putExtra("title", "Aviso")).setup().get()
        assertTrue(semMensagem.isFinishing)
    }
}
