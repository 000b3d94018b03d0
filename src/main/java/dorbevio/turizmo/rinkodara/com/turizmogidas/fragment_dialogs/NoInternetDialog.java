/*
 * Tells the user there is no connection, with an optional explanation and Try again and Cancel
 * buttons. newInstance puts the explanation's string resource id into the arguments only when it
 * is positive, and it stores both callbacks on the instance. onCreateView replaces the layout's
 * text only when it reads a positive id. Each button runs its callback, if one is set, and then
 * dismisses.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.TravelSelectDialogAdapter;

public class NoInternetDialog extends DialogFragment {

    private static final String TAG = "NoInternetDialog";
    private TravelSelectDialogAdapter adapter;
    private static final String BUNDLE_EXPLANATION = "txt";

    private TryagainCallback tryCallback;
    private CancelCallback cancelCallback;

    public static NoInternetDialog newInstance(int txt, TryagainCallback tryCb, CancelCallback cancelCb) {
        Bundle data = new Bundle();
        // Passing 0 leaves the key out, so the layout's default explanation text stays.
        if (txt > 0) {
            data.putInt(BUNDLE_EXPLANATION, txt);
        }
        NoInternetDialog frg = new NoInternetDialog();
        frg.setArguments(data);
        frg.setTryCallback(tryCb);
        frg.setCancelCallback(cancelCb);
        return frg;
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
        // Guards against a dialog without a window before setting the background.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.abb_background2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_no_internet, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as -1, which fails the check below and keeps the default text.
            int resourceId = bundle.getInt(BUNDLE_EXPLANATION, -1);
            if (resourceId > 0) {
                TextView explanationTextView = view.findViewById(R.id.explanation_text);
                explanationTextView.setText(getString(resourceId));
            }
        }

        Button tryAgain = view.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tryCallback != null) {
                    tryCallback.onTryAgain();
                }
                dismiss();
            }
        });

        TextView cancelButton = view.findViewById(R.id.cancel);
        // Cancel mirrors Try again: the optional callback first, then dismiss.
        cancelButton.setOnClickListener(view1 -> {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
            dismiss();
        });

        return view;
    }

    public void setTryCallback(TryagainCallback callback) {
        this.tryCallback = callback;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public interface TryagainCallback {
        void onTryAgain();
    }

    public interface CancelCallback {
        void onCancel();
    }
}
