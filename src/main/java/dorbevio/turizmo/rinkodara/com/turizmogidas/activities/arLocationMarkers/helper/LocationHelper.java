package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.helper;

import android.location.Location;

/**
 * Converts WGS-84 positions to earth-centred (ECEF) coordinates, and those to east-north-up (ENU)
 * metres around the user's position.
 */
public class LocationHelper {
    private static final double WGS84_A = 6378137.0;        // semi-major axis, m
    private static final double WGS84_B = 6356752.3142;     // semi-minor axis, m
    private static final double WGS84_E2 = 1 - (WGS84_B * WGS84_B) / (WGS84_A * WGS84_A); // eccentricity squared

    /**
     * Returns {x, y, z} in metres; the location's altitude is its height above the ellipsoid.
     */
    public static float[] WGS84toECEF(Location location) {
        double radLat = Math.toRadians(location.getLatitude());
        double radLon = Math.toRadians(location.getLongitude());
        double sinLat = Math.sin(radLat);
        double cosLat = Math.cos(radLat);
        double height = location.getAltitude();

        // Radius of curvature in the prime vertical
        double n = WGS84_A / Math.sqrt(1 - WGS84_E2 * sinLat * sinLat);

        double x = (n + height) * cosLat * Math.cos(radLon);
        double y = (n + height) * cosLat * Math.sin(radLon);
        double z = (n * (1 - WGS84_E2) + height) * sinLat;

        return new float[]{(float) x, (float) y, (float) z};
    }

    /**
     * Returns {east, north, up, 1}: metres from the current position to the point, with w = 1 so
     * it can be multiplied by a 4x4 matrix.
     */
    public static float[] ECEFtoENU(Location currentLocation, float[] ecefCurrentLocation, float[] ecefPoint) {
        double radLat = Math.toRadians(currentLocation.getLatitude());
        double radLon = Math.toRadians(currentLocation.getLongitude());
        double sinLat = Math.sin(radLat);
        double cosLat = Math.cos(radLat);
        double sinLon = Math.sin(radLon);
        double cosLon = Math.cos(radLon);

        double dx = ecefPoint[0] - ecefCurrentLocation[0];
        double dy = ecefPoint[1] - ecefCurrentLocation[1];
        double dz = ecefPoint[2] - ecefCurrentLocation[2];

        double east = -sinLon * dx + cosLon * dy;
        double north = -sinLat * cosLon * dx - sinLat * sinLon * dy + cosLat * dz;
        double up = cosLat * cosLon * dx + cosLat * sinLon * dy + sinLat * dz;

        return new float[]{(float) east, (float) north, (float) up, 1};
    }
}
