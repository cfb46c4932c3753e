/*
 * Lists the training locations held by the LocaisTreinoService singleton in a RecyclerView and
 * opens VerTreinoMapsActivity for the tapped one. While the fragment is resumed, a local broadcast
 * receiver listens on the service's FILTER_BROADCAST and rebuilds the list on each broadcast. The
 * receiver is registered in onResume and removed in onPause. onResume also fills the list at once
 * when rows are already loaded, so data that arrived before registration is still shown.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.cylazo.R
import br.com.cylazo.adapters.LocalTreinoAdapter
import br.com.cylazo.models.LocalTreino
import br.com.cylazo.services.LocaisTreinoService

class ListaLocaisFragment : Fragment() {
    /**
     * This is null until the first onResume, and onDestroy checks that before unregistering.
     */
    private var listReceiver: BroadcastReceiver? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lista_locais, container, false)
    }

    override fun onResume() {
        super.onResume()

        Log.d("log-locais:", "2")

        // The receiver is created only once and the same instance is reused on later resumes, so
        // the unregister calls in onPause and onDestroy remove the object that was registered.
        if (listReceiver == null) {
            Log.d("log-locais:", "3")
            listReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    setList()
                    Log.d("log-locais:", "4")
                }
            }
        }

        LocalBroadcastManager.getInstance(context !!).registerReceiver(
                listReceiver !!,
                IntentFilter(LocaisTreinoService.FILTER_BROADCAST)
        )

        Log.d("log-locais:", "5")

        // Local broadcasts are not sticky, so a broadcast sent before registration never reaches
        // the receiver; this covers rows that were already loaded. With no rows, the RecyclerView
        // has no adapter until a broadcast arrives.
        if(LocaisTreinoService.instance.locaisTreinoRows.size > 0) {
            setList()
            Log.d("log-locais:", "6")
        }
    }

    override fun onPause() {
        super.onPause()
        // Registered again on the next resume.
        LocalBroadcastManager.getInstance(context !!).unregisterReceiver(listReceiver !!)
    }

    override fun onDestroy() {
        Log.d("log-locais:", "7")

        super.onDestroy()

        // Runs only if onResume created a receiver; removing one that onPause already removed does
        // nothing.
        if (listReceiver != null) {
            LocalBroadcastManager.getInstance(context !!).unregisterReceiver(listReceiver !!)

            Log.d("log-locais:", "8")
        }
    }

    /**
     * Each call builds a new listener, layout manager and adapter over the current
     * locaisTreinoRows instead of notifying an existing adapter. It calls requireView, which
     * throws if the fragment's view is gone.
     */
    private fun setList() {
        Log.d("log-locais:", "9")
        val onItemClickListener: LocalTreinoAdapter.OnItemClickListener = (object : LocalTreinoAdapter.OnItemClickListener {
            override fun onItemClick(local: LocalTreino) {
                Log.d("log-locais:", "10")
                val intent = Intent(context, VerTreinoMapsActivity::class.java)
                // CLEAR_TOP brings an existing VerTreinoMapsActivity in the task back to the front
                // by removing the activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("titulo", local.titulo)
                intent.putExtra("descricao", local.descricao)
                intent.putExtra("lat", local.lat)
                intent.putExtra("lng", local.lng)
                startActivity(intent)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.listLocaisTreino).apply {
            // This tells RecyclerView that content changes do not alter its own size, which lets
            // it skip some layout passes.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ListaLocaisFragment.context)
            adapter = LocalTreinoAdapter(LocaisTreinoService.instance.locaisTreinoRows, onItemClickListener)
        }
    }
}
