/*
 * Fetches avisos from the server and shows them as a list that can be tapped, or shows an info
 * message when there are none. On each resume it shows the loading indicator and requests JSON
 * from avisoAtletaUrl. Both callbacks dismiss the indicator; success hands the reply to setList,
 * and error shows the text as a long notification. setList builds Aviso items and an AvisoAdapter,
 * and a tap on an item opens VerMensagemActivity with that item's title and message.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.adapters.AvisoAdapter
import br.com.cylazo.models.Aviso
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.Notify

import org.json.JSONObject

/**
 * Fragment que controla as mensagens da assessoria
 */
class MensagensFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mensagens, container, false)
    }

    /**
     * This runs on every resume, including the return from VerMensagemActivity, so the list is
     * fetched again each time the screen comes back; context!! throws if the fragment is not
     * attached.
     */
    override fun onResume() {
        super.onResume()
        LoadingService.instance.show(context!!)
        val avisosUrl = ConstantesService.getInstance().avisoAtletaUrl
        val callBack = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                LoadingService.instance.dismiss()
                setList(response)
            }

            override fun error(error: String) {
                LoadingService.instance.dismiss()
                // The screen may be gone by the time the reply arrives.
                context?.let { Notify.showLong(it, error) }
            }
        }
        ApiService.instance.requestJson(context!!, avisosUrl, callBack)
    }

    private fun setList(response: JSONObject) {
        // An empty "avisos" array falls to the else branch, which hides the list and shows
        // mensagensInfo instead; a missing "avisos" key throws from getJSONArray. With the view
        // gone, as when the reply comes after the screen closed, nothing is done.
        if (response.getJSONArray("avisos").length() > 0 && view?.findViewById<RecyclerView>(R.id.mensagensList) != null) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.mensagensList)
            recyclerView.visibility = View.VISIBLE
            val msgDisable = requireView().findViewById<TextView>(R.id.mensagensInfo)
            msgDisable.visibility = View.GONE

            val avisosJson = response.getJSONArray("avisos")
            val avisos = ArrayList<Aviso>()
            for (i in 0 until avisosJson.length()) {
                // Each array element must be an object holding an "aviso" object with the string
                // fields ds_tit_aviso and ds_aviso. A missing key makes getJSONObject or getString
                // throw a JSONException, which stops the loop before any adapter is set.
                val jsonMsg = avisosJson.getJSONObject(i).getJSONObject("aviso")
                val aviso = Aviso()
                aviso.titulo = jsonMsg.getString("ds_tit_aviso")
                aviso.mensagem = jsonMsg.getString("ds_aviso")
                avisos.add(aviso)
            }

            val click = object: AvisoAdapter.OnItemClickListener {
                override fun onItemClick(aviso: Aviso) {
                    if (avisosJson.length() > 0) {
                        val intent = Intent(context, VerMensagemActivity::class.java)
                        // VerMensagemActivity closes itself unless both the titulo and mensagem
                        // extras are present. CLEAR_TOP removes any activities above an existing
                        // instance of it in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("titulo", aviso.titulo)
                        intent.putExtra("mensagem", aviso.mensagem)
                        startActivity(intent)
                    }
                }
            }
            // A new layout manager and adapter are attached on every successful reply, so each
            // refresh replaces the previous list. Fixed size tells RecyclerView that changes to
            // the adapter's contents don't resize the view itself.
            recyclerView.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            val adapter = AvisoAdapter(avisos, click)
            recyclerView.adapter = adapter
        } else if (view?.findViewById<RecyclerView>(R.id.mensagensList) != null) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.mensagensList)
            recyclerView.visibility = View.GONE

            val msgDisable = requireView().findViewById<TextView>(R.id.mensagensInfo)
            msgDisable.visibility = View.VISIBLE
        }
    }
}
