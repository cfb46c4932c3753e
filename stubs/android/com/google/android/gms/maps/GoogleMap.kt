// Stand-in for Google Maps' GoogleMap (it needs Google Play services): it draws nothing and keeps
// the markers and the camera it is given, so that they can be read back.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {

    val markers = ArrayList<Marker>()

    var cameraPosition = CameraPosition(com.google.android.gms.maps.model.LatLng(0.0, 0.0), 0f)
        private set

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position, options.title, options.snippet)
        markers.add(marker)
        return marker
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.posicao
    }

    fun clear() {
        markers.clear()
    }
}
