package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Tells the player that the task has a help place, opened from the help item of the quiz menu.
 */
public class GameHasPoiHelpDialog extends DialogFragment {

    private static final String TAG = "GameHasPoiHelpDialog";

    public static GameHasPoiHelpDialog newInstance() {
        return new GameHasPoiHelpDialog();
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = (int) getResources().getDimension(R.dimen.width1);
        int height = (int) getResources().getDimension(R.dimen.height1);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.help_dialog_background);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_task_help_frgm, container, false);

        TextView helpText = view.findViewById(R.id.helpText);
        helpText.setText(R.string.game_task_has_help_poi);
        view.findViewById(R.id.helpImg).setVisibility(View.GONE);
        view.findViewById(R.id.helpBtn).setOnClickListener(v -> dismiss());

        return view;
    }
}
