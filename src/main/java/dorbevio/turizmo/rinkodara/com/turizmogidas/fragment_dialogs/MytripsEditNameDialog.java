/*
 * A DialogFragment with a name field and OK and Cancel buttons. It must be made through
 * newInstance so that the name argument exists. OK passes the text to tripNameCallback and closes
 * the dialog. Cancel closes it without calling the callback. When the dialog is recreated, the
 * field is not reset from the arguments.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Asks for a trip name, prefilled with the current one (empty for a new trip), and hands a
 * non-empty name to the callback.
 */
public class MytripsEditNameDialog extends DialogFragment {

    private static final String TAG = "MytripsEditNameDialog";
    private static final String BUNDLE_NAME = "name";

    /**
     * The callback is not saved in the bundle. A dialog the system recreates therefore has a null
     * callback, and OK then only closes it.
     */
    private tripNameCallback callback;

    /**
     * The current name goes into the arguments bundle; the callback is kept only in a field.
     */
    public static MytripsEditNameDialog newInstance(tripNameCallback cb, String currentName) {
        Bundle data = new Bundle();
        data.putString(BUNDLE_NAME, currentName);
        MytripsEditNameDialog frg = new MytripsEditNameDialog();
        frg.setArguments(data);
        frg.callback = cb;
        return frg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the window's content is set, and onCreateDialog
        // runs before the view from onCreateView is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog().getWindow() != null) {
            // Replaces the default dialog frame with the app's background. This is done in
            // onResume, once the window exists.
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.abb_background2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mytrips_edit_name_dialog, container, false);
        final EditText nameInput = view.findViewById(R.id.tripNameInput);
        // Only on first creation. After a configuration change, savedInstanceState is non-null and
        // the field keeps what the user typed.
        if (savedInstanceState == null) {
            nameInput.setText(getArguments().getString(BUNDLE_NAME));
        }

        view.findViewById(R.id.ok).setOnClickListener(v -> {
            // The name is not trimmed, so a name made only of spaces counts as non-empty and is
            // accepted.
            String name = nameInput.getText().toString();
            // An empty name keeps the dialog open.
            if (name.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.mytrips_must_enter_name), Toast.LENGTH_SHORT).show();
                return;
            }
            if (callback != null) {
                // The callback runs before dismiss, while the fragment is still attached.
                callback.onOkClick(name);
            }
            dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        return view;
    }

    public interface tripNameCallback {
        void onOkClick(String newName);
    }
}
