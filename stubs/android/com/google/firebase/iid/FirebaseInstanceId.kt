// Stand-in for Firebase Instance ID (the push service cannot be had here): only what the app calls.
// The token is a value made once for this install (this process).
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val instancia = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instancia
    }
}
