// Stand-in for the Google Maps Android API (play-services-maps), which no served registry has:
// a marker's image; the stand-in's map draws every marker as the same dot.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
