// Stand-in for the Mapbox maps SDK callback (the SDK's map view needs native libraries that cannot load on the JVM).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
