/*
 * An abstract AppCompatActivity base that gives subclasses shared plumbing: locale-wrapped
 * context, slide transitions on every start and finish, an audio player fragment slot, a
 * confirmation dialog before leaving the task root, and loading spinners. Its main flow is
 * location access. requestLocationUpdates goes through checkGPSPermissions, which asks for the
 * runtime permission and then for device location settings. The results come back through
 * onRequestPermissionsResult and onActivityResult, which rerun the check until it ends in
 * onGranted or onRefused. The pending GPS and file-read callbacks are kept in fields, so only the
 * most recent request of each kind gets its answer.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LocaleHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.DefaultAudioFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    // ---- Shared constants
    public final static String BUNDLE_POI_ID = "poiId";
    /**
     * Keys for Intent extras and arguments shared by subclasses, so the sender and the receiver
     * use the same strings.
     */
    public final static String BUNDLE_ROUTE_ID = "routeId";
    public final static String BUNDLE_IS_FROM_MAP = "mapCall";
    public final static String BUNDLE_ACTION = "action";
    public final static String BUNDLE_CALLER= "caller";
    public final static String BUNDLE_IGNORE_SIDEBAR= "ignoreSide";


    // ---- Private variables
    private static final String TAG = "BaseActivity";
    /**
     * Set by openFileReadPermissionDialog and read in onRequestPermissionsResult; a later request
     * replaces the earlier listener.
     */
    private FileReadPermissionListener fileReadCallback;
    /**
     * Holds the caller of the latest checkGPSPermissions across the asynchronous permission,
     * settings-check and resolution-dialog steps; each new check overwrites it.
     */
    private GPSPermissionCallback newGpsPermissionCallback;
    /**
     * Created lazily in requestLocationUpdates together with locationRequest, so the two are
     * either both null or both set.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;


    // ---- LIFECYCLE

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context that
        // LocaleHelper.setLocale returns, because it is installed before onCreate runs.
        super.attachBaseContext(LocaleHelper.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    // ---- COMMON UTILITIES

    public void logScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reports the size of the current display area in pixels, so the width and height follow
        // the current orientation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Log.d(TAG, "SCREEN SIZE: "+width + " x " +height);
    }


    public void expandThroughCutouts () {
        Window window = getWindow();
        // Together these flags make the status bar translucent and let the window extend past the
        // screen insets, so content draws behind the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }


    /**
     * Dual-pane layouts are recognised by the views they contain: the result is true only when
     * both R.id.sidebar and R.id.mapFrame exist under the content view. A null activity or a
     * missing content view gives false.
     */
    public static boolean isDualPane(BaseActivity activity){
        if(activity == null){
            return false;
        }
        View contentView = activity.findViewById(android.R.id.content);
        if(contentView == null){
            return false;
        }
        View sidebar = contentView.findViewById(R.id.sidebar);
        View mapFrame = contentView.findViewById(R.id.mapFrame);

        return sidebar != null && mapFrame != null;
    }

    public boolean isDualPane(){
        return BaseActivity.isDualPane(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { return true; }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up arrow behaves like Back, so it goes through the exit dialog when this is
        // the task root.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied right after super.finish() so it replaces the default
        // transition for this close.
        overridePendingTransitionExit();
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity through this class slides forward, and that includes the share
        // chooser started by shareURL.
        overridePendingTransitionEnter();
    }

    // --- AUDIO PLAYER
    public void loadAudioPlayer(int audioResId, boolean openFragment){
        Log.d(TAG, "loadAudioPlayer() audioResId: "+audioResId);
        // Zero or negative resource ids are ignored and leave any current player in place.
        if(audioResId <= 0 ){
            return;
        }
        DefaultAudioFragment audioPlayerFragment = DefaultAudioFragment.newInstance(audioResId, openFragment);
        // replace() keeps at most one player in R.id.audio_player_frame, and any earlier one is
        // dropped in this transaction.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.audio_player_frame, audioPlayerFragment)
                .commit();
    }

    public void removeAudioPlayer(){
        Log.d(TAG, "removeAudioPlayer()");
        // The cast assumes that the fragment in the audio frame is a DefaultAudioFragment; if the
        // frame is empty, nothing happens.
        DefaultAudioFragment toRemove = (DefaultAudioFragment) getSupportFragmentManager()
                .findFragmentById(R.id.audio_player_frame);
        if(toRemove!=null) {
            Log.d(TAG, "Fragment found, removing");
            // onStop is called on the fragment by hand before the removal transaction is
            // committed.
            toRemove.onStop();
            getSupportFragmentManager().beginTransaction().remove(toRemove).commit();
        }
    }


    // --- ANIMATIONS
    /**
     * Default transition methods for Activity and Fragments. Default position is slide from left
     * for backward navigation, or slide from right for foward navigation
     */
    protected void overridePendingTransitionEnter() {
        // Forward navigation: the new screen enters from the right while the old one leaves to the
        // left.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    protected void overridePendingTransitionExit() {
        // Backward navigation mirrors the enter animation: the screen below enters from the left
        // while the closing one leaves to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }



    // ---- FILE READ PERMISSIONS UTILITIES

    public void openFileReadPermissionDialog(FileReadPermissionListener listener){
        Log.d(TAG, "openFileReadPermissionDialog()");
        this.fileReadCallback = listener;
        // Runtime permissions exist only from API 23. Below that no request is made, so
        // fileReadCallback is stored but not called from here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // This request code must match case 4 in onRequestPermissionsResult.
            final int REQ_READ_FILE_PERMISSION = 4;
            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_READ_FILE_PERMISSION);
        }
    }

    // ---- GPS ----

    public interface GPSPermissionCallback{
        void onGranted();
        void onRefused();
    }

    /**
     * Check if gps is permitted and on. And calls callback with result
     * @param callback callback
     */
    public void checkGPSPermissions (GPSPermissionCallback callback){
        // There are two stages. If fine location is not granted, the runtime request is started
        // and the flow continues in onRequestPermissionsResult case 6. Otherwise device location
        // settings are checked, and the outcome is onGranted, the resolution dialog, or onRefused.
        Log.d(TAG, "checkGPSPermissions()");
        // Stored in a field because the answer can arrive in a different callback, after the
        // permission dialog or the settings dialog.
        this.newGpsPermissionCallback = callback;
        // 1 Check permissions
        if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            final int REQ_GPS_PERMISSION = 6;
            Log.d(TAG, "NO PERMISSION to access GPS, requesting");
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_GPS_PERMISSION);
        } else {
            // Permission granted, check if on
            LocationRequest mLocationRequest = LocationRequest.create();
            // Checks the settings against a default LocationRequest. setAlwaysShow asks Play
            // services to offer the resolution dialog whenever settings need changing.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest)
                    .setAlwaysShow(true);
            SettingsClient client = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnCompleteListener(task1 -> {
                // ON SUCCESS
                try {
                    // getResult throws the ApiException when the settings are not satisfied, which
                    // sends control to the status-code switch below.
                    LocationSettingsResponse response = task1.getResult(ApiException.class);
                    // Success - we can send a request to the location service
                    Log.d(TAG, "GPS is on " + response.toString());
                    if(newGpsPermissionCallback!=null){
                        newGpsPermissionCallback.onGranted();
                    }
                } catch (ApiException exception) {
                    // Status codes other than these two call neither onGranted nor onRefused.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Show the dialog to allow user on the GPS
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                Log.d(TAG, "Darau dialoga GPS ijungimui");
                                // The result of this dialog returns to onActivityResult under
                                // REQ_OPEN_DIALOG_FOR_GPS_SETTING.
                                startIntentSenderForResult(resolvable.getResolution().getIntentSender(),
                                        REQ_OPEN_DIALOG_FOR_GPS_SETTING, null, 0, 0, 0, null);
                            } catch (ClassCastException ignored) {
                                // Ignore, should be an impossible error.
                            } catch (IntentSender.SendIntentException sendException) {
                                sendException.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            if(newGpsPermissionCallback!=null) {
                                newGpsPermissionCallback.onRefused();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Request code for the location-settings resolution dialog; it is kept apart from permission
     * codes 4 and 6.
     */
    private final static int REQ_OPEN_DIALOG_FOR_GPS_SETTING = 5;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode: "+requestCode);
        switch (requestCode) {
            case REQ_OPEN_DIALOG_FOR_GPS_SETTING:
                switch (resultCode) {
                    // Enabling location through the dialog reruns the full check, so onGranted
                    // arrives through the normal success path.
                    case RESULT_OK:
                        Log.d(TAG, "RESULT_OK");
                        checkGPSPermissions(newGpsPermissionCallback);
                        break;
                    // Dismissing the settings dialog ends the flow with onRefused; any result code
                    // other than OK or CANCELED reports nothing.
                    case RESULT_CANCELED:
                        Log.d(TAG, "Not given access");
                        if(newGpsPermissionCallback!=null) {
                            newGpsPermissionCallback.onRefused();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        // Always passed to super, so that fragments started for a result still receive their
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Common onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult() requestCode: "+requestCode);

        switch (requestCode) {
            // Matches REQ_READ_FILE_PERMISSION. Only the first result, READ_EXTERNAL_STORAGE,
            // decides the outcome, and an empty grantResults array counts as refused.
            case 4:
                // No callback, no listener
                if(fileReadCallback == null){
                    Log.d(TAG, "NERA CALLBACKO");
                    return;
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fileReadCallback.onResult(true);
                } else {
                    fileReadCallback.onResult(false);
                }
                return;

            // Must match REQ_GPS_PERMISSION in checkGPSPermissions. After a grant, the check runs
            // again so location settings are verified before onGranted.
            case 6:
                // An empty grantResults array counts as refused as well.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "REQ_GPS_PERMISSION Granted");
                    checkGPSPermissions(newGpsPermissionCallback);
                } else {
                    Log.d(TAG, "REQ_GPS_PERMISSION NOT Granted");
                    if(newGpsPermissionCallback !=null) {
                        newGpsPermissionCallback.onRefused();
                    }
                }
                return;

            default:
                // Codes not handled here go to super, so fragment permission requests still reach
                // their fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    // ---- GMS Location updates
    public static abstract class LocationUpdateCallback extends LocationCallback {
        /**
         * Only the newest fix of each batch is forwarded.
         */
        @Override public void onLocationResult(LocationResult locationResult) {
            onLocationChanged(locationResult.getLastLocation());
        }

        public abstract void onLocationChanged(Location location);

        /**
         * Called when the permission and settings flow started by requestLocationUpdates ends in
         * refusal.
         */
        public abstract void onPermissionsRefused();
    }

    public void requestLastLocation(LocationUpdateCallback listener) {
        Log.d(TAG, "requestLastLocation()");
        // The wrapper turns continuous updates into a one-shot request: after the first fix
        // reaches the listener, it unregisters itself by passing this to stopLocationUpdates.
        LocationUpdateCallback callback = new LocationUpdateCallback() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
                stopLocationUpdates(this);
            }

            @Override
            public void onPermissionsRefused() {
                listener.onPermissionsRefused();
            }
        };
        requestLocationUpdates(callback, true);
    }

    public void requestLocationUpdates(LocationUpdateCallback callback, boolean checkPermissions) {

        Log.d(TAG, "requestLocationUpdates()");
        // If Utils.checkGPSSensor returns false, nothing is requested and the callback is never
        // told.
        if(!Utils.checkGPSSensor(this, true)){
            return;
        }


        if(mFusedLocationClient == null && locationRequest == null){
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            locationRequest = LocationRequest.create();
            // Updates are asked for about every 5 seconds and are accepted as often as once per
            // second.
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(1000);
        }

        // With checkPermissions true the request is deferred: after a grant this method calls
        // itself with false, so the request is registered only once permission and settings are
        // both confirmed.
        if(checkPermissions) {
            // 1. Check permissions
            checkGPSPermissions(new GPSPermissionCallback() {
                @Override
                public void onGranted() {
                    Log.d(TAG, "onGranted()");
                    requestLocationUpdates(callback, false);
                }

                @Override
                public void onRefused() {
                    Log.d(TAG, "onRefused()");
                    callback.onPermissionsRefused();
                }
            });
        } else {
            // Check permissions
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                Log.d(TAG, "NO ACCESS_FINE_LOCATION Permission");
                return;
            }
            // A null Looper makes the callbacks run on the main thread's looper.
            mFusedLocationClient.requestLocationUpdates(locationRequest, callback, null);
        }
    }

    /**
     * Must get the same callback instance that was registered; requestLastLocation passes its own
     * wrapper.
     */
    public void stopLocationUpdates(LocationUpdateCallback callback){
        Log.d(TAG, "stopLocationUpdates()");
        if(mFusedLocationClient != null){
            // When the client was never created there is nothing to remove, so the call is
            // skipped.
            mFusedLocationClient.removeLocationUpdates(callback);
        }
    }

    // ---- SCREEN SIZE UTILITIES
    public boolean isScreenLarge() {
        // Masks screenLayout down to its size bits; only SCREENLAYOUT_SIZE_XLARGE counts as large,
        // so a LARGE tablet returns false.
        final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isScreenLarge = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        Log.d(TAG, "isScreenLarge(): "+isScreenLarge);
        return isScreenLarge;
    }

    /**
     * Some activities supports only portrait mode on phone devices, so they may call this method
     */
    protected void forcePortraitModeOnSmallScreens(){
        // Only screens reported as XLARGE keep their rotation, and all other sizes are locked to
        // portrait.
        if (!isScreenLarge()) {
            Log.d(TAG, "forcePortraitModeOnSmallScreens() to Portrait mode");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    // ---- BACK PRESSED
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // When this activity is the last in its task, Back shows a confirmation dialog instead of
        // closing right away.
        if(isTaskRoot()){
            // Last activity in the stack, ask before exiting
            Log.d(TAG, "This is last activity in the stack");
            displayOnExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    // ---- SHARING DIALOG
    protected void shareURL(String url){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser lets the user pick any app that accepts plain text, and it opens with the
        // forward slide because this class overrides startActivity.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share_using)));
    }

    // ===  DIALOGS
    private void displayOnExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes calls finish(), which plays the exit slide, and No just dismisses the dialog.
        builder.setMessage(R.string.msg_sure_to_exit_app)
                .setPositiveButton(R.string.msg_yes, (dialog, which) -> finish())
                .setNegativeButton(R.string.msg_no, null).show();
    }

    // ---- UTILITY INTERFACES AND METOHDS
    public interface FileReadPermissionListener {
        void onResult(boolean permsOn);
    }

    public boolean isCurrentFragment(Class fragmentClass, @IdRes int containerId){
        Fragment currentfragment = getSupportFragmentManager().findFragmentById(containerId);
        // Compares exact classes, so a subclass of fragmentClass in the container does not count
        // as current.
        return (currentfragment != null && currentfragment.getClass() == fragmentClass);
    }


    // ---- LOADER
    public static class Loader {
        /**
         * The spinner is inflated with the content view as parent for layout params only, then
         * added on top of the existing content. The caller must keep the returned view for remove.
         * Any failure is logged and gives null.
         */
        public static View display(final Activity activity) {
            Log.d(TAG, "Loader->display()");
            try {
                LayoutInflater inflater = LayoutInflater.from(activity);
                ViewGroup content = activity.findViewById(android.R.id.content);
                View loadingIndicator = inflater.inflate(R.layout.fragment_loading_api, content, false);
                content.addView(loadingIndicator);
                return loadingIndicator;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        public static void remove(final Activity activity, View spinner){
            Log.d(TAG, "Loader->remove()");
            try {
                ViewGroup content = activity.findViewById(android.R.id.content);
                // Removing a null view, or one that is not a child of the content view, leaves the
                // layout unchanged.
                content.removeView(spinner);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner class tied to this activity that keeps its own spinner reference, so callers need
     * not hold the view. Each display replaces the stored reference, so remove takes away only the
     * most recently shown spinner.
     */
    public class SingleLoader {
        private View spinner;
        public void display() {
            Log.d(TAG, "Loader->display()");
            try {
                LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
                ViewGroup content = BaseActivity.this.findViewById(android.R.id.content);
                View loadingIndicator = inflater.inflate(R.layout.fragment_loading_api, content, false);
                content.addView(loadingIndicator);
                spinner = loadingIndicator;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        public void remove(){
            Log.d(TAG, "Loader->remove()");
            try {
                ViewGroup content = BaseActivity.this.findViewById(android.R.id.content);
                // Before any display, spinner is null and nothing is removed.
                content.removeView(spinner);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
