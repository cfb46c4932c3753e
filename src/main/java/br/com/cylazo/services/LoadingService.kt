/*
 * Keeps one app-wide loading dialog: show builds a fresh dialog with the given text and cancel
 * setting, and dismiss closes it and drops the reference. Both calls act on the single held
 * dialog, so each show should be paired with a dismiss.
 */
package br.com.cylazo.services

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.widget.TextView
import br.com.cylazo.R

class LoadingService {

    private object Holder { val INSTANCE = LoadingService() }
    companion object {
        val instance: LoadingService by lazy { Holder.INSTANCE }
    }

    private var dialog: Dialog? = null
    fun show(context: Context, text: String = "Carregando", cancelable: Boolean = false){

        // Each call replaces the held dialog, so one that an earlier call left up on this same
        // screen is closed first.
        if ((dialog?.context as? ContextWrapper)?.baseContext == context) dialog?.dismiss()
        dialog = Dialog(context)
        dialog?.setCancelable(cancelable)
        dialog?.setContentView(R.layout.dialog_loading)
        dialog?.let {
            val txtLoading: TextView? = it.findViewById(R.id.dialog_loading_text)
            txtLoading?.text = text
        }

        // The dialog is built and held even when this check fails, so a later dismiss still clears
        // it.
        if(context is Activity && !context.isFinishing)
            dialog?.show()

    }

    fun dismiss(){
        dialog?.dismiss()
        dialog = null
    }
}
