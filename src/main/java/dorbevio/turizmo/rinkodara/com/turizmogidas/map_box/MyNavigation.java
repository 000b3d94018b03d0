/*
 * Tracks a user's GPS fixes against a loaded route and reports navigation state to a
 * NavigationListener. The route comes in through setRouteTrack and fixes through newLocation,
 * while start, stop and toggleNavigation switch the started flag. start reports an error code
 * while the route or the first fix is missing, and onRunning once both exist. Each fix while
 * running recentres the map at zoom 16 and measures the distance to the nearest track point.
 * Beyond 300 metres it raises off-track alerts on a back-off schedule, and coming back within
 * range resets that schedule.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;
import android.util.Log;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

public class MyNavigation {
    private static final String TAG = MyNavigation.class.getSimpleName();

    /**
     * Error codes that start passes to onError, checked in this order: a missing route is reported
     * before a missing fix.
     */
    public static final int ERROR_GPX_NOT_LOADED = 501;
    public static final int ERROR_WAITING_FOR_GPS = 502;
    /**
     * Compared with a strict greater-than, so a fix exactly 300 m away still counts as on track.
     */
    private static final int OFFTRACK_TOLERANCE_METERS = 300;
    private final MapboxMap mapBoxMap;
    /**
     * Minimum seconds before the next repeated alert, indexed by alertTimeCount. Index 0 is 0, so
     * the first off-track fix always repeats; after two alerts the wait is 15 s, and from the
     * tenth alert on it falls back to ALERT_TIME_INTERVAL_MAX.
     */
    private int[] ALERT_TIME_INTERVALS = {0, 15,15,30,30,30,60,60,60};
    private int ALERT_TIME_INTERVAL_MAX = 60;
    private int alertTimeCount = 0;
    /**
     * Both -1 and the 0 set by a reset make alertTimeSpan huge, so the next off-track fix alerts
     * at once.
     */
    private long lastAlertTime = -1;
    private List<LatLng> routeTrack = null;
    private int distanceToTrack;
    private NavigationListener listener;
    /**
     * Null means no fix yet since starting; stop clears it so a restart waits for GPS again.
     */
    private Location lastLocation = null;
    private boolean isStarted = false;

    public MyNavigation(MapboxMap mapboxMap, NavigationListener listener) {
        Log.d(TAG, "Constructor()");
        this.mapBoxMap = mapboxMap;
        this.listener = listener;
    }

    /**
     * onStarted fires only on the transition into started, but the status callback fires on every
     * call, so repeated calls re-report the current state.
     */
    public void start(){
        Log.d(TAG, "start()");
        if (!isStarted) {
            listener.onStarted();
        }
        isStarted = true;
        if (routeTrack == null || routeTrack.size() <= 0) {
            listener.onError(ERROR_GPX_NOT_LOADED);
        } else if (lastLocation == null) {
            listener.onError(ERROR_WAITING_FOR_GPS);
        } else {
            listener.onRunning();
        }
    }

    public void stop() {
        Log.d(TAG, "stop()");
        // Returns early so onStopped fires once per run.
        if (!isStarted) return;
        resetOutOfTrackCounters();
        isStarted = false;
        lastLocation = null;
        listener.onStopped();
    }

    public void toggleNavigation() {
        if (!isStarted) start(); else stop();
    }

    public boolean isRunning() {
        // Does not check isStarted or an empty track; with an empty list the distance is -1 and
        // neither alert branch acts.
        return routeTrack != null && lastLocation != null;
    }

    public boolean isStarted() {
        return isStarted;
    }

    //When new user location assigned, run required actions
    public void newLocation(Location location) {
        Log.d(TAG,"Navigation->newLocation");
        if (location == null || !isStarted) return;
        // The first fix after starting is stored before start() runs, so start sees a location and
        // reports onRunning instead of ERROR_WAITING_FOR_GPS.
        if (lastLocation == null) {
            lastLocation = location;
            start();
        }

        lastLocation = location;
        if (!isRunning()) return;

        // keep camera centered on the user
        if (mapBoxMap != null)
            mapBoxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MapsHelper.locationToLatLng(location), 16));

        distanceToTrack = locationDistanceToPolygon(location, routeTrack);
        Log.d(TAG, "Distance: "+distanceToTrack);

        // determine if user is off-track and notify listener
        if (distanceToTrack > OFFTRACK_TOLERANCE_METERS) {
            displayOfftrackAlert(distanceToTrack);
        } else if (alertTimeCount > 0 && distanceToTrack != -1) {
            resetOutOfTrackCounters();
            listener.onBackOnTrack();
        }
    }

    public void setRouteTrack(List<LatLng> route) {
        Log.d(TAG, "setRouteTrack()");
        boolean routePreviouslyNotSet = this.routeTrack == null;
        this.routeTrack = route;

        // start is re-run only when a route first appears while started, so the listener learns
        // navigation can run; replacing an existing route does not re-notify.
        if (isStarted && routePreviouslyNotSet) start();
    }

    // notifies listener that user is off track, repeating the alert after growing intervals
    private void displayOfftrackAlert(long distance) {
        // onOutOfTrack fires on every off-track fix, and onOutOfTrackRepeated only once the
        // interval has passed. For example, at alertTimeCount 3 the wait is 30 s, so a fix 20 s
        // after the last alert only calls onOutOfTrack.
        int nextAlertInterval = ALERT_TIME_INTERVALS.length > alertTimeCount
                    ? ALERT_TIME_INTERVALS[alertTimeCount]
                    : ALERT_TIME_INTERVAL_MAX;

        listener.onOutOfTrack(distance);
        if (alertTimeSpan() >= nextAlertInterval) {
            lastAlertTime = System.currentTimeMillis();
            alertTimeCount++;
            listener.onOutOfTrackRepeated();
        }
    }

    // reset all counters when user is back on track
    private void resetOutOfTrackCounters() {
        alertTimeCount = 0;
        lastAlertTime = 0;
    }

    // return count of seconds since last alertCall
    private long alertTimeSpan() {
        // Integer division truncates, so 14.9 s counts as 14.
        return (System.currentTimeMillis() - lastAlertTime) / 1000;
    }

    // returns count of metres from user location to nearest point of track or -1 if there is no track
    private static int locationDistanceToPolygon(Location location, List<LatLng> track) {
        Log.d(TAG, "locationDistanceToPolygon()");
        if (track == null || track.size() == 0) {
            Log.e(TAG, "EMPTY TRACK!");
            return -1;
        }

        LatLng point = MapsHelper.locationToLatLng(location);
        double distance = -1;
        for (LatLng trackLatLng : track) {
            double newDistance = point.distanceTo(trackLatLng);
            // -1 marks that no distance has been taken yet, so the first point always sets it.
            // Only track vertices are measured, not the segments between them.
            if (distance > newDistance || distance == -1) distance = newDistance;
        }
        return (int) distance;
    }

    public interface NavigationListener {
        void onStarted();
        void onStopped();
        void onRunning();
        void onOutOfTrackRepeated();
        void onOutOfTrack(long distance);
        void onBackOnTrack();
        void onError(int errorCode);
    }


}
