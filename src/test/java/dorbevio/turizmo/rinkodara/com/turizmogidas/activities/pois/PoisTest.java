/*
 * Robolectric tests of the POI screens. setUp registers TestServer answers built from GENERAL_DATA
 * and POIS, grants fine location, declares GPS and downloads both, so each test starts with four
 * POIs in three categories. Tests open the list for the type "poi" through openPoiType, or a
 * single POI through openDetail. They check sorting, search, the category filter, distance sorting
 * from a fix, an extra rated tab, the map screen's markers and card, contact intents and a thumb
 * vote. The helpers idle the main looper and lay RecyclerViews out so rows exist as children
 * before they are read.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.DefaultAudioFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoisTest {

    // Two categories of the type "poi" and one of "food", as the API's sample data has them.
    private static final String GENERAL_DATA = "{\"poi_categories\":[" + cat(1, "Museums", "museum", "poi") + ","
            + cat(2, "Nature", "nature", "poi") + "," + cat(3, "Food", "food", "food") + "],"
            + "\"cities\":[{\"city_id\":1,\"name\":\"Moletai\"}]}";
    /**
     * Only POI 101 gets two photo URLs and an audio URL, by replacing its empty photo_urls array;
     * the others keep empty media lists. POI 105 belongs to category 3, of type food, so it stays
     * out of the "poi" lists.
     */
    private static final String POIS = "{\"pois\":[" + poi(101, 1, "Town Museum", 55.2318, 25.4163).replace("\"photo_urls\":[]",
            "\"photo_urls\":[\"media/a.jpg\",\"media/b.jpg\"],\"audio_file_url\":\"media/a.mp3\"") + ","
            + poi(102, 1, "Church", 55.2330, 25.4190) + "," + poi(103, 2, "Lake Shore", 55.2290, 25.4300) + ","
            + poi(105, 3, "Lakeside Cafe", 55.2300, 25.4250) + "]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;

    /**
     * Builds one category object with the fields cat_id, name, icon_name and type.
     */
    private static String cat(int id, String name, String icon, String type) {
        return "{\"cat_id\":" + id + ",\"name\":\"" + name + "\",\"icon_name\":\"" + icon + "\",\"type\":\"" + type + "\"}";
    }

    /**
     * Builds one POI object whose address, phone, email and url are derived from the id; for 101
     * the address is "Main st. 101" and the phone "+3700000101". All media arrays are empty.
     */
    private static String poi(int id, int catId, String name, double lat, double lng) {
        return "{\"poi_id\":" + id + ",\"cat_id\":" + catId + ",\"city_id\":1,\"name\":\"" + name + "\","
                + "\"description_html\":\"<p>About <b>" + name + "</b></p>\",\"lat\":" + lat + ",\"lng\":" + lng
                + ",\"thumb_rate\":5,\"address\":\"Main st. " + id + "\",\"phone\":\"+3700000" + id + "\","
                + "\"email\":\"poi" + id + "@example.org\",\"url\":\"example.org/" + id + "\","
                + "\"photo_urls\":[],\"photo360_urls\":[],\"video_urls\":[],\"video360_urls\":[]}";
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.answer(BaseRequest.FUNCTION_GET_GENERAL_DATA, GENERAL_DATA);
        server.answer(BaseRequest.FUNCTION_GET_POI_LIST, POIS);
        // Fine location is granted and GPS declared before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        // The download uses the two answers registered above, so they must be set first.
        TestServer.download(BaseRequest.FUNCTION_GET_GENERAL_DATA, BaseRequest.FUNCTION_GET_POI_LIST);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void typeListShowsItsPoisAToZSearchNarrowsItAndARowOpensTheDetail() {
        PoisnewActivity activity = openPoiType();
        RecyclerView list = activity.findViewById(R.id.objects_recycler_view);
        // Categories 1 and 2 are of type "poi", so 101, 102 and 103 show, ordered by name.
        assertEquals("[Church, Lake Shore, Town Museum]", names(list).toString());
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick(); // before the next layout gives the card a position: ignored
        assertNull(shadowOf(activity).getNextStartedActivity());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("lake", false);
        idle();
        // "lake" matches only Lake Shore among the three; Lakeside Cafe is already left out by its
        // type.
        assertEquals("[Lake Shore]", names(list).toString());

        // names has just laid the list out, so this first child has a position and opens 103's
        // detail under the "poiId" extra.
        list.getChildAt(0).performClick();
        idle();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("poiId", 0));
    }

    @Test
    public void nearMeTabSortsByDistanceOnceAFixArrives() {
        PoisnewActivity activity = openPoiType();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        PoisnewListFragment listFragment = (PoisnewListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sidebar);
        Location fix = new Location("gps");
        fix.setLatitude(55.2290);
        fix.setLongitude(25.4316);
        // The fix goes straight to the list fragment's private callback, read by reflection.
        BaseActivity.LocationUpdateCallback callback = ReflectionHelpers.getField(listFragment, "locationCallback");
        // The fix is at 55.2290, 25.4316. Lake Shore is on the same latitude, 0.0016 degrees west,
        // about 102 m away using cos 55.23° ≈ 0.570. Church is about 915 m away and Town Museum
        // about 1.02 km, which gives the order checked below.
        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // Page 1 is the tab that sorts by distance; it is selected after the fix has arrived.
        pager.setCurrentItem(1);
        idle();

        RecyclerView nearest = ((PoisnewListFragment.PoilistPagerAdapter2) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.objects_recycler_view);
        assertEquals("[Lake Shore, Church, Town Museum]", names(nearest).toString());
        // The distance of about 102 m is shown as "100 m".
        assertEquals("100 m", ((TextView) nearest.getChildAt(0).findViewById(R.id.distance_to_user)).getText().toString());
    }

    @Test
    public void thumbRateTabIsAddedWithItsOwnTitleAndARecreatedTabIsUpdatedOnce() {
        // FlavorConfig.POIS_TAB_THUMB_RATE is static, so it is set only while the screen is built
        // and reset in finally; later tests then see the default false.
        FlavorConfig.POIS_TAB_THUMB_RATE = true;
        PoisnewActivity activity;
        try {
            activity = openPoiType();
        } finally {
            FlavorConfig.POIS_TAB_THUMB_RATE = false;
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        PoisnewListFragment.PoilistPagerAdapter2 tabs = (PoisnewListFragment.PoilistPagerAdapter2) pager.getAdapter();
        // With the flag on, the rated tab comes first, at index 0.
        assertEquals("Top rated", tabs.getPageTitle(0));
        assertEquals(PoisnewListTabFragment.POIS_TAB_THUMB_RATE, tabs.getItem(0).getArguments().getInt(PoisnewListTabFragment.BUNDLE_TAB_TYPE));

        Fragment tab = tabs.getItem(0);
        FragmentManager fm = tab.getFragmentManager();
        // Detaching and attaching destroys the tab's view and builds a new one within the same
        // fragment.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        // A one-slot array so the observer can count the changes.
        int[] updates = new int[1];
        ((RecyclerView) tab.getView().findViewById(R.id.objects_recycler_view)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        updates[0]++;
                    }
                });
        // The filter lives in the activity-scoped PoisViewModel, so setting its text reaches the
        // tab.
        ViewModelProviders.of(activity).get(PoisViewModel.class).getFilter().setFilterText("lake");
        idle();
        assertEquals(1, updates[0]); // once, not once more for the view before
    }

    @Test
    public void recreatedMapScreenHoldsOneMap() {
        // recreate rebuilds the screen as after a configuration change; afterwards the fragment
        // manager may hold only one PoisnewMapFragment.
        ActivityController<PoisnewMapActivity> controller = Robolectric.buildActivity(PoisnewMapActivity.class).setup();
        controller.recreate();
        idle();
        int maps = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PoisnewMapFragment) maps++;
        }
        assertEquals(1, maps);
    }

    @Test
    public void categoryFilterNarrowsTheListAndClearRestoresIt() {
        PoisnewActivity activity = openPoiType();
        RecyclerView list = activity.findViewById(R.id.objects_recycler_view);

        // The filter menu shows the category list, cat_list.
        shadowOf(activity).clickMenuItem(R.id.menu_filter_icon);
        idle();
        RecyclerView cats = activity.findViewById(R.id.cat_list);
        // Laid out so that its rows exist as children.
        layout(cats);
        assertEquals("Nature", ((TextView) cats.getChildAt(2).findViewById(R.id.category_name)).getText().toString());
        // The row at child index 2 reads Nature, category 2, whose only POI is Lake Shore.
        cats.getChildAt(2).performClick();
        idle();
        assertEquals("[Lake Shore]", names(list).toString());

        // menu_clear drops the category filter, and the full list returns.
        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        idle();
        assertEquals("[Church, Lake Shore, Town Museum]", names(list).toString());
    }

    @Test
    public void detailShowsThePoiAndEachContactStartsItsIntent() {
        PoisnewDetailActivity activity = openDetail(101);
        assertEquals("Museums", text(activity, R.id.poi_category));
        assertEquals("Town Museum", text(activity, R.id.poi_name));
        assertEquals("About Town Museum", text(activity, R.id.description).trim());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_block).getVisibility());
        // Two adapter items, for 101's two photo URLs.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.galleryScrollView)).getAdapter().getItemCount());
        // 101 has an audio URL, and the detail puts an audio player fragment in its frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.audio_player_frame) instanceof DefaultAudioFragment);

        activity.findViewById(R.id.contact_block_url).performClick();
        assertEquals("http://example.org/101", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.contact_block_address).performClick();
        // The address tap opens a geo URI built from the POI's lat, lng and address.
        assertEquals("geo:55.2318,25.4163?q=Main st. 101", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.contact_block_email).performClick();
        // Email goes through a chooser; the mail intent is its EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("poi101@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Calling needs CALL_PHONE, so the tap first asks for it.
        activity.findViewById(R.id.contact_block_phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity(); // the permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is recorded in the app first, then the result is delivered; after that the
        // call intent starts.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3700000101", call.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_single_poi_map);
        // The single-POI map is started with the POI id under "poiId".
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("poiId", 0));
    }

    @Test
    public void thumbVoteUpdatesTheRate() {
        // The server answers the vote with a new rate of 6.
        server.answer(BaseRequest.FUNCTION_PUSH_THUMB_RATE, "{\"thumb_rate\":6}");
        PoisnewDetailActivity activity = openDetail(101);
        // thumb_rate 5 is shown as "+5".
        assertEquals("+5", text(activity, R.id.rate));

        activity.findViewById(R.id.like_img).performClick();
        // Waits until the server's answer has updated the rate text.
        TestServer.idleUntil(() -> "+6".equals(text(activity, R.id.rate)));

        // A fresh model read for 101 shows the stored rate and the user's vote of 1.
        PoiModel2 saved = new PoiModel2(101);
        assertEquals(6, (int) saved.getThumbRate());
        assertEquals(1, saved.getUserThumbVote());
    }

    @Test
    public void mapHoldsAMarkerPerPoiAndAMarkerClickShowsItsCard() {
        PoisnewActivity list = openPoiType();
        // The map menu starts the map screen, and its intent is reused to build that screen.
        shadowOf(list).clickMenuItem(R.id.poi_menu_map);
        PoisnewMapActivity activity = Robolectric.buildActivity(PoisnewMapActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        idle();

        List<Marker> markers = map[0].getMarkers();
        // One marker for each of the three "poi" POIs.
        assertEquals(3, markers.size());
        Marker church = null;
        for (Marker marker : markers) {
            assertNotNull(marker.getIcon());
            // The snippet carries the POI id as text, which picks out the Church.
            if ("102".equals(marker.getSnippet())) church = marker;
        }
        Icon normal = church.getIcon();
        // performMarkerClick must return true, and the clicked marker is expected to get a
        // different icon while its card shows.
        assertTrue(map[0].performMarkerClick(church));
        idle();

        assertNotSame(normal, church.getIcon());
        assertEquals("Church", text(activity, R.id.poi_name));
        activity.findViewById(R.id.bottom_sheet).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(102, detail.getIntExtra("poiId", 0));
        // The detail is started with mapCall set to true.
        assertTrue(detail.getBooleanExtra("mapCall", false));
    }

    // ---- helpers

    /** Home's type row builds this intent. */
    private PoisnewActivity openPoiType() {
        // The type "poi" selects the POIs of categories 1 and 2.
        PoisnewFilter filter = new PoisnewFilter();
        filter.setType("poi");
        ActivityController<PoisnewActivity> controller = Robolectric.buildActivity(PoisnewActivity.class,
                PoisnewActivity.newInstance(app, filter));
        // Opened from Home, so Back leaves it instead of asking to quit.
        shadowOf(controller.get()).setIsTaskRoot(false);
        // setup drives the screen from create through to visible; the idle then lets posted
        // loading finish.
        controller.setup();
        idle();
        return controller.get();
    }

    private PoisnewDetailActivity openDetail(int poiId) {
        // No audio service runs here; the player stays in its frame unbound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        PoisnewDetailActivity activity = Robolectric.buildActivity(PoisnewDetailActivity.class,
                PoisnewDetailActivity.newInstance(app, poiId)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(RecyclerView list) {
        // 480 by 4000 px, tall enough for every row in these tests to be a child after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        // Children are read in screen order, top to bottom; a row that was not laid out would be
        // missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.poi_name)).getText().toString());
        }
        return names;
    }
}
