// Stand-in for Google Places' Place (not served: a Google service): the picked place's address and
// coordinates, the members the app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}
