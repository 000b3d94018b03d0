package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class SplashScreenActivity extends BaseActivity {

    private static String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * The delay is in milliseconds: 4000 is 4 seconds.
     */
    private static final int SPLASH_SCREEN_TIME = 4000;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        expandThroughCutouts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        Log.d(TAG, "Initiate splash screen");
        // The layout is set and the launch is posted in onResume; onPause drops a launch still
        // pending, so each return to the splash waits the full time once.
        setContentView(R.layout.splash_act);

        // Create handler and launch next activity after some time, so user can see splash screen
        handler.postDelayed(this::launchNextActivity, SPLASH_SCREEN_TIME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Launch Main activity after Splash screen is processed. If DB is not ready - launches another activity.
     */
    private void launchNextActivity() {
        Log.d(TAG, "launchNextActivity()");

        Log.d(TAG, "langId: " + LocaleHelper.getLangId(getApplicationContext())
                + ", User DB ready: " + App.user.getUserPrefValue("db_ready"));

        // If the database is not ready, the language selection screen opens first, and the flag
        // tells it that it was started from here.
        if (App.user.isDbReady()) {
            Log.d(TAG, "Starting DEFAULT_ACTIVITY: ");
            startActivity(new Intent(getApplicationContext(), Utils.defaultActionClass()));
        } else {
            Log.d(TAG, "launching languageSelect screen because database is nor ready");
            Intent i = new Intent(getApplicationContext(), LanguageSelectActivity.class);
            i.putExtra("fromLaunchScreen", true);
            startActivity(i);
        }
        finish();
    }
}
