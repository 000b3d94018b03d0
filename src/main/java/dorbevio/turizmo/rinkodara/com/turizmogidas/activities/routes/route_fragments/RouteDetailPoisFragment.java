/*
 * Lists the POIs of the route held by the shared RoutesViewModel and marks which of them the user
 * has in trips. It registers a trip-update listener on App.user under a fixed key. Whenever trips
 * change, it reflags every POI and refreshes the adapter, and it unregisters by the same key in
 * onDestroy.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.RouteDetailPoiListAdapter;

public class RouteDetailPoisFragment extends Fragment {
    private static String TAG = RouteDetailPoisFragment.class.getSimpleName();
    private RouteDetailPoiListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        BaseActivity activity = (BaseActivity) getActivity();
        RoutesViewModel viewModel = ViewModelProviders.of(activity).get(RoutesViewModel.class);
        RouteModel route = viewModel.getRouteDetail();

        // With no loaded route there is no view and no adapter, which is why onResume checks the
        // adapter for null.
        if (route == null || !route.isRouteLoaded()) {
            return null;
        }

        View view = inflater.inflate(R.layout.route_detail_tab_pois, container, false);
        RecyclerView poiRView = view.findViewById(R.id.tour_obj_recycle_view);
        poiRView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the list scrolls together with its parent container.
        poiRView.setNestedScrollingEnabled(false);

        adapter = new RouteDetailPoiListAdapter(route, activity);
        poiRView.setAdapter(adapter);

        // Must come after the adapter is created, because this call refreshes the adapter straight
        // away.
        setPoiInFavoritesListener(route);

        return view;
    }

    private void setPoiInFavoritesListener(RouteModel route) {
        Log.d(TAG, "setPoisInMyTripsListener");
        App.user.addTripUpdatesListener("routePoiList", handleValue -> {
            Log.d(TAG, "Trips updated");
            updatePoisInMytripStates(route);
        });

        updatePoisInMytripStates(route);
    }

    private void updatePoisInMytripStates(RouteModel route) {
        for (PoiModel2 poi : route.getPoiList()) {
            // Membership is tested by POI id against all POIs in the user's trips; the flag is set
            // to false as well as true, so POIs removed from trips are cleared.
            boolean isAdded = App.user.getAllPoisInTrips().contains(poi.getId());
            poi.setIsUserInTrips(isAdded);
            if (isAdded) Log.d(TAG, "Pazymiu " + poi.getName() + " = added");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Uses the same key as registration, so the listener added in onCreateView is the one
        // removed.
        App.user.removeTripUpdateListener("routePoiList");
        super.onDestroy();
    }
}
