package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the map screens. Subclasses inflate R.layout.poisnew_map themselves; this class drives
 * the MapView found there, the centre-me button, the alert label, the POI card in the bottom sheet
 * and the location updates that its keyed listeners receive.
 */
public class BaseMapFragment extends TourismFragment implements OnMapReadyCallback, MapboxMap.OnMarkerClickListener {
    private static final String TAG = "BaseMapFragment";

    public static final int PANNING_MODE_FREE = 1;
    public static final int PANNING_MODE_FOLLOW_USER = 2;
    private static final double CENTER_ME_ZOOM = 15.0;
    private static final double SINGLE_POINT_ZOOM = 14.0;
    private static final int FIT_PADDING_DP = 50;

    /**
     * Set in onMapReady, and back to null when the MapView is destroyed.
     */
    protected MapboxMap mapboxMap;
    protected IconManager mIconManager;

    private MapView mapView;
    private View centerMeButton;
    private TextView alertLabel;

    private View bottomSheet;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Id of the POI shown on the card, 0 while the card is hidden.
     */
    private int cardPoiId = 0;
    private OnCardCloseListener onCardCloseListener;

    private final Map<String, CustomLocationListener> locationListeners = new HashMap<>();
    private boolean isReceivingLocations = false;
    private Location lastLocation;

    public interface OnCardCloseListener {
        void onCardClose();
    }

    public interface CustomLocationListener {
        void onNewLocation(Location location);
    }

