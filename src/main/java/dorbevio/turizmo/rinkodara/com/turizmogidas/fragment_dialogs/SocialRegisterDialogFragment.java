/*
 * Offers Facebook or Google sign-in from a dialog. Each button records the chosen login type and
 * checks the network. If it is available, it starts LoginActivity with a "type" extra and a
 * "screen" extra of 1, then dismisses. If not, it opens a NoInternetDialog on top and leaves this
 * dialog open. onStop resets the recorded login type to -1.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;

public class SocialRegisterDialogFragment extends DialogFragment {

    /**
     * These values are sent as the "type" extra, so LoginActivity receives 1 for Facebook and 2
     * for Google.
     */
    private static final int FB = 1, GOOGLE = 2;
    /**
     * -1 means no button has been pressed since the dialog was last stopped.
     */
    private int loginType = -1;

    public static SocialRegisterDialogFragment newInstance() {
        return new SocialRegisterDialogFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = (int) getResources().getDimension(R.dimen.width1);
        int height = (int) getResources().getDimension(R.dimen.height1);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.abb_background2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_frgm, container, false);

        TextView cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout facebookButton = view.findViewById(R.id.facebook_login_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = FB;
                processFbLogin();
            }
        });

        LinearLayout googleButton = view.findViewById(R.id.google_login_button);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = GOOGLE;
                processGoogleLogin();
            }
        });
        return view;
    }

    private void processGoogleLogin() {
        // Without a connection, the login screen is not started and this dialog stays up behind
        // the warning.
        if (InternetState.isNetworkAvailable(getActivity().getApplicationContext())) {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            intent.putExtra("type", GOOGLE);
            intent.putExtra("screen", 1);
            startActivity(intent);
            dismiss();
        } else {
            createNoInternetDialog();
        }
    }

    private void processFbLogin() {
        if (InternetState.isNetworkAvailable(getActivity().getApplicationContext())) {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            intent.putExtra("screen", 1);
            intent.putExtra("type", FB);
            startActivity(intent);
            dismiss();
        } else {
            createNoInternetDialog();
        }
    }

    private void createNoInternetDialog() {
        Bundle data = new Bundle();
        // NoInternetDialog reads the explanation as a string resource id
        data.putInt("txt", R.string.error_check_internet_connection);
        // Built directly instead of through newInstance, so it has no callbacks, and both of its
        // buttons only dismiss it.
        NoInternetDialog frg = new NoInternetDialog();
        frg.setArguments(data);
        // Shown through the activity's fragment manager, so it is not a child of this dialog.
        frg.show(getActivity().getFragmentManager(), "NoInternetDialogFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        loginType = -1;
    }
}
