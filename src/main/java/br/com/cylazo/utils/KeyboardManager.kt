package br.com.cylazo.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Esconde o teclado depois de um cálculo e o mostra no campo de uma validação que falhou */
object KeyboardManager {

    fun hide(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun show(context: Context, view: View) {
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
