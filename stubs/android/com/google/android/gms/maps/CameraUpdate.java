// Stand-in for Google Maps SDK's CameraUpdate: computes the camera position a move ends at,
// from the map's current camera, size and padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    final Function<GoogleMap, CameraPosition> target;

    CameraUpdate(Function<GoogleMap, CameraPosition> target) {
        this.target = target;
    }
}
