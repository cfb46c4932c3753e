// Stand-in for Google Maps' SupportMapFragment (it needs Google Play services): a plain area in
// place of the drawn map, holding one GoogleMap that keeps what the screen puts on it.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private val mapa = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(requireContext()).apply { setBackgroundColor(Color.rgb(200, 230, 201)) }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        callback.onMapReady(mapa)
    }
}
