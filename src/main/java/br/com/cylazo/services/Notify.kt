/*
 * Shows a text to the user as a Toast that stays up for LENGTH_LONG.
 */
package br.com.cylazo.services

import android.content.Context
import android.widget.Toast

/** Mensagens curtas ao usuário */
object Notify {

    fun showLong(context: Context, texto: String) {
        Toast.makeText(context, texto, Toast.LENGTH_LONG).show()
    }
}
