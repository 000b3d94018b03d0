/*
 * Hosts PoisnewMapFragment full screen, in portrait only; in landscape the activity finishes
 * immediately. The map fragment is added only on a fresh start and receives the intent extras as
 * its arguments. Back first clears an active POI, and only leaves the activity when none is
 * active.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;

public class PoisnewMapActivity extends BaseActivity {
    private static final String TAG = "PoisnewMapActivity";
    private PoisViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // In landscape the activity closes at once, before any view model or fragment is created.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
            return;
        }

        // Check intent extras
        Bundle extras;
        // When the intent carries no extras, an empty Bundle is used, so the fragment always
        // receives non-null arguments.
        if(getIntent().getExtras()==null){
            extras = new Bundle();
        } else {
            extras = getIntent().getExtras();
        }

        // VM set up
        viewModel = ViewModelProviders.of(this).get(PoisViewModel.class);


        // Launch Map Fragment, unless one was restored from saved state
        if (savedInstanceState != null) return;
        PoisnewMapFragment mapFragment = new PoisnewMapFragment();
        mapFragment.setArguments(extras);
        // The fragment goes into the content root, without a layout file of the activity's own.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commit();


    }

    @Override
    public void onBackPressed (){
        Log.d(TAG,"onBackPressed()");
        // Close active object
        if(viewModel.getActivePoi().getValue() != null) {
            // setActivePoi(0) is the same call the map fragment makes when its card is closed.
            viewModel.setActivePoi(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Log.d(TAG,"onOptionsItemSelected()");
        switch (item.getItemId()){

            // Home needs no handling here and is passed on to super.
            case android.R.id.home:

                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
