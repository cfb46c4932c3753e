/*
 * Shows a three-column grid of images whose strings arrive in the launching Intent, with optional
 * captions, and opens one image in VerFotoActivity when it is tapped. onCreate inflates the layout
 * and sizes the grid through initGridLayout, which measures the screen with getScreenWidth. It
 * then hands the lists and the computed column width to FotoGridViewAdapter.
 */
package br.com.cylazo.controllers.Fotos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.R
import br.com.cylazo.adapters.FotoGridViewAdapter
import kotlinx.android.synthetic.main.activity_fotos_grid_view.*

class FotosGridViewActivity : AppCompatActivity() {
    var imagens: ArrayList<String> = ArrayList<String>()
    var captions: ArrayList<String> = ArrayList<String>()
    // Pixel width of one grid column. It stays zero until initGridLayout runs, and it is passed to
    // the adapter so the cells match the grid.
    var columnWidth: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fotos_grid_view)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // This must come after setContentView, because it touches fotosGridView, and before the
        // adapter is built, because the adapter needs columnWidth.
        initGridLayout()

        if(intent.hasExtra("fotos")) {
            imagens = intent?.extras?.getStringArrayList("fotos")!!
            if(intent.hasExtra("captions")) captions = ArrayList(intent?.extras?.getStringArray("captions")!!.toList())
        }
        else finish()

        val adapter = FotoGridViewAdapter(this, imagens, columnWidth, captions)

        fotosGridView.adapter = adapter
        // The click position i indexes imagens directly, so this relies on the adapter keeping the
        // order of imagens.
        fotosGridView.setOnItemClickListener { _: AdapterView<*>, _: View, i: Int, _: Long ->
            val imagem = imagens[i]

            val verFoto = Intent(this, VerFotoActivity::class.java)
            verFoto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            verFoto.putExtra("url", imagem)
            startActivity(verFoto)
        }
    }

    private fun initGridLayout() {
        val r = resources
        // Converts 8 dp to pixels for the current density. At density 3 the padding is 24 px, so a
        // 1080 px wide screen gives columns of (1080 - 96) / 3 = 328 px.
        val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f,
                r.displayMetrics
        )

        // Three columns separated and surrounded by four paddings
        columnWidth = ((getScreenWidth() - 4 * padding) / 3).toInt()

        fotosGridView.numColumns = 3
        fotosGridView.columnWidth = columnWidth
        // NO_STRETCH keeps every column at exactly columnWidth instead of spreading leftover space
        // across the columns.
        fotosGridView.stretchMode = GridView.NO_STRETCH
        fotosGridView.horizontalSpacing = padding.toInt()
        fotosGridView.verticalSpacing = padding.toInt()
    }

    fun getScreenWidth(): Int {
        val wm = baseContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)

        return metrics.widthPixels
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
