package br.com.cylazo.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import br.com.cylazo.services.ConstantesService

/**
 * Página web dentro do app. O endereço é o de ConstantesService.urlWebviewFragment no momento em
 * que o fragment é criado, por isso quem o abre define o endereço logo antes.
 */
class WebViewFragment : Fragment() {

    private val url = ConstantesService.instance.urlWebviewFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links continuam dentro do app
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        return webView
    }
}
