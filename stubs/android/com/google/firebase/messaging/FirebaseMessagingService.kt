// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service cannot be
// had here): an Android Service that the push service calls with each message and each new token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