    // ---- LIFECYCLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // The SDK must know its token before a MapView is inflated.
        Mapbox.getInstance(getContext().getApplicationContext(), getString(R.string.mapbox_access_token));
        mIconManager = IconManager.getInstance(getContext());
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        centerMeButton = view.findViewById(R.id.center_me_button);
        centerMeButton.setOnClickListener(v -> centerOnUser());
        alertLabel = view.findViewById(R.id.alert_label);
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
        if (!locationListeners.isEmpty()) startLocationUpdates();
    }

    @Override
    public void onPause() {
        // No fixes reach the listeners while the screen is not in front.
        stopLocationUpdates();
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapView != null) mapView.onStop();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) mapView.onDestroy();
        mapView = null;
        mapboxMap = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        locationListeners.clear();
        super.onDestroy();
    }

    // ---- MAP

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        Log.d(TAG, "onMapReady()");
        this.mapboxMap = mapboxMap;
        mapboxMap.setOnMarkerClickListener(this);
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(FlavorConfig.PROJECT_MAP_BOUNDS, 0));
    }

    /**
     * Default: the click is not consumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public void setDisplayCenterMeButton(boolean display) {
        centerMeButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void centerOnUser() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.requestLastLocation(new BaseActivity.LocationUpdateCallback() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) return;
                lastLocation = location;
                setCameraPosition(MapsHelper.locationToLatLng(location), CENTER_ME_ZOOM);
            }

            @Override
            public void onPermissionsRefused() {
                Log.d(TAG, "centerOnUser(): location refused");
            }
        });
    }

    /**
     * Fits the camera to all markers, plus the last known user location when includeUser is set.
     * One point is centred at a fixed zoom; none shows the project's bounds.
     */
    public void fitToScreen(boolean includeUser) {
        if (mapboxMap == null) return;
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : mapboxMap.getMarkers()) {
            points.add(marker.getPosition());
        }
        if (includeUser && lastLocation != null) {
            points.add(MapsHelper.locationToLatLng(lastLocation));
        }

        if (points.size() == 1) {
            setCameraPosition(points.get(0), SINGLE_POINT_ZOOM);
            return;
        }
        LatLngBounds bounds = FlavorConfig.PROJECT_MAP_BOUNDS;
        if (points.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : points) {
                builder.include(point);
            }
            bounds = builder.build();
        }
        int padding = (int) (FIT_PADDING_DP * getResources().getDisplayMetrics().density);
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    public void setCameraPosition(LatLng latLng, double zoom) {
        if (mapboxMap == null) return;
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Gives a marker still on the map its icon for the state (IconManager.STATE_NORMAL or
     * STATE_ACTIVE); a null marker or one without an icon set is left alone.
     */
    public void setMarkerState(Marker marker, Map<Marker, IconManager.MyIcon> icons, int state) {
        if (marker == null || mapboxMap == null || !mapboxMap.getMarkers().contains(marker)) return;
        IconManager.MyIcon myIcon = icons.get(marker);
        if (myIcon != null) {
            marker.setIcon(myIcon.getIcon(state));
        }
    }

    /**
     * PANNING_MODE_FOLLOW_USER locks the camera for a navigation that keeps it on the user;
     * PANNING_MODE_FREE lets the user pan again.
     */
    public void setMapPanningMode(int mode) {
        if (mapboxMap == null) return;
        mapboxMap.getUiSettings().setScrollGesturesEnabled(mode != PANNING_MODE_FOLLOW_USER);
    }

    public void showAlert(String text) {
        alertLabel.setVisibility(View.VISIBLE);
        alertLabel.setText(text);
    }

    // ---- POI CARD

    /**
     * The card starts hidden. Its close button, or swiping it away, calls onPoiCardClose; a tap on
     * the card opens the POI's detail screen.
     */
    public void initiatePoiBottomSheet(View bottomSheet) {
        if (bottomSheet == null) return;
        this.bottomSheet = bottomSheet;
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // hidePoiBottomSheet clears cardPoiId first, so only a swipe gets here with a POI.
                if (newState == BottomSheetBehavior.STATE_HIDDEN && cardPoiId != 0) {
                    onPoiCardClose();
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
            }
        });
        bottomSheet.findViewById(R.id.close_card).setOnClickListener(v -> onPoiCardClose());
        bottomSheet.setOnClickListener(v -> {
            if (cardPoiId == 0) return;
            startActivity(PoisnewDetailActivity.newInstance(getContext(), cardPoiId)
                    .putExtra(BaseActivity.BUNDLE_IS_FROM_MAP, true));
        });
    }

    /**
     * Fills the card with the POI and shows it. With loadAudio, the POI's audio guide is also put
     * in the host's audio_player_frame, when the host has one. Does nothing without a bottom sheet.
     */
    public void showPoiCardInBottomsheet(int poiId, boolean loadAudio) {
        if (bottomSheetBehavior == null) return;
        PoiModel2 poi = new PoiModel2(poiId);
        if (!poi.isLoaded()) {
            Log.e(TAG, "showPoiCardInBottomsheet(): POI not found " + poiId);
            return;
        }
        cardPoiId = poiId;

        ((TextView) bottomSheet.findViewById(R.id.poi_name)).setText(Html.fromHtml(poi.getName()));
        ((TextView) bottomSheet.findViewById(R.id.poi_category)).setText(poi.getCatNameForCard());
        int distance = poi.getDistanceToUser(lastLocation);
        ((TextView) bottomSheet.findViewById(R.id.distance_to_user))
                .setText(distance >= 0 ? new PrettyDistance().get(distance) : "");
        ImageView poiImg = bottomSheet.findViewById(R.id.poi_img);
        if (poi.getThumbMedia() != null) {
            Glide.with(this).load(poi.getThumbMedia().getAnyUrl()).into(poiImg);
        } else {
            Glide.with(this).load(R.drawable.no_photo).into(poiImg);
        }

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        BaseActivity activity = (BaseActivity) getActivity();
        if (loadAudio && activity != null && activity.findViewById(R.id.audio_player_frame) != null) {
            activity.loadAudioPlayer(poi.getAudioResId(), false);
        }
    }

    public void hidePoiBottomSheet() {
        if (bottomSheetBehavior == null) return;
        cardPoiId = 0;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void onPoiCardClose() {
        Log.d(TAG, "onPoiCardClose()");
        hidePoiBottomSheet();
        if (onCardCloseListener != null) {
            onCardCloseListener.onCardClose();
        }
    }

    public void setOnCardCloseListener(OnCardCloseListener listener) {
        this.onCardCloseListener = listener;
    }

    // ---- LOCATION

    /**
     * Registers the listener under key, replacing any listener with the same key, and starts the
     * location updates. Listeners hear fixes only while the fragment is resumed.
     */
    public void addMapBoxLocationListener(String key, CustomLocationListener listener) {
        locationListeners.put(key, listener);
        if (isResumed()) startLocationUpdates();
    }

    private final BaseActivity.LocationUpdateCallback locationCallback = new BaseActivity.LocationUpdateCallback() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) return;
            lastLocation = location;
            for (CustomLocationListener listener : new ArrayList<>(locationListeners.values())) {
                listener.onNewLocation(location);
            }
        }

        @Override
        public void onPermissionsRefused() {
            Log.d(TAG, "Location permission refused");
            isReceivingLocations = false;
        }
    };

    private void startLocationUpdates() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (isReceivingLocations || activity == null) return;
        isReceivingLocations = true;
        activity.requestLocationUpdates(locationCallback, true);
    }

    private void stopLocationUpdates() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (!isReceivingLocations || activity == null) return;
        isReceivingLocations = false;
        activity.stopLocationUpdates(locationCallback);
    }
}
