// Stand-in for the Mapbox camera update factory, part of the maps SDK that needs native libraries that cannot load on the JVM.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }

    /**
     * Keeps the current zoom.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return mapboxMap -> new CameraPosition(latLng, mapboxMap.getCameraPosition().zoom);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return mapboxMap -> new CameraPosition(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        return mapboxMap -> mapboxMap.getCameraForLatLngBounds(bounds, new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom});
    }
}
