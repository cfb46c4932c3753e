/*
 * A lazily created singleton that sends GET requests through a shared Volley queue. Callers get
 * either a parsed JSONObject or the raw response text. Both methods enqueue the request and return
 * at once, and the result arrives later through the caller's success or error callback. Both use
 * the same timeout and retry settings.
 */
package br.com.cylazo.services

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import br.com.cylazo.utils.VolleySingleton
import org.json.JSONObject

class ApiService {

    interface stringCallBack {
        fun success(response: String)
        fun error(error: String)
    }

    interface jsonCallBack {
        fun success(response: JSONObject)
        fun error(error: String)
    }

    companion object {
        /**
         * The Holder object is initialized only on first access, so a single ApiService is created
         * when instance is first read.
         */
        val instance: ApiService by lazy { Holder.service }
    }

    private object Holder { val service = ApiService() }

    fun requestJson(
        context: Context,
        url: String,
        callBack: jsonCallBack
    )   {
        Log.d("IronDebug: " , url)
        // One request queue, with its dispatcher threads, serves every call.
        val queue = VolleySingleton.getInstance(context).requestQueue

        // The null body sends the GET with no JSON payload. The empty anonymous subclass overrides
        // nothing.
        val request = object : JsonObjectRequest(
            Method.GET,
            url,
            null,
            Response.Listener { response ->
                callBack.success(response)
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                // This path always reports the fixed message and discards the Volley error
                // details.
                callBack.error("Falha ao efetuar a requisição")
            }
        ){}

        // With a 30-second timeout, one retry and a backoff multiplier of 1, Volley grows the
        // timeout by 30000 × 1, so the retry waits up to 60 seconds.
        request.retryPolicy = DefaultRetryPolicy(
            30000,
            1,
            1f
        )

        queue.add(request)

    }

    fun requestString(
        context: Context,
        url: String,
        callback: stringCallBack
    ) {
        Log.d("IronDebug: ", url)
        val queue = VolleySingleton.getInstance(context).requestQueue

        val request = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                callback.success(response)
            },
            Response.ErrorListener { error ->
                error.printStackTrace()

                val errorMessage = error.getLocalizedMessage()
                // The localized message may be null, in which case the fixed text is sent instead.
                callback.error(errorMessage ?: "Falha ao efetuar a requisição")

            }
        ) {}

        request.retryPolicy = DefaultRetryPolicy(
            30000,
            1,
            1f
        )

        queue.add(request)
    }
}
