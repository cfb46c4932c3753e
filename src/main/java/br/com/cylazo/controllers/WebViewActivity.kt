/*
 * Hosts WebViewFragment under the title from the "titulo" extra, handing it the "url" extra
 * through ConstantesService.urlWebviewFragment.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

/**
 * Tela aberta por ConstantesService.showWebView: o título no action bar e a página "url".
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fragment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("titulo")

        // This runs only on the first creation; after a recreation the fragment manager restores
        // the fragment, and the shared url is left as it is.
        if (savedInstanceState == null) {
            // This must be set before WebViewFragment() is constructed, because the fragment
            // copies the field when it is built; a missing extra becomes an empty string.
            ConstantesService.instance.urlWebviewFragment = intent.getStringExtra("url") ?: ""
            supportFragmentManager.beginTransaction().replace(R.id.mainFragmentContainer, WebViewFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
