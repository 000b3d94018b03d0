/*
 * Hosts the routes screen by turning each action published by the activity-scoped RoutesViewModel
 * into a fragment swap in the sidebar container, and on dual-pane layouts it also adds a map
 * fragment to a second container. The launching intent feeds the view model only on first
 * creation. After that, each forward action shows the list, the route detail or the POI detail.
 * The isFirstFragment flag decides whether a swap is put on the back stack. onBackPressed pops the
 * fragment manager first and then moves the view model's stack, so both step back together.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class RoutesnewActivity extends BaseActivity {
    private static final String TAG = RoutesnewActivity.class.getSimpleName();


    private RoutesViewModel viewModel;
    /**
     * Stays true until the first action is handled, so the first sidebar fragment is placed
     * without a back stack entry and back then leaves the activity instead of emptying the
     * sidebar.
     */
    private boolean isFirstFragment = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        forcePortraitModeOnSmallScreens();
        setContentView(R.layout.routesnew_act);
        viewModel = ViewModelProviders.of(this).get(RoutesViewModel.class);

        // On recreation the fragment manager restores the sidebar fragments itself, so intent
        // arguments are applied only on first creation, and the restored current action is
        // skipped like a back step when it reaches the new observer.
        if (savedInstanceState != null) {
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent " + Utils.extras(getIntent()));
            // The restored sidebar fragment is already showing, so any swap after recreation
            // counts as a later one and is stacked.
            isFirstFragment = false;
            if (viewModel.getAction().getValue() != null) viewModel.getAction().getValue().setOnBackPressed(true);
        } else {
            // The view model reads the launching intent here, so the first action it publishes
            // comes from the intent.
            viewModel.setArguments(getIntent());


        }
        setActionObservers();
        // The findFragmentById check keeps a second map from being added on top of one the
        // fragment manager restored after recreation.
        if (isDualPane() && getSupportFragmentManager().findFragmentById(R.id.mapFrame) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mapFrame, new RoutesnewMapFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        } else {
            Log.d(TAG, "Paliekamas senas mapsas");
        }
    }


    private void setActionObservers() {
        Log.d(TAG, "setActionObservers()");

        viewModel.getAction().observe(RoutesnewActivity.this, (action) -> {
            Log.d(TAG, "getAction: " + action);
            // Null actions and actions flagged as back presses are only logged, so the sidebar
            // changes only for forward navigation.
            if (action != null && !action.isOnBackPressed()) {
                switch (action.getAction()) {
                    case TourismFragment.ACTION_ROUTE_LIST:
                        // The list is placed only as the first fragment; a later list action
                        // leaves the sidebar as it is.
                        if (isFirstFragment) {
                            addFragment(new RoutesnewListFragment(), R.id.sidebar, false);
                        }
                        break;

                    case TourismFragment.ACTION_ROUTE_DETAIL:
                        addFragment(new RoutesnewDetailFragment(), R.id.sidebar, !isFirstFragment);
                        break;

                    case TourismFragment.ACTION_POI_CLICK:
                        // A POI detail is stacked only when it is not the first fragment and does
                        // not replace another POI detail, so moving from POI to POI adds no back
                        // stack entries.
                        boolean addToBackStack = !(isFirstFragment ||
                                isCurrentFragment(PoisnewDetailFragment.class, R.id.sidebar));

                        addFragment(PoisnewDetailFragment.newInstance(viewModel.getActivePoiId()), R.id.sidebar, addToBackStack);
                        break;

                }

                // Once any action is handled, every later detail swap goes on the back stack.
                isFirstFragment = false;
            } else {
                Log.d(TAG, "killing event");
            }
        });
    }


    /**
     * Pakeicia fragmenta nurodytame konteineryje
     *
     * @param fragment
     * @param containerId
     * @param addToBackStack
     */
    public void addFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        Log.d(TAG, "addFragment() fragment=" + fragment.getClass().getSimpleName() + ", addToBackStack=" + addToBackStack);
        // Both branches replace the container's current fragment with the same open transition and
        // differ only in whether a back stack entry is recorded.
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The super call pops the fragment back stack, or finishes the activity when it is empty,
        // before the view model's stack is moved.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed()");
        viewModel.moveStackUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult(" + requestCode + ")");


    }


    public static Intent newInstance(Context context) {
        // A value of -1 stands for no route and no POI; the list action ignores both ids anyway.
        return newInstance(context, TourismFragment.ACTION_ROUTE_LIST, -1, -1);
    }

    public static Intent newInstance(Context context, String action, int routeId, int poiId) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, RoutesnewActivity.class);

        intent.setAction(action);
        // Only the route detail action carries routeId and poiId extras; any other action sends
        // just the action string.
        if (action.equals(TourismFragment.ACTION_ROUTE_DETAIL)) {
            intent.putExtra("routeId", routeId);
            intent.putExtra("poiId", poiId);
        }


        return intent;
    }


}
