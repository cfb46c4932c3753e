// Stand-in for Google Maps (it needs Google Play services): called with the map once it is ready.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
