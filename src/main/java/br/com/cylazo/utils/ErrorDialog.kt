/*
 * Turns a Volley error into text and shows it in a "Erro" alert. setBuilder must be called before
 * show, because without a context nothing is displayed.
 */
package br.com.cylazo.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.android.volley.VolleyError

class ErrorDialog(private val volleyError: VolleyError) {

    private var context: Context? = null

    private fun getMessage(): String {
        return when {
            // When the server answered, the text comes from its HTTP status. When no response
            // arrived, the error's own toString is shown.
            volleyError.networkResponse != null -> getErrorCod(volleyError.networkResponse.statusCode)
            else -> volleyError.toString()
        }
    }

    fun setBuilder(context: Context) {
        this.context = context
    }

    fun show() {
        val message = getMessage()

        // The dialog needs an Activity. Any other Context, or none at all, makes show do nothing.
        if(context != null && context is Activity) {
            // Showing a dialog on a finishing Activity can fail, so the dialog is skipped in that
            // case.
            if (!(context as Activity).isFinishing) {
                AlertDialog.Builder(context!!)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Erro")
                        .setMessage(message)
                        .setPositiveButton("Fechar", null)
                        .show()
            }
        }
    }

    /**
     * Maps common HTTP status codes to fixed texts. For example, 404 gives the "Not Found"
     * sentence, and 418 falls through to "Code: 418 - Contact the Admin for more information."
     */
    private fun getErrorCod(statusCode: Int): String {
        return when (statusCode) {
            400 -> "400 - Bad Request: This response means that server could not understand the request due to invalid syntax."
            401 -> "401 - Unauthorized"
            403 -> "403 - Forbidden: The client does not have access rights to the content."
            404 -> "404 - Not Found: The server can not find requested resource."
            405 -> "405 - Method Not Allowed: The request method is known by the server but has been disabled and cannot be used"
            406 -> "406 - Not Acceptable"
            408 -> "408 - Request Timeout"
            422 -> "422 - Unprocessable Entity"
            429 -> "429 - Too Many Requests"
            500 -> "500 - Internal Server Error"
            502 -> "502 - Bad Gateway"
            else -> "Code: " + statusCode + " - Contact the Admin for more information."
        }
    }
}
