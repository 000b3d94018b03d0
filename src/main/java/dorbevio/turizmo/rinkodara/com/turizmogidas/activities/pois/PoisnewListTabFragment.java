/*
 * Renders a single tab of the POI list. It reads its tab type from its arguments and observes the
 * activity-scoped view model's filtered POI list. Each emission is sorted with PoisnewFilter.sort
 * for this tab type and handed to a PoiListRecyclerAdapter, while an empty list shows a label
 * instead. newInstance builds the arguments from an intent's extras plus the tab type, and
 * onCreateView expects them to be present.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.PoiListRecyclerAdapter;

import java.util.ArrayList;

public class PoisnewListTabFragment extends TourismFragment {
    /**
     * These tab constants travel in BUNDLE_TAB_TYPE and select the ordering used by
     * PoisnewFilter.sort.
     */
    public static final int POIS_TAB_AZ = 0;
    public static final int POIS_TAB_NEAREST = 1;
    public static final int POIS_TAB_TRIPADVISOR = 2;
    public static final int POIS_TAB_THUMB_RATE = 3;
    public static final String BUNDLE_TAB_TYPE = "tab_type";
    public static final int FIRESTORE_UPDATE = 3;

    private int tabType = -1;
    private RecyclerView objectsRecyclerView;
    private TextView noObjLabel;
    private PoiListRecyclerAdapter adapter;
    private PoisViewModel viewModel;
    private String TAG = PoisnewListTabFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to -1 when no tab type was stored.
        tabType = getArguments().getInt(BUNDLE_TAB_TYPE, -1);
        // The log tag gets a tab suffix; for the nearest tab it reads "PoisnewListTabFragment[1]".
        TAG += "[" + tabType + "]";
        Log.d(TAG,"onCreateView()");
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_poi_list, container, false);


        objectsRecyclerView = view.findViewById(R.id.objects_recycler_view);
        objectsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        noObjLabel = view.findViewById(R.id.noObjLabel);

        // This is the same activity-scoped view model used by the parent list fragment, so every
        // tab observes one shared filtered list.
        viewModel = ViewModelProviders.of(getActivity()).get(PoisViewModel.class);

        adapter = new PoiListRecyclerAdapter(getActivity(), viewModel);
        objectsRecyclerView.setAdapter(adapter);

        setObservers();

        return view;
    }

    private void setObservers() {
        // ViewModel change observers
        // Tied to this view, so a recreated view leaves no observer behind.
        viewModel.getFilteredPoiList().observe(getViewLifecycleOwner(), poiModels -> {
            Log.d(TAG, "getFilteredPoiList().observe()");
            // Empty list label
            if(poiModels.size() == 0) {
                    noObjLabel.setText(R.string.pois_search_empty);
                    noObjLabel.setVisibility(View.VISIBLE);
                    objectsRecyclerView.setVisibility(View.GONE);

            } else {
                // The label is made INVISIBLE rather than GONE, so it still occupies its layout
                // space. Each tab sorts the same shared list in its own order.
                noObjLabel.setVisibility(View.INVISIBLE);
                objectsRecyclerView.setVisibility(View.VISIBLE);

                // Sort list
                ArrayList<PoiModel2> sortedList = PoisnewFilter.sort(poiModels, tabType);

                // Load to adapter
                adapter.setPoiList(sortedList);
            }
        });
    }

    public static PoisnewListTabFragment newInstance(Intent intent, int type){
        Log.d("PoisnewListTabFragment", "newInstance() tType: " + type);
        PoisnewListTabFragment frag = new PoisnewListTabFragment();
        // The extras are copied into a new Bundle, then the tab type is added on top.
        Bundle args = new Bundle(intent.getExtras());
        args.putInt(BUNDLE_TAB_TYPE, type);
        frag.setArguments(args);
        frag.setArguments(args);
        return frag;
    }

}
