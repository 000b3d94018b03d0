/*
 * Fragment that exposes shared action and pane key constants and a helper to drop the audio
 * player. removeAudioPlayer looks up the fragment in the audio_player_frame container of this
 * fragment's manager, stops it, and commits a transaction that removes it. Nothing happens when
 * the fragment is detached or the frame is empty.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.support.v4.app.Fragment;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.DefaultAudioFragment;

public class TourismFragment extends Fragment {
    public static final String DUAL_PANE = "dualPane";
    public static final String ACTION_ROUTE_LIST = "routeList";
    public static final String ACTION_ROUTE_DETAIL= "routeClick";
    public static final String ACTION_POI_CLICK = "poiClick";
    public static final String ACTION_POI_FILTER = "poiFilter";
    private static final String TAG = "TourismFragment";

    public void removeAudioPlayer() {
        Log.d(TAG, "removeAudioPlayer()");
        DefaultAudioFragment defaultAudioFragment = null;

        // getFragmentManager returns null while the fragment is not attached, and then the lookup
        // is skipped. The cast requires that whatever fills the frame is a DefaultAudioFragment.
        if (getFragmentManager() != null)
            defaultAudioFragment = (DefaultAudioFragment) getFragmentManager().
                    findFragmentById(R.id.audio_player_frame);

        if (defaultAudioFragment != null) {
            Log.d(TAG, "Fragment found, removing");
            // onStop is invoked directly because commit only schedules the removal, so the stop
            // logic runs now instead of when the transaction executes.
            defaultAudioFragment.onStop();
            getFragmentManager().beginTransaction().remove(defaultAudioFragment).commit();
        }
    }
}
