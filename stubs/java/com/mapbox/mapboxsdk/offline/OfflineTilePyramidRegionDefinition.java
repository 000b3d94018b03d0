// Stand-in for the Mapbox offline region definition (the SDK's offline manager needs native libraries that cannot load on the JVM).
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {

    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    /**
     * Number of tiles at each whole zoom level from minZoom to maxZoom that the bounds touch,
     * on the Web Mercator tile grid of 2^zoom by 2^zoom tiles.
     */
    long[] tileCountsPerZoom() {
        int first = (int) Math.ceil(minZoom);
        long[] counts = new long[Math.max(0, (int) Math.floor(maxZoom) - first + 1)];
        for (int i = 0; i < counts.length; i++) {
            int tiles = 1 << (first + i);
            long columns = tileIndex((bounds.getLonEast() + 180) / 360, tiles) - tileIndex((bounds.getLonWest() + 180) / 360, tiles) + 1;
            long rows = tileIndex(mercatorY(bounds.getLatSouth()), tiles) - tileIndex(mercatorY(bounds.getLatNorth()), tiles) + 1;
            counts[i] = columns * rows;
        }
        return counts;
    }

    private static long tileIndex(double fraction, int tiles) {
        return Math.max(0, Math.min(tiles - 1, (long) Math.floor(fraction * tiles)));
    }

    // 0 at the north edge of the projection, 1 at the south edge.
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    public String toString() {
        return styleURL + " " + bounds + " zoom " + minZoom + "-" + maxZoom + " @" + pixelRatio + "x";
    }
}
