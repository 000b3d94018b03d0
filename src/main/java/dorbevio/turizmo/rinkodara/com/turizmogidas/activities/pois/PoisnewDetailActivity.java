package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;

/**
 * Single-pane host for PoisnewDetailFragment; the intent extras become the fragment's arguments.
 */
public class PoisnewDetailActivity extends BaseActivity {
    private static final String TAG = PoisnewDetailActivity.class.getSimpleName();

    /**
     * A context that is not an Activity, such as the application context, needs a new task to
     * start from.
     */
    public static Intent newInstance(Context context, int poiId) {
        Intent intent = new Intent(context, PoisnewDetailActivity.class);
        intent.putExtra(BUNDLE_POI_ID, poiId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.poisnew_detail_act);

        // On recreation the FragmentManager restores the old fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.poi_detail_frame, PoisnewDetailFragment.newInstance(getIntent()))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment has opened the home screen for a POI it could not load; nothing is left to
        // show here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.poi_detail_frame);
        if (fragment instanceof PoisnewDetailFragment && !((PoisnewDetailFragment) fragment).isLoadedSuccessfully()) {
            finish();
        }
    }
}
