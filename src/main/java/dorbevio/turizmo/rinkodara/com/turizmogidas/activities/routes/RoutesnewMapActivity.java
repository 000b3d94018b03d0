/*
 * Hosts the route map screen by filling the whole content area with a RoutesnewMapFragment.
 * Callers build the launching intent with newInstance, which packs an action, a route id and a POI
 * id as extras. On creation the intent goes into an activity-scoped RoutesViewModel, which the
 * fragment later fetches from this same activity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;

public class RoutesnewMapActivity extends BaseActivity {
    private static final String TAG = RoutesnewMapActivity.class.getSimpleName();

    /**
     * Sets the action and stores the ids under the "routeId" and "poiId" keys, which
     * RoutesViewModel.setArguments receives with the whole intent.
     */
    public static Intent newInstance(Context context, String action, int routeId, int poiId) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, RoutesnewMapActivity.class);
        intent.setAction(action);
        intent.putExtra("routeId", routeId);
        intent.putExtra("poiId", poiId);
        return intent;
    }

    public static Intent newInstance(Context context, String action, int routeId) {
        // Same intent, but with poiId set to -1.
        return newInstance(context, action, routeId, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Scoped to this activity, so the fragment's ViewModelProviders.of(activity) call returns
        // this instance with its arguments already set.
        RoutesViewModel mViewModel = ViewModelProviders.of(this).get(RoutesViewModel.class);
        mViewModel.setArguments(getIntent());
        // After recreation the fragment manager restores the earlier fragment, so adding one here
        // would put a second map on top of it.
        if (savedInstanceState == null) {
            Log.d(TAG, "Nera instanco, kuriu nauja mapsa");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RoutesnewMapFragment())
                    .commit();
        } else {
            Log.d(TAG, "LOADINT SENAJI");
        }
    }

    /**
     * On action bar click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        switch (item.getItemId()) {
            /* Activity Home / Up menu item - Back arrow at the top of activity */
            case android.R.id.home:
                // The up arrow acts like back, and the call still falls through to super.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult()");
    }
}
