/*
 * Shows the route list in the sidebar. It inflates the layout, makes the fragment's toolbar the
 * activity's action bar with up navigation, and fills a vertical RecyclerView through
 * RouteListAdapter with the routes held by the activity-scoped RoutesViewModel. It also logs an
 * analytics event for opening the list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.RouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;

public class RoutesnewListFragment extends Fragment {
    private static final String TAG = RoutesnewListFragment.class.getSimpleName();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Without an activity there is no view model to read from, so no view is created.
        if (baseActivity == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.routesnew_list_fragment, container, false);
        // Scoping to the activity returns the same view model instance that RoutesnewActivity and
        // the detail fragment use.
        RoutesViewModel viewModel = ViewModelProviders.of(baseActivity).get(RoutesViewModel.class);
        setHasOptionsMenu(true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.routes_toolbar_title));
        baseActivity.setSupportActionBar(toolbar);

        // The action bar can be absent, so up navigation is enabled only when one was set.
        if (baseActivity.getSupportActionBar() != null) {
            baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        RecyclerView recyclerView = view.findViewById(R.id.routes_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        RouteListAdapter adapter = new RouteListAdapter(baseActivity);
        // The adapter gets the list once, when the view is created.
        adapter.setDataList(viewModel.getRouteList());
        recyclerView.setAdapter(adapter);

        FAnalytics.logOpenList(getActivity(), "Routes");

        return view;
    }


}
