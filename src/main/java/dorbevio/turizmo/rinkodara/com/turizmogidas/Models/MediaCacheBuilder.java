/*
 * Wraps MediaModel.cache() so that a failure turns into a reaction the user can see. The caller
 * sets message resource ids and optional listeners through chained setters, then calls cache(). On
 * success, only the success listener runs. A no-internet failure opens a dialog that is given a
 * re-run of cache() and a toast of the error message as its two actions. A missing-permission
 * failure asks the activity for read permission and re-runs cache() once it is granted. Any other
 * code shows the error toast. Every retry goes back through the same builder, so its settings stay
 * in force.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

/**
 * Caching helper to create a nice reaction for caching fails.
 * It automatically asks user for no internet confirmations or read storage permission
 * Usage example:
 * new MediaCacheBuilder(model, activity)
 *      .setNoInternetMsg(R.string.error_no_internet_connection)
 *      .setNoReadPermissionMsg(R.string.error_no_permission_read_storage)
 *      .setErrorMsg(R.string.error_error)
 *      .cache();
 */

public class MediaCacheBuilder {
    private static final String TAG = MediaCacheBuilder.class.getSimpleName();
    private final BaseActivity baseActivity;
    /**
     * Null by default, so a successful cache is silent apart from the log line.
     */
    private Listener successCallback = null;
    private MediaModel mediaModel;
    private Listener refusePermissionCallback;
    /**
     * The defaults are string resource ids. The fields are read only when a failure is handled, so
     * a setter called after cache() but before the failure still takes effect.
     */
    int noInternetMsg = R.string.error_no_internet_connection;
    int noReadPermissionMsg = R.string.error_no_permission_read_storage;
    int errorLoadingFileMsg = R.string.error_error;

    public interface Listener {
        void onEvent();
    }

    /**
     * The activity provides the toast context, the fragment manager for the dialog and the
     * read-permission request.
     */
    public MediaCacheBuilder(MediaModel mediaModel, BaseActivity activity) {
        this.mediaModel = mediaModel;
        this.baseActivity = activity;
    }

    public MediaCacheBuilder setRefusePermissionCallback(Listener callback) {
        refusePermissionCallback = callback;
        return this;
    }

    public MediaCacheBuilder setNoInternetMsg(int noInternetMsg) {
        this.noInternetMsg = noInternetMsg;
        return this;
    }

    public MediaCacheBuilder setNoReadPermissionMsg(int noReadPermissionMsg) {
        this.noReadPermissionMsg = noReadPermissionMsg;
        return this;
    }

    public MediaCacheBuilder setErrorMsg(int errorLoadingFileMsg) {
        this.errorLoadingFileMsg = errorLoadingFileMsg;
        return this;
    }

    public MediaCacheBuilder setSuccessCallback(Listener successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    /**
     * Safe to call again: MediaModel.cache() reports success at once when the model already reads
     * as cached, and each retry path comes back here.
     */
    public void cache() {

        mediaModel.cache(new MediaModel.CacheCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess()");
                if (successCallback != null)
                    successCallback.onEvent();
            }

            @Override
            public void onFailure(int errorCode) {
                Log.d(TAG, "initiateTrackLoading: onError(): " + errorCode);
                // These codes come straight from MediaModel.isCachingPossible(), which checks the
                // network before permissions.
                if (errorCode == MediaModel.ERROR_NO_INTERNET) {
                    NoInternetDialog.newInstance(
                            noInternetMsg,
                            MediaCacheBuilder.this::cache,
                            () -> Toast.makeText(baseActivity, errorLoadingFileMsg, Toast.LENGTH_LONG).show())
                            .show(baseActivity.getFragmentManager(), "NoInternetDialog");
                } else if (errorCode == MediaModel.ERROR_NO_PERMISSIONS) {
                    Log.d(TAG, "No permissions");
                    // The listener receives whether read permission was granted. Granting restarts
                    // the whole attempt, so internet and both storage permissions are checked
                    // again from the start.
                    baseActivity.openFileReadPermissionDialog(granted -> {
                        if (granted) {
                            Log.d(TAG, "PERMISSION GRANTED");
                            MediaCacheBuilder.this.cache();
                        } else {
                            // The refuse callback runs only after the no-permission toast, and
                            // only on this path.
                            Toast.makeText(baseActivity, noReadPermissionMsg, Toast.LENGTH_LONG).show();
                            if (refusePermissionCallback != null)
                                refusePermissionCallback.onEvent();
                        }
                    });
                } else {
                    Log.d(TAG, "Unknown error");
                    // This branch covers every code other than the two above, including whatever
                    // FileDownloader reports.
                    Toast.makeText(baseActivity, errorLoadingFileMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
