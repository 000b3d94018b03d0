package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaCacheBuilder;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MarkerCollection;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MyMarker;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MyNavigation;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen for routes: either the list of routes as single markers, or one route's POI markers
 * with its GPX track and on-track navigation. It receives MyNavigation callbacks as the listener.
 */
public class RoutesnewMapFragment extends BaseMapFragment implements MyNavigation.NavigationListener {
    private final static String TAG = RoutesnewMapFragment.class.getSimpleName();

    private TextView navAlertLabel;
    private FloatingActionButton navButton;

    private RoutesViewModel viewModel;

    private MyNavigation mNavigation = null;
    /**
     * Holds only the POI markers of the route in currentRouteId. resetMap empties it whenever the
     * map is cleared.
     */
    private MarkerCollection markerCollection = new MarkerCollection();

    /**
     * Id of the route whose detail is drawn, or -1 before any and while the route list is shown.
     * loadRouteDetailToMap uses it to skip a full reload, and resetMap does not change it.
     */
    private int currentRouteId = -1;
    private BaseActivity mBaseActivity; /* Reference to the base activity */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        mBaseActivity = (BaseActivity) getActivity();
        if (mBaseActivity == null) {
            Log.e(TAG, "Activity is null for Routes fragment");
        }

        // Activity-scoped, so this is the instance the host activity filled from its intent.
        viewModel = ViewModelProviders.of(mBaseActivity).get(RoutesViewModel.class);

        View rootView = inflater.inflate(R.layout.poisnew_map, container, false);

