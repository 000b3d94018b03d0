package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

/**
 * A row of MovieAdapter.
 */
public class Movie {
    private String name;

    public String getName() {
        return name;
    }
}
