/*
 * Shows one training place from its intent extras. "titulo" becomes the action bar title and the
 * marker title, "descricao" fills the text below the map and the marker snippet, and "lat"/"lng"
 * place the marker. The map comes asynchronously, so the marker and camera are set in onMapReady,
 * and the up arrow finishes the screen.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Um local de treino no mapa: o marcador com o título do local e, abaixo do mapa, seus horários.
 */
class VerTreinoMapsActivity : AppCompatActivity(), OnMapReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_treino_maps)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("titulo")

        findViewById<TextView>(R.id.verTreinoDescricao).text = intent.getStringExtra("descricao")

        (supportFragmentManager.findFragmentById(R.id.verTreinoMapa) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val local = LatLng(intent.getStringExtra("lat")!!.toDouble(), intent.getStringExtra("lng")!!.toDouble())
        googleMap.addMarker(MarkerOptions().position(local).title(intent.getStringExtra("titulo")).snippet(intent.getStringExtra("descricao")))
        // Zoom 15 is closer than the 12 used for the map of all places, framing the streets around
        // this single marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(local, 15f))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
