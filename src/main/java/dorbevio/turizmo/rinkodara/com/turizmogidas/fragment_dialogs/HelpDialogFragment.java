/*
 * Shows a help dialog with optional HTML text and an image slot, sized from dimension resources on
 * each resume. The "txt" and "img" argument keys decide which of the two views are visible.
 * newInstance sets no arguments, so a caller has to supply them, or both views keep their layout
 * defaults. The OK button uses a touch listener to show a pressed look and closes the dialog when
 * the finger is released.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class HelpDialogFragment extends DialogFragment {

    private String txt, img;

    public static HelpDialogFragment newInstance() {
        return new HelpDialogFragment();
    }

    @Override
    public void onResume() {

        super.onResume();
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int width = (int) getResources().getDimension(R.dimen.width1);
        int height = (int) getResources().getDimension(R.dimen.height1);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.help_dialog_background);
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

        View view = inflater.inflate(R.layout.game_task_help_frgm, container, false);
        Bundle data = getArguments();
        TextView helpTxt = view.findViewById(R.id.helpText);
        ImageView helpImg = view.findViewById(R.id.helpImg);

        // Without arguments, neither view's visibility is changed here.
        if (data != null) {
            String textMessage = data.getString("txt");
            int gameId = data.getInt("gameId");
            if (textMessage != null) {
                helpTxt.setVisibility(View.VISIBLE);
                // The text is parsed as HTML, so markup in the string is rendered rather than
                // shown.
                helpTxt.setText(Html.fromHtml(textMessage));
            } else {
                helpTxt.setVisibility(View.GONE);
            }

            String picmsg = data.getString("img");
            // Only the presence of the "img" key counts; no image content is loaded into the view
            // here.
            if (picmsg != null) {
                helpImg.setVisibility(View.VISIBLE);
            } else {
                helpImg.setVisibility(View.GONE);

            }
        }

        final Button ok = view.findViewById(R.id.helpBtn);

        ok.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down sets the pressed colours; up restores them and dismisses; cancel, as when
                // the gesture is taken away, restores them without dismissing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ok.setTextColor(Color.parseColor("#F7C04B"));
                    ok.setBackgroundResource(R.drawable.player_btn_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ok.setTextColor(Color.WHITE);
                    ok.setBackgroundResource(R.drawable.finish_full_btn);
                    dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ok.setTextColor(Color.WHITE);
                    ok.setBackgroundResource(R.drawable.finish_full_btn);
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        return view;
    }

}
