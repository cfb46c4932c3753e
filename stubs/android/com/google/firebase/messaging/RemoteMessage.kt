// Stand-in for Firebase Cloud Messaging's RemoteMessage: the sender, the data payload and the
// time the message was sent (epoch milliseconds).
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>, val sentTime: Long)
