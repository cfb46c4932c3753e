/*
 * Downloads one image on a background thread from the first URL passed to execute, decodes it to a
 * Bitmap, and sets it on the given ImageView back on the UI thread.
 */
package br.com.cylazo.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import java.net.URL

class DownloadImageTask(bmImage: ImageView) : AsyncTask<String, Void, Bitmap>() {
    internal var bmImage: ImageView = bmImage

    override fun doInBackground(vararg urls: String): Bitmap? {
        val urldisplay = urls[0]
        var bitmap: Bitmap? = null
        try {
            // use closes the stream even if decoding throws. Any failure is printed and leaves
            // bitmap null.
            URL(urldisplay).openStream().use { `in` ->
                bitmap = BitmapFactory.decodeStream(`in`)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        // A null result leaves the ImageView showing whatever it already had.
        if(result != null) {
            bmImage.setImageBitmap(result)
        }
    }
}
