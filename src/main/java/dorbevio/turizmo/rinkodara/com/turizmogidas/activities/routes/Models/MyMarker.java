/*
 * Pairs a POI id with its Mapbox marker and the icon set used to draw it, so the marker's look can
 * be switched between states.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import android.util.Log;

import com.mapbox.mapboxsdk.annotations.Marker;

import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

public class MyMarker {
    private static final String TAG = MyMarker.class.getSimpleName();
    private Marker mbMarker;
    private IconManager.MyIcon myIcon;
    private int poiId;

    public MyMarker(int poiId, Marker mbMarker, IconManager.MyIcon myIcon) {
        this.poiId = poiId;
        this.mbMarker = mbMarker;
        this.myIcon = myIcon;
    }

    public Marker getMbMarker() {
        return this.mbMarker;
    }

    public int getPoiId() {
        return this.poiId;
    }

    public IconManager.MyIcon getMyIcon() {
        return this.myIcon;
    }

    public void setIconState(int iconState) {
        Log.d(TAG, "setIconState()");
        // Does nothing when either the icon set or the Mapbox marker is missing; otherwise the
        // state chooses which icon variant the marker shows.
        if (myIcon == null || mbMarker == null) return;
        mbMarker.setIcon(myIcon.getIcon(iconState));
    }

}
