/*
 * Asks the user to confirm a download and can show how large it is. newInstance stores the size in
 * bytes in the arguments, and onCreateView shows a readable size label only when that size is
 * positive. The progress view is hidden. The download button calls the callback, if one was set
 * with setCallback, and then dismisses. Cancel only dismisses.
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
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class DownloadDialog extends DialogFragment {

    private static final String BUNDLE_DATA_SIZE = "data_size";
    private TravelSelectDialogAdapter adapter;

    private OnButtonClick callback;

    /**
     * For example, newInstance(0) gives a dialog with no size line, because only sizes above zero
     * are shown.
     */
    public static DownloadDialog newInstance(long fileSize) {
        DownloadDialog dialogFragment = new DownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_DATA_SIZE, fileSize);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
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
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.abb_background2);
    }

    public void setCallback(OnButtonClick onButtonClick) {
        this.callback = onButtonClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, which skips the label, so it keeps the visibility set in
            // the layout.
            long fileSize = bundle.getLong(BUNDLE_DATA_SIZE, 0);
            if (fileSize > 0) {
                String fileSizeReadable = Utils.bytesToReadableString(fileSize);
                TextView sizeTextView = view.findViewById(R.id.size_label);
                sizeTextView.setText(getString(R.string.msg_file_size) + ": " + fileSizeReadable);
                sizeTextView.setVisibility(View.VISIBLE);
            }
        }
        Button button = view.findViewById(R.id.download_button);
        // The callback runs before dismiss; with no callback set, the button just closes the
        // dialog.
        button.setOnClickListener(view1 -> {
            if (callback != null) {
                callback.onDownload();
            }
            dismiss();
        });

        TextView cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(view1 -> {
            dismiss();
        });

        View progressBar = view.findViewById(R.id.download_progress);
        progressBar.setVisibility(View.GONE);
        return view;
    }

    public interface OnButtonClick {
        void onDownload();
    }
}
