/*
 * Draws POIs on a Mapbox map and keeps one highlighted "active" POI, both driven by the
 * activity-scoped PoisViewModel. Two caches are kept together: poiCategoryMarkerList maps a POI id
 * to its marker, and markerIconList maps a marker to its icon set so its state can be switched.
 * Both are cleared whenever the map is cleared. A positive poiId argument opens a detail-only
 * view, where the filtered-list observer is never registered. Outside dual pane, the fragment also
 * sets up its toolbar, applies the search filter from its arguments and creates the bottom-sheet
 * card.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

import java.util.ArrayList;

public class PoisnewMapFragment extends BaseMapFragment {
    private static final String TAG = "PoisnewMapFragment";
    /**
     * Defaults to true until onCreateView reads the real value from the activity.
     */
    private Boolean mDualPane = true;
    private PoisViewModel viewModel;
    private ArrayMap<Marker, IconManager.MyIcon> markerIconList = new ArrayMap<>();
    private ArrayMap<Integer, Marker> poiCategoryMarkerList = new ArrayMap<>();
    private Marker activeMarker;
    private IconManager mIconManager;
    /**
     * Becomes true when the fragment is opened with a positive poiId. Only the active POI's marker
     * is then drawn.
     */
    private boolean isDetailOnlyWindow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        View v = inflater.inflate(R.layout.poisnew_map, container, false);

        viewModel = ViewModelProviders.of(getActivity()).get(PoisViewModel.class);

        if(getArguments()!= null){
            // A missing poiId reads as 0. That is also the value passed elsewhere to close the
            // active POI.
            int pid = getArguments().getInt("poiId",0);
            Log.d(TAG, "getArguments() pid = " + pid);
            viewModel.setActivePoi(pid);
            if(pid>0) isDetailOnlyWindow = true;
        }

        mDualPane = BaseActivity.isDualPane((BaseActivity) getActivity());

        if(!mDualPane) {
            // Update filter from search params
            viewModel.getFilter().setFilterFromIntent((getArguments()));

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity != null) {
                setHasOptionsMenu(true);
                Toolbar toolbar = v.findViewById(R.id.toolbar);
                toolbar.setVisibility(View.VISIBLE);
                activity.setSupportActionBar(toolbar);
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }

            // Insert floating card
            initiatePoiBottomSheet(v.findViewById(R.id.bottom_sheet));
        }

        mIconManager = IconManager.getInstance(getContext());

        return v;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        Log.d(TAG,"onMapReady()");
        setDisplayCenterMeButton(true);

        // Set up viewModel observers
        viewModel.getActivePoi().observe(this, poi -> {
            if(poi!=null){
                loadSinglePoiToMap(poi);
            } else {
                // With no active POI, the previous marker goes back to its normal icon and the card
                // and audio player are removed.
                setMarkerState(activeMarker, markerIconList, IconManager.STATE_NORMAL);
                activeMarker = null;
                fitToScreen(false);
                hidePoiBottomSheet();
                removeAudioPlayer();
            }
        });

        if(!isDetailOnlyWindow) {
            // Skipped in detail-only mode, so no other markers are drawn there.
            viewModel.getFilteredPoiList().observe(this, poiList -> {
                Log.d(TAG, "getFilteredPoiList().observe. size: " + poiList.size());
                loadPoiListToMap(poiList);
            });
        }


        // Closing the card clears the active POI. The observer above then resets the marker, hides
        // the sheet and removes the audio player.
        setOnCardCloseListener(() -> {
            viewModel.setActivePoi(0);
        });
    }

    private void loadPoiListToMap(ArrayList<PoiModel2> poiList){
        Log.d(TAG,"loadPoiListToMap()");
        // The map and both caches are cleared together. If the caches kept stale ids,
        // setupPoiForMap would skip re-adding those POIs.
        mapboxMap.clear();
        // Markers were removed from the map, so drop their cached references
        poiCategoryMarkerList.clear();
        markerIconList.clear();
        for(PoiModel2 model : poiList){
            setupPoiForMap(model);
        }
        fitToScreen(false);
    }

    private void setupPoiForMap(PoiModel2 model){
        Integer id = model.getId();

        // A POI that already has a marker is skipped, so each id gets at most one marker.
        if(poiCategoryMarkerList.get(id)!=null) return;

        // Only the active POI's marker gets the highlighted icon
        PoiModel2 activePoi = viewModel.getActivePoi().getValue();
        // For example, with active POI id 12 and model id 12 the icon state is STATE_ACTIVE; any
        // other id gets STATE_NORMAL.
        int iconState = activePoi != null && id.equals(activePoi.getId()) ? IconManager.STATE_ACTIVE : IconManager.STATE_NORMAL;
        IconManager.MyIcon myIcon = mIconManager.getPoiCategoryMyIcon(model.getCatId());

        // A POI whose category has no icon gets no marker. loadSinglePoiToMap then stops at its
        // null-marker check.
        if (myIcon == null) return;
        Marker m = mapboxMap.addMarker(new MarkerOptions()
                .position(model.getMapboxLatLng())
                .icon(myIcon.getIcon(iconState))
                .setSnippet(id.toString())
                .setTitle("cat"));

        poiCategoryMarkerList.put(id, m);
        markerIconList.put(m, myIcon);
    }

    private void loadSinglePoiToMap(PoiModel2 poi){
        Log.d(TAG, "loadSinglePoiToMap() " + poi.getName());
        Integer id = poi.getId();

        // Set up marker and category marker
        setupPoiForMap(poi);
        Marker m = poiCategoryMarkerList.get(id);
        if(m==null) return;

        Log.d(TAG, "mReceiverPoiClick() poiId:  " + id);

        // Highlight the active marker
        setMarkerState(activeMarker, markerIconList, IconManager.STATE_NORMAL);
        IconManager.MyIcon myIcon = markerIconList.get(m);
        if(myIcon!=null){
            m.setIcon(myIcon.getIcon(IconManager.STATE_ACTIVE));
            activeMarker = m;
        }

        // The camera centres on the marker at zoom level 10, and the card for this id is shown.
        setCameraPosition(m.getPosition(), 10.0);
        showPoiCardInBottomsheet(id, true);

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d(TAG, "onMarkerClick()");
        // Reads the POI id from the snippet written in setupPoiForMap.
        Integer id = Integer.valueOf(marker.getSnippet());

        // Set active POI view model
        viewModel.setActivePoi(id);

        // Update marker states
        setMarkerState(activeMarker, markerIconList, IconManager.STATE_NORMAL);
        // The icons are switched here directly as well as through the active-POI observer.
        // Returning true marks the click as handled.
        setMarkerState(marker, markerIconList, IconManager.STATE_ACTIVE);
        activeMarker = marker;
        return true;
    }


    public static PoisnewMapFragment newInstance(Intent intent){
        PoisnewMapFragment f = new PoisnewMapFragment();
        // The intent's extras become the arguments as-is, including any poiId.
        f.setArguments(intent.getExtras());
        return f;
    }
}
