/*
 * Builds the app's start screen: a toolbar with a navigation drawer, a set of content blocks, a
 * horizontal list of routes and a vertical list of POI categories. onCreate fixes which blocks and
 * drawer items are shown, then fills the lists through loadRoutes and loadPoiCats, which need
 * drawerMenu to be set first. Drawer selections and public click handlers open other screens. The
 * AR entry checks for a magnetometer, a camera and the camera permission, and resumes through
 * onRequestPermissionsResult once the user grants it. Event and news lists are filled inside
 * FirestoreHandler callbacks, and their progress bars are hidden only when those callbacks run.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameRegionListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryTypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.HomeTypeListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeEventListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeNewsListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeRouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.FirestoreHandler;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

/**
 * Acts as its own drawer listener, so every drawer tap passes through onNavigationItemSelected,
 * which always closes the drawer afterwards.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private String TAG = "HomeActivity";

    private Menu drawerMenu;
    private MenuItem login;
    private MenuItem logout;
    private CardView profileImgHolder;
    private TextView profileName;
    private ImageView profileImg;
    private ImageView logoImg;
    private NavigationView navigationView;

    private RecyclerView audioGuidesRecyclerView;
    private ProgressBar audioGuideProgress;
    private RecyclerView eventsRecyclerView;
    private ProgressBar eventsProgress;
    private RecyclerView newsRecyclerView;
    private ProgressBar newsProgress;

    private final static int START_WINDOW_MAX_CATS      = 5; // maximum shown start screen poi category items
    /**
     * Passed to RouteListModel.getRoutes in loadRoutes as the cap on how many routes the home list
     * receives.
     */
    private final static int START_WINDOW_MAX_ROUTES   = 5; // maximum shown start screen route items

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Called before setContentView, so the orientation rule is in place before the layout is
        // inflated.
        forcePortraitModeOnSmallScreens();

        setContentView(R.layout.start_act);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is turned off so the toolbar shows no activity title; the null check guards
        // the case where no action bar was attached.
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Used near the end of onCreate to inflate the AR block's content into its container.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // prepare side menu
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 is the first header view of the drawer; the cast assumes that header's root is a
        // LinearLayout.
        LinearLayout header = (LinearLayout) navigationView.getHeaderView(0);
        logoImg = header.findViewById(R.id.logo_image);
        profileImg = header.findViewById(R.id.profile_image);
        profileImgHolder = header.findViewById(R.id.profile_image_holder);
        profileName = header.findViewById(R.id.profile_name);


        eventsProgress = findViewById(R.id.events_progress);
        newsProgress = findViewById(R.id.news_progress);

        // AUDIO GUIDES
        audioGuidesRecyclerView = findViewById(R.id.audio_guides_recycler_view);
        // EVENTS
        eventsRecyclerView = findViewById(R.id.events_recycler_view);
        // NEWS
        newsRecyclerView = findViewById(R.id.news_recycler_view);


        // hide or show menu items
        drawerMenu = navigationView.getMenu();

        // The login and logout items are kept as fields, while the rest of the drawer items are
        // looked up from drawerMenu each time they are needed.
        login = drawerMenu.findItem(R.id.login);
        logout = drawerMenu.findItem(R.id.logout);

        // The flags passed here decide which home blocks start visible; only the AR block is
        // passed true, and the routes block is turned on later in loadRoutes.
        findViewById(R.id.block_vr).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_moletai_ar).setVisibility(Utils.yesOrGone(true));
        findViewById(R.id.block_poi_map).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_events).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_news).setVisibility(Utils.yesOrGone(false));
        findViewById(R.id.block_games).setVisibility(Utils.yesOrGone(false));

        drawerMenu.findItem(R.id.events).setVisible(false);
        drawerMenu.findItem(R.id.augumented_reality).setVisible(false);
        drawerMenu.findItem(R.id.qr_scanner).setVisible(false);
        drawerMenu.findItem(R.id.my_trips).setVisible(false);
        drawerMenu.findItem(R.id.login).setVisible(false);
        drawerMenu.findItem(R.id.game).setVisible(false);
        // With a single configured language there is nothing to switch to, so the language item
        // stays hidden.
        drawerMenu.findItem(R.id.options).setVisible(BuildConfig.LANGS.length > 1); // show language changing menu item only if BuildConfig.LANGS has more that one language
        drawerMenu.findItem(R.id.page_moletai_ar).setVisible(true);
        // attachToRoot is true, so the inflated layout is added directly as a child of the
        // block_moletai_ar container.
        inflater.inflate(R.layout.fragment_homepage_moletaiar, findViewById(R.id.block_moletai_ar), true);

        // drawer menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener so its toolbar icon tracks opening and
        // closing; syncState then matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // load
        loadRoutes();
        loadPoiCats();

        logScreenSize();
    }

    /**
     * Builds the category list from BuildConfig.POI_TYPES and shows it in a vertical list. It also
     * makes the popular_places drawer item visible.
     */
    private void loadPoiCats(){
        drawerMenu.findItem(R.id.popular_places).setVisible(true);
        List<CategoryTypeModel> typeListWithAllCat = CategoryTypeModel.fromStringArray(BuildConfig.POI_TYPES, true);
        HomeTypeListAdapter poiListAdapter = new HomeTypeListAdapter(typeListWithAllCat, this);
        RecyclerView.LayoutManager poisLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView rv_types = findViewById(R.id.rv_types);
        // Tells RecyclerView that adapter changes do not change its own size, which lets it skip
        // relayout of the list bounds.
        rv_types.setHasFixedSize(true);
        rv_types.setLayoutManager(poisLayoutManager);
        rv_types.setAdapter(poiListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        profileName.setVisibility(View.GONE);
        profileImgHolder.setVisibility(View.GONE);
        logoImg.setVisibility(View.VISIBLE);
        Log.d(TAG, "onResume() end");
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Dispatches on the menu item id; an id that matches no branch opens nothing but still
        // falls through to close the drawer.
        if (id == R.id.events) {
            startActivity(new Intent(getApplicationContext(), dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListActivity.class));
        } else if (id == R.id.audio_guides) {
            onAllroutesLinkClick(null);
        } else if (id == R.id.augumented_reality) {
            onArMenuClicked(null);
        } else if (id == R.id.my_trips) {
            // Without a logged-in user, the register dialog is shown instead of the trips list.
            // Any exception from showing the dialog is swallowed, so the drawer still closes.
            if(!App.user.isLoggedIn()){
                try {
                    SocialRegisterDialogFragment userRegister = new SocialRegisterDialogFragment();
                    userRegister.show(getFragmentManager(), "SocialRegisterDialogFragment");
                } catch (Exception e) {
                }
            }
            else {
                startActivity(new Intent(getApplicationContext(), dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripListActivity.class));
            }

        } else if (id == R.id.qr_scanner) {
            if(Utils.checkCameraSensor(this, true))
                startActivity(new Intent(getApplicationContext(), QRscannerActivity.class));

        } else if (id == R.id.options) {
            startActivity(new Intent(getApplicationContext(), LanguageSelectActivity.class));

        } else if(id == R.id.page_moletai_ar){
            try {
                // The target class is looked up by name at run time; if it is not present, the
                // exception is printed and no screen opens.
                startActivity(new Intent(getApplicationContext(), Class.forName("com.infomoletai.PageMoletaiAr")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.login) { // opens register/login dialog
            if(!App.user.isLoggedIn()) {
                try {
                    SocialRegisterDialogFragment userRegister = new SocialRegisterDialogFragment();
                    userRegister.show(getFragmentManager(), "SocialRegisterDialogFragment");
                } catch (Exception e) {
                }
            }
        } else if (id == R.id.logout) {
            // Logging out is delegated to LoginActivity through the "logout" extra; this activity
            // does not change the user state itself.
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            loginIntent.putExtra("logout", true);
            startActivity(loginIntent);
        } else if (id == R.id.game){
            onGameMenuClicked(null);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    private static final int LOCATION_PERMISSIONS = 4096;
    /**
     * Request code that ties the camera requestPermissions call in onArMenuClicked to the matching
     * case below; support-library activities require such codes to fit in the lower 16 bits, which
     * 8192 does.
     */
    private static final int CAMERA_PERMISSION = 8192;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Re-entering onArMenuClicked repeats the sensor and permission checks, so the AR
            // screen opens only once the camera permission is held. A refusal is not asked again.
            case CAMERA_PERMISSION:
                // grantResults is empty when the request is interrupted, so the length check keeps
                // that case from counting as a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    onArMenuClicked(null);
                break;
            default:
                break;
        }
    }

    /**
     * Takes a View so the method can be bound from a layout click attribute; the drawer calls it
     * with null, and the argument is not read.
     */
    public void onAllroutesLinkClick(View v){
        startActivity(RoutesnewActivity.newInstance(getApplicationContext()));
    }

    /**
     * Sensors are checked before the permission, so the user is never asked for camera access on a
     * device that cannot run the AR screen anyway.
     */
    public void onArMenuClicked(View v){
        Log.d(TAG, "onArMenuClicked()");

        // check sensors before opening AR
        if(!Utils.checkMagneticfieldSensor(this, true)) return; // requires magnetometer
        if(!Utils.checkCameraSensor(this, true)) return;        // requires camera

        // Runtime permissions exist only from API 23; on older versions the camera permission is
        // granted at install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Returns here and resumes in onRequestPermissionsResult, which calls this method
                // again once the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                return;
            }
        }

        // Reached only after both sensor checks pass and the camera permission is held.
        startActivity(new Intent(getApplicationContext(), dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.ARLocationMarkersActivity.class));
    }
    public void onPoiMapClicked(View v){
        Log.d(TAG, "onPoiMapClicked()");
        startActivity(new Intent(getApplicationContext(), PoisnewMapActivity.class));
    }


    /**
     * Routes come from the local RouteListModel without a callback, so the list is filled and the
     * progress bar is hidden within the same call.
     */
    private void loadRoutes(){
        drawerMenu.findItem(R.id.audio_guides).setVisible(true);
        audioGuideProgress = findViewById(R.id.audio_guide_progress);
        findViewById(R.id.block_routes).setVisibility(Utils.yesOrGone(true));


        RouteListModel routeList = new RouteListModel();
        HomeRouteListAdapter adapter = new HomeRouteListAdapter(this);
        adapter.setDataList(routeList.getRoutes(START_WINDOW_MAX_ROUTES));
        // Horizontal orientation with reverseLayout false makes the routes scroll sideways in
        // their given order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        audioGuidesRecyclerView.setLayoutManager(layoutManager);
        audioGuidesRecyclerView.setAdapter(adapter);

        audioGuideProgress.setVisibility(View.GONE);
    }

    /**
     * Asks for 8 events, sorts them by date in the callback, and only then builds the adapter. If
     * the callback never runs, the spinner stays visible.
     */
    private void loadEvents(){
        Log.d(TAG, "loadEvents()");


        FirestoreHandler.getEventList(8, (EventListModel eventList) -> {
            Log.d(TAG, "loadEvents.onReceived()");
            eventList.sortByDate();

            HomeEventListAdapter adapter = new HomeEventListAdapter(this, eventList.getList());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            eventsRecyclerView.setLayoutManager(layoutManager);
            eventsRecyclerView.setAdapter(adapter);
            eventsProgress.setVisibility(View.GONE);
        });
    }

    private void loadNews(){
        // Asks for 10 news items and shows them in a vertical list; the logged size shows how many
        // actually arrived.
        FirestoreHandler.getNewsList(10, newsList -> {
            Log.d(TAG, "getNewsList.onReceived() size: " + newsList.size());

            HomeNewsListAdapter adapter = new HomeNewsListAdapter(this, newsList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            newsRecyclerView.setLayoutManager(layoutManager);
            newsRecyclerView.setAdapter(adapter);
            newsProgress.setVisibility(View.GONE);
        });
    }

    /**
     * Hides the game drawer item and the game block, which leaves the same state that onCreate
     * already sets.
     */
    private void loadGames(){
        drawerMenu.findItem(R.id.game).setVisible(false);
        findViewById(R.id.block_games).setVisibility(Utils.yesOrGone(false));

    }

    /**
     * Reached both from the drawer's game item, called with null, and from the layout, so it must
     * not depend on the View argument.
     */
    public void onGameMenuClicked(View v){
        Log.d(TAG, "onGameMenuClicked()");
        startActivity(new Intent(getApplicationContext(), GameRegionListActivity.class));
    }
    public void onMoletaiArClicked(View v){
        Log.d(TAG, "onMoletaiArClicked()");
        try {
            // Same run-time class lookup as the drawer's page_moletai_ar item: a missing class
            // only prints a stack trace.
            startActivity(new Intent(getApplicationContext(), Class.forName("com.infomoletai.PageMoletaiAr")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the full event list; the same screen is opened by the drawer's events item.
     */
    public void onAllEventsLinkClick(View v){
        Log.d(TAG, "onAllEventsLinkClick()");
        startActivity(new Intent(getApplicationContext(), EventListActivity.class));
    }
    public void onAllNewsLinkClick(View v){
        Log.d(TAG, "onAllNewsLinkClick()");
    }
}
