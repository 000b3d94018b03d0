/*
 * Shows points of interest as a tabbed list. The tabs are chosen by FlavorConfig flags, and each
 * one is a PoisnewListTabFragment that shares this fragment's activity-scoped PoisViewModel.
 * Location updates are requested on creation, and again whenever page 1 is selected while no
 * location has been received. The first location delivered is handed to the view model, and the
 * callback then stops its own updates. The toolbar title follows the view model's type, and each
 * change to the search text is written into the view model's filter, which all tabs observe.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.arch.lifecycle.ViewModelProviders;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryTypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.ArrayList;
import java.util.List;

public class PoisnewListFragment extends TourismFragment {
    private static final String TAG = "PoisnewListFragment";
    private ViewPager viewPager;
    private  PoilistPagerAdapter2 mPagerAdapter;
    private boolean mDualPane = false;
    private Toolbar toolbar;
    private BaseActivity mBaseActivity;
    private PoisViewModel viewModel = null;

    /**
     * Set to true once a location has reached the view model. After that, selecting page 1 no
     * longer asks the activity for location updates.
     */
    private boolean distancesLoaded;

    /**
     * Each request gets at most one location: on the first fix the callback unregisters itself. If
     * permission is refused while page 1 is showing, the pager falls back to page 0.
     */
    private BaseActivity.LocationUpdateCallback locationCallback = new BaseActivity.LocationUpdateCallback() {
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged(): " + location);
            viewModel.setLocation(location);
            if(mBaseActivity != null) mBaseActivity.stopLocationUpdates(this);
            distancesLoaded = true;
        }
        public void onPermissionsRefused(){
            // Revert to the first tab
            if(viewPager.getCurrentItem()==1) viewPager.setCurrentItem(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.poisnew_list_fragment, container, false);
        // The view model is scoped to the activity, so this fragment and every tab fragment
        // receive the same PoisViewModel instance.
        mBaseActivity = (BaseActivity) getActivity();
        if (mBaseActivity != null)
            viewModel = ViewModelProviders.of(mBaseActivity).get(PoisViewModel.class);

        if(mBaseActivity != null) mDualPane = mBaseActivity.isDualPane();
        Log.d(TAG, "Is dual pane: " + mDualPane );

        toolbar = view.findViewById(R.id.toolbar);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu would not be invoked for
        // this fragment.
        setHasOptionsMenu(true);

        toolbar.setTitle(getString(R.string.pois_toolbar_title));
        // Reads both viewModel and toolbar, so it must run after both have been assigned above.
        setTypeObserver();

        if(mBaseActivity != null) {

            mBaseActivity.setSupportActionBar(toolbar);
            if (mBaseActivity.getSupportActionBar() != null)
                mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager = view.findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, because the tabs are built from the
        // adapter's page titles.
        setupViewPager(viewPager);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // This request runs at creation. The page-change listener below repeats it with the same
        // callback, but passes true as the second argument.
        if(mBaseActivity != null) mBaseActivity.requestLocationUpdates(locationCallback, false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageScrolled() position: " + position);
                // Request location once the second tab is selected
                if (position == 1 && !distancesLoaded) {
                    if (mBaseActivity != null) {
                        mBaseActivity.requestLocationUpdates(locationCallback, true);
                    } else {
                        // With no activity, no location can be requested, so the pager moves back
                        // to the first page.
                        viewPager.setCurrentItem(0);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(final int state) {}

        });

        setPoiInFavoritesListener();

        FAnalytics.logOpenList(getActivity(),"Pois");
        return view;
    }

    private void setTypeObserver(){
        // The observer is bound to this fragment's lifecycle. A null type leaves the current title
        // in place.
        viewModel.getType().observe(this, type -> {
            Log.d(TAG, "filterType. onchanged: " + type);
            if(type!=null) toolbar.setTitle(CategoryTypeModel.getTypeTitle(getContext(), type));
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    public void onViewStateRestored (Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored()");
    }

    private void setPoiInFavoritesListener(){
        Log.d(TAG, "setPoisInMyTripsListener()");
        // Add trip updates listener
        App.user.addTripUpdatesListener("poiList", pois -> {
            Log.d(TAG, "Trips updated");
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        Log.d(TAG,"setupViewPager()");
        // With no activity, no adapter is set and the pager stays empty.
        if(mBaseActivity == null) return;
        mPagerAdapter = new PoilistPagerAdapter2(getChildFragmentManager());

        // These checks fix the tab order: TripAdvisor, thumb rate, A–Z, near me. Each tab gets the
        // activity intent's extras plus its own tab constant.
        if(FlavorConfig.POIS_TAB_TRIPADVISOR) {
            mPagerAdapter.addFragment(
                    PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_TRIPADVISOR),
                    getString(R.string.pois_tab_tripadvisor));
        }
        if(FlavorConfig.POIS_TAB_THUMB_RATE) {
            mPagerAdapter.addFragment(
                    PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_THUMB_RATE),
                    getString(R.string.pois_tab_thumb_rate));
        }
        if(FlavorConfig.POIS_TAB_AZ) {
            mPagerAdapter.addFragment(
                    PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_AZ),
                    getString(R.string.pois_tab_az));
        }
        if(FlavorConfig.POIS_TAB_DISTANCE) {
            mPagerAdapter.addFragment(
                    PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_NEAREST),
                    getString(R.string.pois_tab_near_me));
        }

        viewPager.setAdapter(mPagerAdapter);
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        Log.d(TAG,"onPrepareOptionsMenu()");

        try {
            // In dual-pane layout the map menu item is hidden.
            if (mDualPane && menu.findItem(R.id.poi_menu_map) != null)
                menu.findItem(R.id.poi_menu_map).setVisible(false);

            // Every keystroke pushes the query into the shared filter. Returning false leaves the
            // SearchView's default handling in place. Any exception, such as a missing search
            // item, is caught and printed rather than crashing menu preparation.
            SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    Log.d(TAG, "onQueryTextChange: " + query);
                    viewModel.getFilter().setFilterText(query);
                    return false;
                }
            });


        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        Log.d(TAG, "onCreateOptionsMenu()");
        // The menu is inflated before super so that poi_list_menu items exist when
        // onPrepareOptionsMenu runs.
        inflater.inflate(R.menu.poi_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Holds two parallel lists: index i in mFragments and index i in mFragmentTitles describe the
     * same page. addFragment always appends to both, which keeps them aligned.
     */
    public static class PoilistPagerAdapter2 extends FragmentPagerAdapter {

        private final List<PoisnewListTabFragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        PoilistPagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        void addFragment(PoisnewListTabFragment fragment, String title) {
            Log.d(TAG,"PagerAdapter -> addFragment(): " + title);
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; no new fragment is created here.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


}
