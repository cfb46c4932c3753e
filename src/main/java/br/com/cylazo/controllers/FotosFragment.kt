/*
 * Lists events fetched from the server and, when one is tapped, fetches that event's photos and
 * opens them in a grid. Each resume calls request, which rebuilds eventos from the "eventos" reply
 * and hands it to setList. setList either binds the list to a FotoEventoAdapter or shows the info
 * text when there is nothing to list. A row click runs requestFotos, whose successful reply goes
 * to openGridView, which passes the image names to FotosGridViewActivity.
 */
package br.com.cylazo.controllers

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
import br.com.cylazo.adapters.FotoEventoAdapter
import br.com.cylazo.controllers.Fotos.FotosGridViewActivity
import br.com.cylazo.models.Evento
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.Notify
import org.json.JSONArray
import org.json.JSONObject

class FotosFragment : Fragment(){
    /**
     * Filled only by request's success callback and handed by reference to the adapter built in
     * setList.
     */
    private var eventos: ArrayList<Evento> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.content_fotos, container, false)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including on return from the grid activity, so the list is
        // refetched each time.
        request()
    }

    private fun setList(){
        // The reply may arrive after the screen is gone.
        if (view == null) return
        // With at least one event, the info text is hidden and the list is bound; with none,
        // control falls through and the info text is shown.
        if(eventos.size > 0) {
            val info = requireView().findViewById<TextView>(R.id.fotosInfo)
            info.visibility = View.GONE
            // A tapped row starts the photo request for that event only.
            val callback: FotoEventoAdapter.OnItemClickListener = object : FotoEventoAdapter.OnItemClickListener {
                override fun onItemClick(evento: Evento) {
                    requestFotos(evento)
                }
            }
            requireView().findViewById<RecyclerView>(R.id.fotosList).setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.fotosList).layoutManager = layoutManager
            // A new adapter is built on every call, over the current contents of eventos.
            val adapter = FotoEventoAdapter(eventos, callback)
            requireView().findViewById<RecyclerView>(R.id.fotosList).adapter = adapter
            return
        }

        // Reached only when eventos is empty, for example after a reply whose "eventos" array has
        // length 0.
        val info = requireView().findViewById<TextView>(R.id.fotosInfo)
        info.visibility = View.VISIBLE
    }

    private fun request(){
        val eventosUrl: String = ConstantesService.getInstance().eventosUrl
        val callback: ApiService.jsonCallBack = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                // The indicator is dismissed before parsing, so it is gone even if a missing key
                // makes org.json throw below.
                LoadingService.instance.dismiss()
                // Clearing first keeps a second reply, from a later resume, from appending
                // duplicate rows.
                eventos.clear()
                val jsonArray = response.getJSONArray("eventos")
                if (jsonArray.length() > 0) {
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        // Each array element wraps its fields in an inner "evento" object, so one
                        // reply of three elements yields three Evento rows, in array order.
                        val json = jsonArray.getJSONObject(i).getJSONObject("evento")
                        val evento = Evento()
                        evento.nome = json.getString("evento")
                        evento.descricao = json.getString("ds_evento")
                        // This code is what requestFotos later passes to getEventoFotosUrl.
                        evento.codigo = json.getString("cd_evento")
                        evento.data = json.getString("dt_evento")
                        eventos.add(evento)
                    }
                }
                setList()
            }

            override fun error(error: String) {
                // On failure eventos and the shown list stay as they were; only the indicator is
                // dismissed.
                LoadingService.instance.dismiss()
            }
        }
        LoadingService.instance.show(context!!)
        ApiService.instance.requestJson(context!!, eventosUrl, callback)
    }

    private fun requestFotos(evento: Evento) {
        val fotosUrl: String = ConstantesService.getInstance().getEventoFotosUrl(evento.codigo)
        val callback: ApiService.jsonCallBack = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                LoadingService.instance.dismiss()
                // A null context means the fragment has detached while loading, so no activity is
                // started from it.
                if (context == null) return
                openGridView(response)
            }

            override fun error(error: String) {
                LoadingService.instance.dismiss()
                if (context == null) return
                Notify.showLong(context!!, error)
            }
        }
        LoadingService.instance.show(context!!)
        ApiService.instance.requestJson(context!!, fotosUrl, callback)
    }

    private fun openGridView(response: JSONObject){
        val intent = Intent(context, FotosGridViewActivity::class.java)
        // With FLAG_ACTIVITY_CLEAR_TOP, a FotosGridViewActivity already in the task is brought
        // forward and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val jsonArray = response.getJSONArray("fotos")
        val imagens = ArrayList<String>()
        val videos = ArrayList<String>()
        val tamanho = jsonArray.length()
        for (i in 0 until tamanho) {
            // Each element's inner "foto" object gives one "ds_img" string, so the list keeps the
            // server's order and count.
            val json = jsonArray.getJSONObject(i).getJSONObject("foto")
            imagens.add(json.getString("ds_img"))
        }
        // The image list travels under the key "fotos", which the receiving activity has to read
        // by that same name.
        intent.putStringArrayListExtra("fotos", imagens)
        startActivity(intent)
    }
}
