/*
 * Robolectric tests that drive the route screens end to end. TestServer answers the API functions
 * and a MockWebServer serves the route's GPX and photo files. Each test first downloads that data
 * into the app database, then builds the routes screen and taps its first row to reach the detail.
 * From there the tests check the detail text, thumb voting online and offline, caching and
 * uncaching files, GPX export, the map's markers and off-track alerts, the tablet side map and
 * screen recreation. After every UI step the main looper is idled so posted work has run before
 * anything is asserted.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataDownloadService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Three track points. The map test expects a polyline of exactly 3 points, and the cache and
     * export tests compare written files with this string byte for byte.
     */
    private static final String GPX = "<gpx><trk><trkseg><trkpt lat=\"55.230\" lon=\"25.420\"/>"
            + "<trkpt lat=\"55.233\" lon=\"25.423\"/><trkpt lat=\"55.236\" lon=\"25.426\"/></trkseg></trk></gpx>";

    /**
     * Started fresh in setUp and shut down in tearDown, so answers set in one test never reach
     * another.
     */
    private TestServer api;
    private MockWebServer media;
    /**
     * Paths the media dispatcher answers with 404 before any other check; a test adds a path here
     * to make that download fail.
     */
    private final List<String> missingMedia = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        media = new MockWebServer();
        media.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Checked first so a listed path fails even when it is one of the known files
                // below.
                if (missingMedia.contains(path)) return new MockResponse().setResponseCode(404);
                if (path.equals("/route1.gpx")) return new MockResponse().setBody(GPX);
                // The photo body is three arbitrary bytes; only its successful download matters.
                if (path.equals("/route1.jpg")) return new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3}));
                return new MockResponse().setResponseCode(404);
            }
        });
        // Started before the route list JSON below is built, since that JSON embeds media.url(...)
        // addresses.
        media.start();
        api = TestServer.start();
        api.answer("getGeneralAppData", TestServer.GENERAL_DATA);
        api.answer("getPoiList", TestServer.POIS);
        // One route, id 1, with two POIs (101 and 102) and file URLs on the media server, so
        // caching it downloads exactly two files. Singletrack 0.5 is what the detail shows as "50
        // %".
        api.answer("getRoutesList", "{\"routes\":[{\"route_id\":1,\"name\":\"Lake walk\",\"travel_type\":\"walk\","
                + "\"distance\":1200,\"time\":1800,\"difficulty\":\"1\",\"startLat\":55.23,\"startLng\":25.42,"
                + "\"description\":\"<p>Along the lake</p>\",\"thumb_rate\":3,\"download_data_size\":20,"
                + "\"surface_apshpalt\":0.5,\"surface_singletrack\":0.5,"
                + "\"gpx_url\":\"" + media.url("/route1.gpx") + "\",\"photo_urls\":[\"" + media.url("/route1.jpg") + "\"],"
                + "\"poi_list\":[{\"poi_id\":101,\"geofence_radius\":50},{\"poi_id\":102,\"geofence_radius\":50}]}]}");
        // The detail shows this rate as "+3" before any vote.
        api.answer("getThumbRate", "{\"thumb_rate\":3}");
        // The database outlives each test here; media rows of earlier tests would count as cached.
        App.getDb().delete(DbHelper.T_MEDIA_CACHE, null, null);
        // Runs only after every answer above is registered and the media cache table is emptied.
        loadData();
        // The device plays the alert sound; here any sound is taken as a playable one.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Granted up front for the storage and location work the tests trigger.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
    }

    @After
    public void tearDown() throws Exception {
        // Both servers are stopped after each test, whatever its outcome.
        api.shutdown();
        media.shutdown();
    }

    @Test
    public void listToDetailShowsTheRouteAndItsPois() {
        BaseActivity activity = openRouteDetail();

        // The description is served as "<p>Along the lake</p>", so the markup must be gone and
        // trim() drops any whitespace left around it.
        assertEquals("Lake walk", text(activity, R.id.guide_name));
        assertEquals("Along the lake", text(activity, R.id.tour_description).trim());
        assertTrue(text(activity, R.id.singletrackvalue).endsWith(": 50 %"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.singletrack).getVisibility());
        RecyclerView pois = activity.findViewById(R.id.tour_obj_recycle_view);
        // Two rows, one for each entry in the route's poi_list.
        assertEquals(2, pois.getAdapter().getItemCount());
    }

    @Test
    public void thumbVoteUpdatesTheRateAndOfflineSendsNothing() {
        // Answer for the vote itself; the rate should move from 3 to 4 only through this call.
        api.answer("pushThumbRate", "{\"thumb_rate\":4}");
        BaseActivity activity = openRouteDetail();
        // Waits for the initial getThumbRate answer to reach the screen before the network is
        // touched.
        TestServer.idleUntil(() -> "+3".equals(text(activity, R.id.rate)));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        // Request count taken while offline, so the offline tap can be shown to send nothing.
        int requests = api.getRequestCount();

        // With no active network the tap must show the connection toast, send no request and leave
        // "+3" in place.
        activity.findViewById(R.id.like_img).performClick();
        assertEquals(app.getString(R.string.error_check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, api.getRequestCount());
        assertEquals("+3", text(activity, R.id.rate));

        // Back online, the same tap sends pushThumbRate, and its answer of 4 reaches both the
        // screen and the route row. The user vote column is then 1.
        network.setActiveNetworkInfo(online);
        activity.findViewById(R.id.like_img).performClick();
        TestServer.idleUntil(() -> "+4".equals(text(activity, R.id.rate)));

        assertEquals(4, routeColumn(DbHelper.routes_thumb_rate));
        assertEquals(1, routeColumn(DbHelper.routes_user_thumb_vote));
    }

    @Test
    public void cachingDownloadsTheRouteFilesAndDeleteClearsThem() throws Exception {
        BaseActivity activity = openRouteDetail();

        cacheRoute(activity);

        assertEquals(1, routeColumn(DbHelper.routes_is_cached));
        // Rows are ordered by media id, and the test expects the GPX to come first, so its file
        // must equal GPX.
        assertEquals(GPX, read(new File(App.getExternalFilesDir(), cachedFileNames().get(0))));
        assertEquals(2, cachedFileNames().size());

        // Names are kept before the delete because the rows they come from are gone afterwards.
        List<String> files = cachedFileNames();
        // On a route that is already cached the menu item acts at once, without the download
        // dialog, and removes both the rows and the files on disk.
        menu(activity, R.id.menu_cache);
        assertEquals(0, routeColumn(DbHelper.routes_is_cached));
        assertTrue(cachedFileNames().isEmpty());
        for (String name : files) assertFalse(new File(App.getExternalFilesDir(), name).exists());
    }

    @Test
    public void failedDownloadLeavesTheRouteUncached() throws Exception {
        // The photo now answers 404, so one of the two downloads fails. The route must stay
        // uncached and the menu must show the download icon again.
        missingMedia.add("/route1.jpg");
        BaseActivity activity = openRouteDetail();

        cacheRoute(activity);

        assertEquals(0, routeColumn(DbHelper.routes_is_cached));
        MenuItem cache = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_cache);
        assertEquals(R.drawable.ic_download, shadowOf(cache.getIcon()).getCreatedFromResId());
    }

    @Test
    public void gpxExportWritesTheTrackToDownloads() throws Exception {
        BaseActivity activity = openRouteDetail();

        menu(activity, R.id.menu_download_gpx);
        // The file name is the route name with its space removed: "Lake walk" gives
        // "Lakewalk.gpx".
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Lakewalk.gpx");
        // Waited for with idleUntil rather than asserted at once, because the file appears only
        // after later looper work.
        TestServer.idleUntil(exported::exists);

        assertEquals(GPX, read(exported));
    }

    @Test
    @Config(instrumentedPackages = "dorbevio.turizmo.rinkodara.com.turizmogidas.map_box") // its clock follows the looper's
    public void mapShowsThePoiMarkersAndTrackAndAlertsOffTrack() throws Exception {
        BaseActivity detail = openRouteDetail();
        menu(detail, R.id.menu_map);
        // The map menu only starts an activity; the intent is taken from the shadow and built by
        // hand.
        Intent mapIntent = shadowOf(detail).getNextStartedActivity();
        RoutesnewMapActivity activity = Robolectric.buildActivity(RoutesnewMapActivity.class, mapIntent).setup().get();
        MapboxMap map = map(activity);
        // Markers are read only once the track polyline exists.
        TestServer.idleUntil(() -> !map.getPolylines().isEmpty());

        List<String> snippets = new ArrayList<>();
        // Title plus snippet, so "routePoi" and "101" give "routePoi101", in the order the map
        // holds them.
        for (Marker marker : map.getMarkers()) snippets.add(marker.getTitle() + marker.getSnippet());
        assertEquals(Arrays.asList("routePoi101", "routePoi102"), snippets);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());

        // Navigation is turned on before any fix. 55.300/25.500 lies well outside the track's
        // 55.230–55.236 / 25.420–25.426 span, so the first fix raises the off-route alert.
        activity.findViewById(R.id.action_icon_navigate).performClick();
        deliverFix(activity, 55.300, 25.500);

        assertTrue(text(activity, R.id.alert_label).startsWith("You are off the route by"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        List<ShadowMediaPlayer> beeps = new ArrayList<>();
        // Registered after the first alert, so beeps holds only the players created by the repeats
        // in the loop below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        // Still off the track, a fix every 5 s: the alert repeats 15, 15 and 30 s after the one before.
        List<Integer> alerts = new ArrayList<>();
        // Twelve fixes at 5, 10 … 60 s. A second is recorded whenever the vibrator is on right
        // after that fix.
        for (int second = 5; second <= 60; second += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            deliverFix(activity, 55.300, 25.500);
            if (shadowOf(vibrator).isVibrating()) alerts.add(second);
        }
        assertEquals(Arrays.asList(15, 30, 60), alerts);
        // One more second lets each beep finish, so every player can be expected in END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, beeps.size());
        for (ShadowMediaPlayer beep : beeps) assertEquals(ShadowMediaPlayer.State.END, beep.getState());

        // A fix back near the start of the track, which the test expects to bring up the POI card
        // for "Museum".
        deliverFix(activity, 55.2312, 25.4212);
        assertEquals("Museum", text(activity, R.id.poi_name));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void sideMapDrawsTheSameRouteAgainAfterGoingBackToTheList() {
        BaseActivity activity = openRouteDetail();
        // Marked as not being the task root before back is pressed, so the back press returns to
        // the list here.
        shadowOf(activity).setIsTaskRoot(false);
        MapboxMap map = map(activity);
        TestServer.idleUntil(() -> !map.getPolylines().isEmpty());

        activity.onBackPressed();
        idle();
        // On the list, the side map shows a marker titled "route".
        assertEquals("route", map.getMarkers().get(0).getTitle());
        ((RecyclerView) activity.findViewById(R.id.routes_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        // Reopening the same route must replace the list marker with its two POI markers and draw
        // one polyline, not a second copy.
        assertEquals(2, map.getMarkers().size());
        assertEquals("routePoi", map.getMarkers().get(0).getTitle());
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void recreatedScreenStillOpensTheRouteAndKeepsItsBackStack() {
        ActivityController<RoutesnewActivity> controller =
                Robolectric.buildActivity(RoutesnewActivity.class, RoutesnewActivity.newInstance(app)).setup();
        idle();
        BaseActivity activity = controller.recreate().get();
        idle();
        ((RecyclerView) activity.findViewById(R.id.routes_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("Lake walk", text(activity, R.id.guide_name));

        // The second recreate happens with the detail open; exactly one back stack entry shows the
        // list-to-detail step was kept.
        activity = controller.recreate().get();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    // ---- helpers

    private void loadData() throws Exception {
        // Fills the database through the registered answers for general data, routes and POIs. The
        // app's permanent data holders are then reset so the screens built afterwards start from
        // what was just saved.
        TestServer.download(BaseRequest.FUNCTION_GET_GENERAL_DATA, BaseRequest.FUNCTION_GET_ROUTE_LIST, BaseRequest.FUNCTION_GET_POI_LIST);
        App.resetPermanentDataHolders();
    }

    /**
     * The audio guides screen as the drawer opens it; a tap on the first row.
     */
    private BaseActivity openRouteDetail() {
        // The first idle lets the list load its rows; the second lets the tap's result show before
        // the caller reads views.
        BaseActivity activity = Robolectric.buildActivity(RoutesnewActivity.class, RoutesnewActivity.newInstance(app)).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.routes_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return activity;
    }

    /**
     * Taps cache, confirms in the download dialog and takes the service intent the tap started.
     * The service is then created and started by hand, since nothing runs it here. The wait ends
     * when the cache menu item is enabled again, which both success and failure tests rely on.
     */
    private void cacheRoute(BaseActivity activity) {
        menu(activity, R.id.menu_cache);
        // A framework DialogFragment, so it is looked up through getFragmentManager, not the
        // support manager.
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("download_dialog");
        dialog.getView().findViewById(R.id.download_button).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DataDownloadService.ACTION_ROUTE_CACHE, service.getAction());
        // Flags 0, start id 1.
        Robolectric.buildService(DataDownloadService.class, service).create().startCommand(0, 1);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TestServer.idleUntil(() -> toolbar.getMenu().findItem(R.id.menu_cache).isEnabled());
    }

    private void menu(BaseActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the item's handler as a tap would, without opening the menu; the idle lets its
        // effects show.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * getMapAsync hands the map to a callback; the one-element array carries it out of the lambda.
     * If the callback has not run by the second idle, this returns null.
     */
    private static MapboxMap map(BaseActivity activity) {
        idle();
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /**
     * The fused provider has no service here, so the fix goes to the callback the map registered.
     */
    private static void deliverFix(BaseActivity activity, double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fragment filling the content view is expected to hold the location callback in a
        // field named "locationCallback", read by reflection.
        Object fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        BaseActivity.LocationUpdateCallback callback = ReflectionHelpers.getField(fragment, "locationCallback");
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        idle();
    }

    /**
     * Only rows with the cached flag set to 1, ordered by media id, so callers can index the
     * result.
     */
    private static List<String> cachedFileNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = App.getDb().rawQuery("SELECT " + DbHelper.field_media_file_name + " FROM " + DbHelper.T_MEDIA_CACHE
                + " WHERE " + DbHelper.field_is_cached + "=1 ORDER BY " + DbHelper.field_media_id, null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        return names;
    }

    private static int routeColumn(String column) {
        // Reads one column of route 1 as an int; if that row is missing, getInt fails.
        try (Cursor cursor = App.getDb().rawQuery("SELECT " + column + " FROM " + DbHelper.T_ROUTES + " WHERE " + DbHelper.routes_id + "=1", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock; tests that need
        // time to pass use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
