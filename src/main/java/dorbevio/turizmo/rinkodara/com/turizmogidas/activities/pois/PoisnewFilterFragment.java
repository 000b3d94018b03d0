/*
 * Shows the category filter screen for the POI list. The fragment takes the PoisViewModel scoped
 * to the host activity, so the filter it edits is shared with anything else that asks that
 * activity for the same view model. The view model goes to FilterRecyclerViewAdapter, which drives
 * the category list. The toolbar's clear item empties the category filter and then goes back.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.FilterRecyclerViewAdapter;

public class PoisnewFilterFragment extends TourismFragment {

    private static final String TAG = PoisnewFilterFragment.class.getSimpleName();

    private BaseActivity mBaseActivity;
    private PoisViewModel viewModel;
    private FilterRecyclerViewAdapter catListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        final View root = inflater.inflate(R.layout.poi_list_filter_act, container, false);
        mBaseActivity = (BaseActivity) getActivity();

        // When the fragment is not attached, viewModel stays null and the adapter receives null.
        if(mBaseActivity != null) {
            viewModel = ViewModelProviders.of(mBaseActivity).get(PoisViewModel.class);
        }

        setHasOptionsMenu(true);

        // --- TOOLBAR ---
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // An empty string leaves the toolbar without a title.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Category list
        RecyclerView catListView = root.findViewById(R.id.cat_list);
        catListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the activity-scoped view model, so changes made in the list apply to
        // the shared filter.
        catListAdapter = new FilterRecyclerViewAdapter(mBaseActivity, viewModel);
        catListView.setAdapter(catListAdapter);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");
        // Clearing first ensures only the filter menu's items appear.
        menu.clear();
        inflater.inflate(R.menu.poi_filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear item is handled here; other items, including Up, go to the superclass.
        if(item.getItemId() == R.id.menu_clear) { // clear all category filters
            clearCategoryFilter();
            if(getActivity() != null) {
                getActivity().onBackPressed(); // go back
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearCategoryFilter() {
        Log.d(TAG, "clearCategoryFilter()");
        // Clears only the "cats" key of the shared filter and depends on viewModel having been set
        // in onCreateView.
        viewModel.getFilter().clearFilter("cats");
    }

    public static PoisnewFilterFragment newInstance() {
        Log.d(TAG, "newInstance()");
        // Needs no arguments, since all state comes from the activity's view model.
        return new PoisnewFilterFragment();
    }
}
