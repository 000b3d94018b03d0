// Stand-in for the Mapbox marker options (the maps SDK needs native libraries that cannot load on the JVM).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {

    private LatLng position;
    private Icon icon;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions setTitle(String title) {
        return title(title);
    }

    public MarkerOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public Marker getMarker() {
        return new Marker(position, icon, title, snippet);
    }
}
