// Stand-in for the Mapbox map's gesture settings (the SDK's map needs native libraries that cannot load on the JVM).
// It only keeps whether the user may pan the map.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean scrollGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
