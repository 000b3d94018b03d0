/*
 * A list of map markers that also tracks at most one active marker, found by POI id;
 * setActiveMarker looks the marker up and switches its icon to the active state, and
 * removeActiveMarker switches it back to normal and forgets it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

import java.util.ArrayList;

public class MarkerCollection extends ArrayList<MyMarker> {
    public static final int TYPE_ROUTE_MARKERS = 1;
    public static final int TYPE_POI_MARKERS = 2;
    private MyMarker activeMarker = null;

    public MarkerCollection() {
    }

    /**
     * Returns MyMarker found by poiId. Return null if not found.
     */
    public MyMarker findByPoiId(int poiId) {
        // Scans in list order, so if two markers share a POI id the one added first is returned.
        for (MyMarker marker : this) {
            if (marker.getPoiId() == poiId) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        super.clear();
        activeMarker = null;
    }

    /**
     * Sets marker iconState = Active by poiId
     */
    public void setActiveMarker(int poiId) {
        // When no marker has this id, the active reference becomes null and no icon is changed.
        activeMarker = findByPoiId(poiId);
        if (activeMarker != null) {
            activeMarker.setIconState(IconManager.STATE_ACTIVE);
        }
    }

    public void removeActiveMarker() {
        if (activeMarker != null) {
            activeMarker.setIconState(IconManager.STATE_NORMAL);
            activeMarker = null;
        }
    }

    public MyMarker getActiveMarker() {
        return activeMarker;
    }
}
