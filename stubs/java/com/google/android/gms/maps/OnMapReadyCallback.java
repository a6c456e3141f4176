// Stand-in for the Google Maps Android API (play-services-maps), which no served registry has:
// told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
