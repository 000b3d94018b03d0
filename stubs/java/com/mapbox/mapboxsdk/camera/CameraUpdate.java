// Stand-in for the Mapbox camera update, part of the maps SDK that needs native libraries that cannot load on the JVM.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
