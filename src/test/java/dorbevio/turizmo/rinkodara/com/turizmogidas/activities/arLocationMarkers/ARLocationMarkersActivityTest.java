/*
 * Robolectric tests of the AR marker screen. setUp fakes a device with a camera, GPS, magnetic and
 * rotation-vector sensors and fine location allowed, then stores sample POIs through TestServer.
 * The main test reaches the screen through Home's camera-permission flow. It feeds one location
 * fix and one rotation event into the screen's own callbacks, draws a frame by hand, then checks
 * which POIs the overlay holds and what the centred card shows and opens. Two more tests check
 * that the camera and sensor are released on pause, and how Home reacts to a refused camera
 * permission.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ARLocationMarkersActivityTest {

    private TestServer server;
    /**
     * Kept so tests can push sensor events through, and ask about listeners of, the same shadowed
     * manager the activity registers with.
     */
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with a camera, GPS, a compass and the rotation sensor, location already allowed
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // Camera info at index 0 gives the shadow camera a camera the screen can open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The sample POIs, saved as the first-run download saves them
        server = TestServer.start();
        server.answer("getGeneralAppData", TestServer.GENERAL_DATA);
        server.answer("getPoiList", TestServer.POIS);
        App.getDb();
        TestServer.download(BaseRequest.FUNCTION_GET_GENERAL_DATA, BaseRequest.FUNCTION_GET_POI_LIST);
    }

    @After
    public void tearDown() throws Exception {
        // Shut down after every test so the next setUp can start a fresh server.
        server.shutdown();
    }

    @Test
    public void fixAndSensorShowTheNearestPoisAndTheCentredCardOpensIt() {
        ARLocationMarkersActivity ar = openFromHome();

        // One fix 670 m south of the Museum (the Cafe is 1.1 km away, 13 degrees east of north)
        Location fix = new Location("fused");
        fix.setLatitude(55.225);
        fix.setLongitude(25.421);
        // The fix is handed to the callback directly because no location service runs here to
        // deliver it. LocationResult wraps it as its only location.
        locationCallback(ar).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // Held upright facing north, tilted 6 degrees down, so the Museum's marker sits in the middle
        float halfAngle = (float) Math.toRadians(84) / 2;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[]{(float) Math.sin(halfAngle), 0, 0, (float) Math.cos(halfAngle)}).build());
        // Private field read by reflection; it is the overlay view whose arPoints list is checked
        // below.
        AROverlayView overlay = ReflectionHelpers.getField(ar, "arOverlayView");
        // Runs the work the fix and the sensor event posted to the main thread, so it is done
        // before the overlay is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lays views out but does not draw them; the frame is drawn as the display would
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs anything the draw posted to the main thread before the card's texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The overlay's arPoints list is expected to hold 101 first and 102 second.
        List<VirtualData> shown = ReflectionHelpers.getField(overlay, "arPoints");
        assertEquals(101, shown.get(0).getId());
        assertEquals(102, shown.get(1).getId());
        View card = ar.findViewById(R.id.card);
        assertEquals("Museum", ((TextView) card.findViewById(R.id.poi_name)).getText().toString());
        assertEquals("670 m", ((TextView) card.findViewById(R.id.distance_to_user)).getText().toString());

        // A click on the centred card should start the POI detail with the id of the POI the card
        // shows.
        card.performClick();
        Intent detail = shadowOf(ar).getNextStartedActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra(PoisnewDetailActivity.BUNDLE_POI_ID, -1));
    }

    @Test
    public void leavingTheScreenReleasesTheCameraAndStopsTheSensor() {
        // Granted before setup so the screen can open its camera while starting, and the camera
        // field read below is set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ARLocationMarkersActivity> controller = Robolectric.buildActivity(ARLocationMarkersActivity.class).setup();
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");

        // Only pause is driven, so the camera must be released and the sensor dropped by onPause,
        // not later in stop or destroy.
        controller.pause();

        assertTrue(shadowOf(camera).isReleased());
        // The activity itself is checked as the listener, so it must unregister from the sensor
        // manager when paused.
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
    }

    @Test
    public void refusingTheCameraOnHomeNeitherAsksAgainNorOpensTheScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The view argument is null; the handler is expected to ask for the camera without
        // touching it.
        home.onArMenuClicked(null);
        // Drops any activity recorded by the permission request, so the final check sees only what
        // follows the denial.
        shadowOf(home).clearNextStartedActivities();

        // The denial is sent under the request code the handler used, taken from the last recorded
        // request.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        // Neither a new permission request nor the AR screen is started
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Home's AR handler asks for the camera, and once granted opens the AR screen. */
    private ARLocationMarkersActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onArMenuClicked(null);
        // The first permission the handler asks for must be the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded in the app before the result is delivered, so any check made while
        // handling it sees the camera allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ARLocationMarkersActivity.class.getName(), intent.getComponent().getClassName());
        // The AR screen is built from the very intent Home started, so any extras Home adds reach
        // it.
        return Robolectric.buildActivity(ARLocationMarkersActivity.class, intent).setup().get();
    }

    /** The fix callback the screen registered, kept by BaseActivity's location-settings callback. */
    private static LocationCallback locationCallback(ARLocationMarkersActivity ar) {
        Object settingsCallback = ReflectionHelpers.getField(ar, "newGpsPermissionCallback");
        // The LocationCallback sits in the settings callback's val$callback field, so it takes two
        // reflective reads to reach it. Renaming either field breaks this helper.
        return ReflectionHelpers.getField(settingsCallback, "val$callback");
    }
}
