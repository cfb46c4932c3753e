/*
 * Holds one Volley request queue and one image loader, shared by every caller in the process.
 * getInstance creates them on its first call and returns the same object afterward. The image
 * loader keeps decoded bitmaps in memory, keyed by URL.
 */
package br.com.cylazo.utils

import android.content.Context
import android.graphics.Bitmap

import androidx.collection.LruCache

import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley

class VolleySingleton private constructor(context: Context) {

    val requestQueue: com.android.volley.RequestQueue
    val imageLoader: ImageLoader

    init {
        requestQueue = Volley.newRequestQueue(context)

        imageLoader = ImageLoader(requestQueue,
                object : ImageLoader.ImageCache {
                    // Default sizing counts entries, not bytes, so at most ten bitmaps stay cached
                    // and the least recently used one is evicted first.
                    private val mCache = LruCache<String, Bitmap>(10)

                    override fun putBitmap(url: String, bitmap: Bitmap) {
                        mCache.put(url, bitmap)
                    }

                    override fun getBitmap(url: String): Bitmap? {
                        return mCache.get(url)
                    }
                })
    }

    companion object {
        private var mInstance: VolleySingleton? = null

        /**
         * Only the context from the first call builds the queue; later contexts are ignored.
         */
        fun getInstance(context: Context): VolleySingleton {
            // If Instance is null then initialize new Instance
            if (mInstance == null) {
                mInstance = VolleySingleton(context)
            }
            // Return new Instance or previous Instance
            return mInstance!!
        }
    }
}
