package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

/**
 * One POI placed in the AR view: what its card shows and where it is.
 */
public class VirtualData {
    private final int id;
    private final String name;
    private final String thumbAnyUrl;
    private final double lat;
    private final double lng;
    /**
     * Metres from the user's fix.
     */
    private final int distance;

    public VirtualData(int id, String name, String thumbAnyUrl, double lat, double lng, int distance) {
        this.id = id;
        this.name = name;
        this.thumbAnyUrl = thumbAnyUrl;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbAnyUrl() {
        return thumbAnyUrl;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDistance() {
        return distance;
    }
}
