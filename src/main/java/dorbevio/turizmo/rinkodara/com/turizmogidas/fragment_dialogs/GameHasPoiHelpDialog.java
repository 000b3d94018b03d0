/*
 * Reuses the layout from HelpDialogFragment and changes only its content: the text is replaced
 * with the help-place message and the image is hidden.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Tells the player that the task has a help place, opened from the help item of the quiz menu.
 */
public class GameHasPoiHelpDialog extends HelpDialogFragment {

    private static final String TAG = "GameHasPoiHelpDialog";

    public static GameHasPoiHelpDialog newInstance() {
        return new GameHasPoiHelpDialog();
    }

    public void show(FragmentManager manager) {
        // Shown under TAG, so the fragment manager can find this dialog by that tag.
        show(manager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout that holds helpText and helpImg, and the two lookups
        // below depend on it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.helpText)).setText(R.string.game_task_has_help_poi);
        // GONE rather than INVISIBLE, so the image takes no space.
        view.findViewById(R.id.helpImg).setVisibility(View.GONE);
        return view;
    }
}