        // The toolbar, Up arrow, options menu and POI bottom sheet are set up only in single-pane
        // mode.
        if (!BaseActivity.isDualPane(mBaseActivity) && mBaseActivity != null) {
            setHasOptionsMenu(true);
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

            /* Setting toolbar on top of map */
            mBaseActivity.setSupportActionBar(rootView.findViewById(R.id.toolbar));

            if (mBaseActivity.getSupportActionBar() != null) {
                mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mBaseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            initiatePoiBottomSheet(rootView.findViewById(R.id.bottom_sheet));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetMap();
        // Drops the action observer, which was registered with this fragment as owner in
        // onMapReady.
        viewModel.getAction().removeObservers(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navAlertLabel = view.findViewById(R.id.alert_label);
        navButton = view.findViewById(R.id.action_icon_navigate);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        Log.d(TAG, "onMapReady()");
        super.onMapReady(mapboxMap);

        if (getView() == null) {
            Log.e(TAG, "ERROR: (getView() == null)");
            return;
        }

        setDisplayCenterMeButton(true);

        // Registered only once the map exists, so actions are applied to a live map. LiveData
        // still delivers the latest action set before this point.
        viewModel.getAction().observe(this, actionData -> {
            if (actionData == null) {
                Log.e(TAG, "getAction() received null)");
                return;
            }
            Log.d(TAG, "getAction(): " + actionData.getAction());
            switch (actionData.getAction()) {
                case ACTION_ROUTE_LIST:
                    // List and route loads detach the geofence observer. Only loadRouteDetailToMap
                    // attaches it again, so geofence hits act only while one route's detail is
                    // shown.
                    viewModel.getGeofenceTrigger().removeObserver(geofenceObserver);
                    loadRouteListToMap(viewModel.getRouteList());
                    break;
                case ACTION_ROUTE_DETAIL:
                    viewModel.getGeofenceTrigger().removeObserver(geofenceObserver);
                    loadRouteDetailToMap(viewModel.getRouteDetail());
                    break;
                case ACTION_POI_CLICK:
                    loadActivePoiMarker(viewModel.getActivePoiId(), false);
                    break;
            }
        });
    }

    /**
     * Show a list of available routes on the map
     */
    public void loadRouteListToMap(ArrayList<RouteModel> routes) {
        Log.d(TAG, "loadRouteListToMap()");
        if (mapboxMap == null) {
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;
        }
        /* Reset map first - remove all markers, and navigation if there is any */
        resetMap();
        currentRouteId = -1;

        // Routes without coordinates are skipped rather than failing. The snippet/title pair is
        // parsed back in onMarkerClick, so the title strings must match the cases there.
        for (RouteModel route : routes) {
            /* Check if coordinates are correct */
            if (route.getMapboxLatLng() == null) {
                continue;
            }

            /* Generate icon for the marker */
            Icon icon = mIconManager.getRouteIcon(IconManager.STATE_NORMAL);

            mapboxMap.addMarker(new MarkerOptions()
                    .position(route.getMapboxLatLng())
                    .icon(icon)
                    .setSnippet(String.valueOf(route.getId())) /* Add route id as snippet to the marker */
                    .title("route"));
        }

        fitToScreen(false);
    }


    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();
        markerCollection.removeActiveMarker();
    }

    private void loadRouteDetailToMap(RouteModel route) {
        Log.d(TAG, "loadRouteDetailToMap()");
        if (mapboxMap == null) {
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;
        }

        if (route == null || !route.isRouteLoaded()) {
            Toast.makeText(getContext(), R.string.error_route_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // The same route is already drawn. Only the active POI is cleared and the view refitted,
        // keeping the markers, track and running navigation.
        if (currentRouteId == route.getId()) {
            markerCollection.removeActiveMarker();
            fitToScreen(false);
            return;
        }

        /* Reset to remove all markers, and navigation if there is any */
        currentRouteId = route.getId();
        resetMap();

        /* Add all POI markers to the map */
        Marker marker;
        for (PoiModel2 poi : route.getPoiList()) {
            /* Generate custom icon. It will have a title of sequence number in the list */
            IconManager.MyIcon myIcon = mIconManager.getRoutePoiMyIcon(poi.getSequenceInList());

            /* Create POI marker with its ID as snippet */
            marker = mapboxMap.addMarker(new MarkerOptions()
                    .position(poi.getMapboxLatLng())
                    .icon(myIcon.getIcon(IconManager.STATE_NORMAL))
                    .setSnippet(String.valueOf(poi.getId())) /* Add poi id as snippet to the marker */
                    .title("routePoi"));
            // Stored with its POI id and MyIcon so loadActivePoiMarker can find it and swap its
            // icon later.
            markerCollection.add(new MyMarker(poi.getId(), marker, myIcon));
        }


        // Fits to the markers only; the track is drawn later, when the GPX cache succeeds.
        fitToScreen(false);

        /* Add a GPX route track to the map */
        loadRouteTrack();

        viewModel.getGeofenceTrigger().observe(this, geofenceObserver);

        // resetMap removed any old navigation, so each loaded route gets a new MyNavigation.
        addNavigationUI();
    }

    /**
     * Null ids are ignored. A triggered POI becomes the active marker, reloading its route first
     * if needed.
     */
    Observer<Integer> geofenceObserver = (poiId) -> {
        Log.d(TAG, "POI triggered: " + poiId);
        if (poiId == null) {
            return;
        }
        loadActivePoiMarker(poiId, true);
    };


    /**
     * Changes active marker from the marker collection.
     */
    private void loadActivePoiMarker(int poiId, boolean grabFocus) {

        /* Is requested POI marker already active? */
        if (markerCollection.getActiveMarker() != null && markerCollection.getActiveMarker().getPoiId() == poiId) {
            // Already active: no camera move and no second card.
            return;
        }

        /* Check if the route is loaded */
        if (currentRouteId != viewModel.getRouteDetail().getId()) {
            // Another route, or none, is on the map. Load the ViewModel's route first so the POI's
            // marker exists in markerCollection.
            loadRouteDetailToMap(viewModel.getRouteDetail());
        }

        // Order matters: restore the old active icon before marking the new one, or two markers
        // could show as active.
        markerCollection.removeActiveMarker(); /* Remove previously active marker's icon */
        markerCollection.setActiveMarker(poiId); /* Set marker as active */

        /* Zoom on the marker, if the route's markers have it */
        if (markerCollection.getActiveMarker() != null)
            setCameraPosition(markerCollection.getActiveMarker().getMbMarker().getPosition(), 10.0);

        showPoiCardInBottomsheet(poiId, true);
    }


    /**
     * Reset map and all private lists. Used for ex. when other route is loaded
     */
    private void resetMap() {
        // mapboxMap.clear removes every annotation, both markers and the GPX polyline. Navigation
        // is stopped and its UI hidden too.
        markerCollection.clear();
        if (mapboxMap != null) {
            mapboxMap.clear();
        }
        removeNavigationUI();
    }

    /**
     * Loads the GPX route track and displays it on the map
     */
    private void loadRouteTrack() {
        // Reads the route from the ViewModel, not from the caller, so a retry from onError uses
        // the current route.
        RouteModel route = viewModel.getRouteDetail();
        if (route == null || route.getGpxMedia() == null) {
            Toast.makeText(mBaseActivity, R.string.map_gpx_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        // The track is drawn only from the success callback. A refused read permission stops
        // navigation instead.
        MediaCacheBuilder mediaCacheBuilder = new MediaCacheBuilder(route.getGpxMedia(), mBaseActivity);
        mediaCacheBuilder.setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .setNoReadPermissionMsg(R.string.error_couldnt_load_gpx)
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .setSuccessCallback(() -> {
                    addTrackToMap(route.getGpxMedia());
                })
                .setRefusePermissionCallback(() -> {
                    Log.d(TAG, "no read permission()");
                    if (mNavigation != null) {
                        mNavigation.stop();
                    }
                })
                .cache();
    }


    /**
     * Display the GPX track on the map
     */
    private void addTrackToMap(MediaModel gpxTrack) {
        Log.d(TAG, "addTrackToMap()");

        if (gpxTrack == null) {
            Log.e(TAG, "ERROR: (gpxTrack == null)");
            return;
        }

        /* Parse the GPX file and put points into the LatLng array */
        List<LatLng> routePoints = MapsHelper.decodeGPX(gpxTrack.getFile());

        /* Attach points to the maps-box and display the line on the map */
        if (routePoints != null) {
            mapboxMap.addPolyline(new PolylineOptions()
                    .addAll(routePoints)
                    .color(getResources().getColor(R.color.map_polyline))
                    .width(4));

            /* Set track for the navigation, if it's enabled */
            if (mNavigation != null) {
                mNavigation.setRouteTrack(routePoints);
            }
        } else {
            Log.e(TAG, "ERROR, COULD NOT PARSE GPX FILE");
            Toast.makeText(getActivity(), R.string.error_couldnt_load_gpx, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker added here has a numeric id snippet, so parseInt does not throw for them.
        // Returning true consumes the click.
        int id = Integer.parseInt(marker.getSnippet());
        String type = marker.getTitle();

        Log.d(TAG, "onMarkerClick(): type=" + type + ", id=" + id);
        // Only the ViewModel changes here. The map is redrawn when the new action arrives through
        // the getAction observer.
        switch (type) {
            case "route": /* Route list marker was clicked */
                viewModel.setActiveRouteId(id);
                break;
            case "routePoi": /* POI in route marker was clicked */
                viewModel.setActiveRoutePoiId(id);
                break;
        }

        return true;
    }


    /**
     * Adds navigation user interface elements to the fragment view
     */
    private void addNavigationUI() {
        Log.d(TAG, "addNavigationUI()");
        if (getView() == null) {
            // With no view, no MyNavigation is created and the button stays hidden.
            return;
        }

        /* Create new Navigation object to handle GPS tracking on the map */
        mNavigation = new MyNavigation(mapboxMap, this);

        /* Show navigation button and add click event */
        navButton.setVisibility(View.VISIBLE);
        // Reads mNavigation when clicked. removeNavigationUI hides the button before setting
        // mNavigation to null.
        navButton.setOnClickListener(view -> mNavigation.toggleNavigation());
    }

    /**
     * Removes floating navigation UI elements
     */
    private void removeNavigationUI() {
        Log.d(TAG, "removeNavigationUI()");
        // The label and button must already be bound by onViewCreated before any resetMap call.
        navAlertLabel.setVisibility(View.GONE);
        navButton.setVisibility(View.GONE);
        if (mNavigation != null) {
            Log.d(TAG, "mNavigation != null");
            mNavigation.stop();
            mNavigation = null;
        }
    }


    /* ---------------------------------------------------------------------------------------------
     * Navigation interface callbacks
     * ---------------------------------------------------------------------------------------------
     */

    /**
     * Display of message on the top of map. Message is changed according to navigation behaviour
     */
    private void displayNavigationLabel(int strId) {
        navAlertLabel.setVisibility(View.VISIBLE);
        navAlertLabel.setText(strId);
    }

    @Override
    public void onStarted() {
    }

    /**
     * Receives location updates and passes them to the navigation and the view model
     */
    private BaseActivity.LocationUpdateCallback locationCallback = new BaseActivity.LocationUpdateCallback() {
        @Override
        public void onLocationChanged(Location location) {
            if (mNavigation != null) {
                mNavigation.newLocation(location);
            }
            viewModel.newLocation(location);
        }

        @Override
        public void onPermissionsRefused() {
            if (mNavigation != null) {
                mNavigation.stop();
            }
        }
    };

    @Override
    public void onError(final int errorCode) {
        Log.d(TAG, "onError(" + errorCode + ")");
        // In both cases the button switches to the grey stop icon, so navigation still shows as
        // started while it waits.
        if (errorCode == MyNavigation.ERROR_GPX_NOT_LOADED) {
            displayNavigationLabel(R.string.navigation_waiting_for_track);
            loadRouteTrack();
        } else if (errorCode == MyNavigation.ERROR_WAITING_FOR_GPS) {
            /* Waiting for location permission */
            displayNavigationLabel(R.string.navigation_waiting_for_gps);
            mBaseActivity.requestLocationUpdates(locationCallback, true);
        }
        navButton.setImageResource(R.drawable.ic_stop_grey_24dp);
    }


    @Override
    public void onRunning() {
        Log.d(TAG, "onRunning()");
        navAlertLabel.setVisibility(View.GONE);
        navButton.setImageResource(R.drawable.ic_stop_red_24dp);
        setMapPanningMode(PANNING_MODE_FOLLOW_USER);
    }

    @Override
    public void onOutOfTrack(final long distance) {
        // The distance is wrapped in <b> and rendered through Html.fromHtml, so the prefix string
        // is read as HTML as well.
        String formattedDistance = mBaseActivity.getString(R.string.map_you_are_offtrack_x) + " <b>" + Utils.formatDistance(distance) + "</b> ";
        navAlertLabel.setVisibility(View.VISIBLE);
        navAlertLabel.setText(Html.fromHtml(formattedDistance));
    }

    @Override
    public void onOutOfTrackRepeated() {
        /* Vibrations */
        Vibrator v = (Vibrator) mBaseActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            // Vibration lasts 500 ms.
            v.vibrate(500);
        }

        /* Beep sound */
        MediaPlayer mPlayer = MediaPlayer.create(mBaseActivity, R.raw.nav_alert);
        mPlayer.setVolume(50, 50);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(mediaPlayer -> {
            mediaPlayer.stop();
            mediaPlayer.release();
        });
        mPlayer.start();
    }

    @Override
    public void onBackOnTrack() {
        Toast.makeText(getContext(), R.string.map_back_on_track, Toast.LENGTH_LONG).show();
        navAlertLabel.setVisibility(View.GONE);
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped()");
        navButton.setImageResource(R.drawable.ic_near_me_black_24dp);
        navAlertLabel.setVisibility(View.GONE);
        // The location updates requested on ERROR_WAITING_FOR_GPS end here.
        mBaseActivity.stopLocationUpdates(locationCallback);

        setMapPanningMode(PANNING_MODE_FREE);
    }

}
