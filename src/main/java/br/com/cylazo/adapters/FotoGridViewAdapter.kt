/*
 * Supplies square image tiles for an AbsListView-based grid, one tile per entry in filePaths.
 * getView reuses or creates a CardView, empties it and sizes it to imageWidth on both sides. It
 * then adds a new ImageView whose picture is loaded by a DownloadImageTask started with that
 * entry's path.
 */
package br.com.cylazo.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import br.com.cylazo.utils.DownloadImageTask

class FotoGridViewAdapter(val activity: Activity, val filePaths: ArrayList<String>, val imageWidth: Int, val captions: ArrayList<String>) : BaseAdapter() {

    override fun getCount(): Int {
        return filePaths.size
    }

    override fun getItem(position: Int): Any {
        return filePaths[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val cardView: CardView = if (convertView == null) {
            CardView(activity)
        } else
            convertView as CardView

        // A recycled card still holds the previous image
        cardView.removeAllViews()

        // Both sides use imageWidth, so a value of 200 gives 200 by 200 pixel tiles.
        val layoutParams = LinearLayout.LayoutParams(imageWidth, imageWidth)
        cardView.layoutParams = layoutParams

        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val gridViewParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        imageView.layoutParams = gridViewParams

        // A new task starts on every call, including for recycled cards, and loads into this new
        // ImageView rather than into the one that was removed.
        DownloadImageTask(imageView).execute(filePaths[position])

        cardView.addView(imageView)

        return cardView
    }
}
