package br.com.cylazo.controllers.MeusTreinos

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import br.com.cylazo.R

/**
 * Activity para ver a mensagem completa
 */
class VerMensagemActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_mensagem)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Both extras are required; without them the screen closes.
        if (intent.hasExtra("mensagem") && intent.hasExtra("titulo")) {
            val extras = intent.extras
            val mensagem: String? = extras?.getString("mensagem")
            supportActionBar?.title = extras?.getString("titulo")
            val webView = findViewById<WebView>(R.id.verMensagemWebView)
            // The message is rendered as HTML, so markup in the text is interpreted rather than
            // shown literally; with a base URL, '%' and '#' in it are taken as plain text.
            webView.loadDataWithBaseURL(
                null,
                mensagem,
                "text/html",
                "UTF-8",
                null
            )
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            android.R.id.home -> {
                // Up simply finishes, returning to the previous screen rather than recreating a
                // parent activity.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
