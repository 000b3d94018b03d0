/*
 * Builds an AlertDialog from a layout with a green-tinted button and shows it. The listener is
 * read only when the button is tapped, so it can be set before or after show.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Tells the player the task was answered right. It cannot be cancelled: its only button closes it
 * and calls the OK listener, which moves the quiz on.
 */
public class GameCorrectAnswerDialog {

    private onOkClickListener listener;

    /**
     * The listener may be left null, in which case a tap only closes the dialog.
     */
    public void setOnOkClickListener(onOkClickListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back presses and taps outside the dialog are ignored, so the button is the only way to
        // close it.
        builder.setCancelable(false);

        // Inflated with a null root because the AlertDialog supplies the parent view.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.game_task_answ_ok_layout, null);
        Button okButton = dialogView.findViewById(R.id.dialog_btn);
        // SRC_ATOP tints the background drawable but keeps its shape.
        okButton.getBackground().setColorFilter(Color.parseColor("#67b252"), PorterDuff.Mode.SRC_ATOP);

        builder.setView(dialogView);
        final AlertDialog alert = builder.create();

        okButton.setOnClickListener(v -> {
            alert.dismiss();
            if (listener != null) {
                listener.onOkClick();
            }
        });
        alert.show();
    }

    public interface onOkClickListener {
        void onOkClick();
    }
}
