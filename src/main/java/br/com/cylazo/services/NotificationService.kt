/*
 * Posts system notifications on a single channel whose id is "1" and whose name is the app name.
 * create builds a PendingIntent from the caller's intent and creates the channel the first time.
 * It then posts under the given id, so a later call with the same id replaces that notification,
 * and clearNotify removes it. isChannelCreated lives only in memory, so a new process creates the
 * channel again, which Android accepts for an existing channel id.
 */
package br.com.cylazo.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.util.Patterns
import androidx.core.app.NotificationCompat
import br.com.cylazo.R

object NotificationService {
    internal val CHANNEL_ID = "1"
    private var isChannelCreated = false

    /**
     * Below API 26 this does nothing and isChannelCreated stays false, so every create call enters
     * it again at no cost.
     */
    fun createChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.lightColor = context.getColor(R.color.colorPrimary)
            // On the lock screen the notification appears but its content stays hidden.
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(mChannel)

            isChannelCreated = true
        }
    }

    fun create(context: Context, id: Int, intent: Intent, title: String, message: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the request code, so FLAG_CANCEL_CURRENT cancels only the PendingIntent of the
        // notification this one replaces, and earlier notifications keep their extras.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // On API 26 and up, Android does not show a notification whose channel does not exist yet,
        // so this check must run before notify.
        if(!this.isChannelCreated)
            createChannel(context)

        // A message that is only a link is shown without text
        var content = if(message.isValidUrl()) "" else message
        // CHANNEL_ID must be the same id that createChannel registered.
        val notification = NotificationCompat.Builder(context, NotificationService.CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build()
        // Posting an id that is already shown updates that notification rather than adding a
        // second one.
        notificationManager.notify(id, notification)

        println("intent-extra - Firebase Titulo: "+title)
        println("intent-extra - Firebase Mensagem: "+message)
        Log.d("intent-extra-ns", "intent-extra - Firebase Titulo: "+title)
        Log.d("intent-extra-ns", "intent-extra - Firebase Mensagem: "+message)

    }

    fun String.isValidUrl(): Boolean {
        return Patterns.WEB_URL.matcher(this).matches()
    }

    /**
     * The id must be the one passed to create, which for Firebase messages is the stored row id.
     */
    fun clearNotify(context: Context, id: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(id)
    }
}
