/*
 * Hosts the POI browsing screen: a list fragment in the sidebar and, when the layout has a map
 * frame, a map fragment beside it. onCreate detects the dual-pane layout, seeds the shared
 * PoisViewModel filter from intent extras on a fresh start, and adds fragments only when the
 * fragment manager has not restored them. Choosing a POI changes the view model's active POI, and
 * an observer opens its details as a sidebar fragment or a separate activity depending on whether
 * the map frame is visible. Menu items open the filter fragment or a full map activity carrying
 * the current filter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class PoisnewActivity extends BaseActivity {
    private static final String TAG = PoisnewActivity.class.getSimpleName();

    private PoisViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        forcePortraitModeOnSmallScreens();
        setContentView(R.layout.poisnew_act);

        //dualMode check
        boolean isDualPane;
        // Dual pane depends on whether the inflated layout contains a map frame; it is recomputed
        // on every creation, so a layout swap on rotation updates it.
        if (findViewById(R.id.mapFrame) != null)
            isDualPane = true;
        else
            isDualPane = false;
        getIntent().putExtra("dualPane", isDualPane);

        //init viewModel
        viewModel = ViewModelProviders.of(this).get(PoisViewModel.class);

        //init view model filter (from Intent extras only when there is no saved state)
        if(savedInstanceState != null) {
            // Reapplying the extras here would overwrite the filter the retained view model
            // already holds.
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent " + Utils.extras(getIntent()));
        } else {
            viewModel.getFilter().setFilterFromIntent(getIntent().getExtras());
        }

        setObservers();

        FragmentManager fm = getSupportFragmentManager();
        //Fragment list, fragment map
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null , loading list fragment");
            Fragment fragListTmp = new PoisnewListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sidebar, fragListTmp)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        } else {
            Log.d(TAG, "savedInstanceState != null , doing nothing");
            //fragment will be restored
        }

        if (isDualPane && fm.findFragmentById(R.id.mapFrame) == null) {
            // The map fragment is built from the activity intent, which now carries the dualPane
            // flag. A map fragment restored from saved state is kept instead.
            Fragment fragMapTmp = PoisnewMapFragment.newInstance(getIntent());
            fm.beginTransaction().add(R.id.mapFrame, fragMapTmp)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }

    private void setObservers() {
        // A null active POI is ignored; any other opens the detail screen for its id.
        viewModel.getActivePoi().observe(this, (PoiModel2 model) -> {
            Log.d(TAG,"getActivePoi().observe()");
            if(model != null)
                openDetailScreen(model.getId());
        });
    }


    /* open filter menu */
    private void openFilterFragment() {
        Log.d(TAG, "openFilterFragment()");
        // The filter is added over the sidebar content with a back stack entry, so back removes it
        // and shows what was beneath again.
        PoisnewFilterFragment fragFilter = PoisnewFilterFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.sidebar, fragFilter)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
    }


    /* POI detail screen / switch fragment */
    void openDetailScreen(Integer poiId) {
        Log.d(TAG, "openDetailScreen() for: " + poiId);
        // Visibility matters here, not just presence: a map frame that exists but is hidden sends
        // the user to a separate detail activity.
        if (isDualFrame()) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.sidebar);
            // When a detail fragment already shows, its back stack entry is popped and the
            // fragment removed synchronously, so the new detail replaces it instead of stacking on
            // top.
            if (oldFragment.getClass() == PoisnewDetailFragment.class) {
                Log.d(TAG, "removing");
                getSupportFragmentManager().popBackStackImmediate();
                getSupportFragmentManager().beginTransaction().remove(oldFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitNow();
            }

            // The named back stack entry lets back return from the detail to whatever the sidebar
            // showed before.
            getSupportFragmentManager().beginTransaction().add(R.id.sidebar, PoisnewDetailFragment.newInstance(poiId))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("detailas").commit();
        } else {
            startActivity(PoisnewDetailActivity.newInstance(this, poiId));
        }
    }


    private boolean isDualFrame() {
        View rightFrame = findViewById(R.id.mapFrame);
        boolean rightFrameVisible = (rightFrame != null && rightFrame.getVisibility() == View.VISIBLE);
        Log.d(TAG, "isDualFrame(): " + rightFrameVisible);
        return rightFrameVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            // Home passes 0 to the view model's setActivePoi before falling through to the base
            // handling.
            case android.R.id.home:
                viewModel.setActivePoi(0);
                break;
            case R.id.menu_filter_icon:
                Log.d(TAG, "R.id.menu_filter_icon");
                openFilterFragment();
                break;
            case R.id.poi_menu_map: {
                Intent i = new Intent(this, PoisnewMapActivity.class);
                // The map activity gets the current filter as extras, in the same bundle form
                // newInstance uses.
                i.putExtras(viewModel.getFilter().makeBundle());
                startActivity(i);
                break;
            }
        }

        // Handled items also reach the base handler, and its return value is what the menu sees.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The filter goes in as extras; onCreate reads it back only when there is no saved state.
     */
    public static Intent newInstance(Context context, PoisnewFilter filter) {
        Log.d(TAG,"newInstance()");
        Intent intent = new Intent(context, PoisnewActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }
}
