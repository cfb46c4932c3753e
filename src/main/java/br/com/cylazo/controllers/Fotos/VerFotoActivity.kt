/*
 * Shows one photo full screen: an ImageView built in code, with black behind the picture, is
 * filled by a DownloadImageTask from the "url" extra. The action bar's up arrow closes the screen.
 */
package br.com.cylazo.controllers.Fotos

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.utils.DownloadImageTask

/**
 * A foto tocada na grade, em tela cheia, baixada como a grade baixa as suas.
 */
class VerFotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imagem = ImageView(this)
        imagem.setBackgroundColor(Color.BLACK)
        // FIT_CENTER keeps the whole picture visible at its own proportions, and black shows
        // wherever it doesn't fill the screen.
        imagem.scaleType = ImageView.ScaleType.FIT_CENTER
        setContentView(imagem)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        DownloadImageTask(imagem).execute(intent.getStringExtra("url"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
