/*
 * Plots every training place held by LocaisTreinoService as a map marker. The markers are redrawn
 * whenever the service broadcasts FILTER_BROADCAST and whenever the screen resumes. The map
 * arrives asynchronously from the child SupportMapFragment, and setMarcadores does nothing until
 * onMapReady stores it, so onMapReady also draws once itself. The receiver is created on the first
 * onResume and unregistered in onDestroy.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.R
import br.com.cylazo.services.LocaisTreinoService
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Todos os locais de treino no mapa, refeito a cada broadcast do LocaisTreinoService e ao voltar
 * para a tela, como a lista do ListaLocaisFragment.
 */
class LocaisProximosFragment : Fragment(), OnMapReadyCallback {
    private var mapa: GoogleMap? = null
    /**
     * Created once, on the first onResume, and reused afterwards, so onDestroy unregisters the
     * same object that was registered.
     */
    private var mapaReceiver: BroadcastReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_locais_proximos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.locaisProximosMapa) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mapa = googleMap
        setMarcadores()
    }

    override fun onResume() {
        super.onResume()

        if (mapaReceiver == null) {
            mapaReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    setMarcadores()
                }
            }
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mapaReceiver!!,
                IntentFilter(LocaisTreinoService.FILTER_BROADCAST)
        )

        setMarcadores()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mapaReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapaReceiver!!)
        }
    }

    private fun setMarcadores() {
        // Returns while onMapReady hasn't stored the map yet; the local copy lets the rest of the
        // method use a non-null value.
        val mapa = mapa ?: return
        // Clearing first makes each redraw replace the markers instead of stacking another copy of
        // them on every broadcast.
        mapa.clear()
        for (local in LocaisTreinoService.instance.locaisTreinoRows) {
            val posicao = LatLng(local.lat.toDouble(), local.lng.toDouble())
            mapa.addMarker(MarkerOptions().position(posicao).title(local.titulo).snippet(local.descricao))
        }
        // A câmera fica no primeiro local
        LocaisTreinoService.instance.locaisTreinoRows.firstOrNull()?.let {
            // With an empty list, firstOrNull gives null and the camera stays where it was; zoom
            // 12 frames a wide area around the first place.
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.lat.toDouble(), it.lng.toDouble()), 12f))
        }
    }
}
