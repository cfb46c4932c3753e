/*
 * Receives Firebase data messages, stores each one as a Notificacao row through NotificacaoSQLite,
 * and then posts a system notification through NotificationService that opens SplashActivity when
 * tapped. The database id is read back before the intent is built, so the same number becomes the
 * intent's "id" extra, the notification id and the PendingIntent request code. When the push token
 * changes and a user is logged in, the token is set on the stored user and sent through the login
 * URL. Fields of an "ok" reply are then copied back into ConstantesService.
 */
package br.com.cylazo.services

import android.content.Intent
import android.util.Log
import android.util.Patterns
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import controllers.SplashActivity
import org.json.JSONObject
import java.util.Calendar

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Only the data payload is read, so a message's notification title or body is ignored here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        println("intent-extra - onMessageReceived")

        Log.d("intent-extra", "onMessageReceived")
        Log.d("From: ", remoteMessage.from)

        showNotification(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        // A missing key falls back to a default, so every later step receives a non-null string.
        val link = remoteMessage.data["link"] ?: ""
        val titulo = remoteMessage.data["title"] ?: "Título"
        var mensagem = remoteMessage.data["body"] ?: "Mensagem da Assessoria"

        Log.d("intent-extra-fcm3", "intent-extra - Firebase Titulo: "+titulo)
        Log.d("intent-extra-fcm3", "intent-extra - Firebase Mensagem: "+mensagem)
        Log.d("intent-extra-fcm3", "intent-extra - Firebase link: "+link)

        val cal = Calendar.getInstance()
        // sentTime is in epoch milliseconds, so the Calendar carries the sending moment, and the
        // stored date is formatted as dd/MM/yyyy from it.
        cal.timeInMillis = remoteMessage.sentTime
        val dateFormat = DateFormatHelper()
        dateFormat.setDate(cal.time)

        val notificacaoSQLite = NotificacaoSQLite(this)

        // When a valid link is sent, it replaces the message body
        if (link.isValidUrl()) {
            mensagem = if (!link.startsWith("http")) "http://$link" else link
        }

        val notificacao = Notificacao(0, titulo, mensagem, dateFormat.getFromFormat("dd/MM/yyyy"), false)
        // The row is inserted with id 0 first, and the id returned by add replaces it. That keeps
        // the stored row and the notification under one number.
        val id = notificacaoSQLite.add(notificacao)
        notificacao.id =  id.toInt()

        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra("title", notificacao.titulo)
        intent.putExtra("message", notificacao.mensagem)
        intent.putExtra("id", notificacao.id)
        if (link.isValidUrl()) {
            intent.putExtra("link", link)
        }

        // This broadcast has no extras, so receivers learn only that a new notification arrived
        // and must read the details elsewhere.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("TO_PUSH_NOTIFICATION"));

        NotificationService.create(this, notificacao.id, intent, notificacao.titulo, notificacao.mensagem)
    }

    /**
     * Uses matches(), so the whole string must be a web URL; text that only contains a link does
     * not count.
     */
    fun String.isValidUrl(): Boolean {
        return Patterns.WEB_URL.matcher(this).matches();
    }

    override fun onNewToken(token: String) {
        println("TOKEN FCM: $token")
        sendToken(token)
    }

    private fun sendToken(token: String) {
        // Without a logged-in user the token is not sent anywhere.
        if(ConstantesService.getInstance().isLogged()) {
            val usuario = ConstantesService.getInstance().getUsuario()
            usuario.token_push = token
            val url = ConstantesService.getInstance().getLoginUrl(usuario)
            ApiService.instance.requestJson(this, url,
                    object : ApiService.jsonCallBack {
                        override fun success(response: JSONObject) {
                            // The status is compared ignoring case. On "ok", getInt and getString
                            // throw a JSONException if any of the listed keys is missing.
                            if(response.getString("status").equals("ok", true)) {
                                usuario.id = response.getInt("id").toString()
                                usuario.nome = response.getString("nome")
                                usuario.emp = response.getString("emp")
                                usuario.key = response.getString("key")
                                usuario.logo = response.getString("logo_emp")
                                ConstantesService.getInstance().setUsuario(usuario)
                            }
                        }
                        override fun error(error: String) {
                        }
                    }
            )
        }
    }
}
