/*
 * Summarizes a finished game. The intent supplies the game ID, the number of incorrect answers,
 * the elapsed time in milliseconds and the distance in kilometers. onCreate shows total and
 * correct answers, the distance in km or m, and the time. share fills a localized template with
 * those values and sends it through a chooser, and otherGame closes the screen. share reads the
 * fields that onCreate sets.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.text.DecimalFormat;

/**
 * Game result summary
 *
 */

public class GameResultsActivity extends AppCompatActivity {
    private static final String TAG = "GameResultsActivity";
    /**
     * These are the intent extra keys the sender must use; a missing time or distance defaults to
     * 0, which hides its block.
     */
    public static final String INCORRECT_ANSWERS = "incorrectAnswers";
    public static final String TIME = "time";
    public static final String DISTANCE = "distance";

    private GameModel gameData;
    private String time = null;
    private int incorrectAnswers = 0;
    private String gameNameVal = null;
    private String distanceVal = null;
    private double distance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_results_act);

        try {
            // getExtras returns null when the intent has no extras; the resulting exception closes
            // the screen, and the null check below stops the rest of onCreate.
            gameData = GameModel.getOne(getIntent().getExtras().getInt(GameModel.GAME_ID));
        } catch (NullPointerException e) {
            finish();
        }

        if (gameData == null) {
            finish();
            return;
        }
        gameNameVal = gameData.getName();

        // Correct answers are derived as the task count minus this value, e.g. 10 tasks with 3
        // wrong shows 7.
        incorrectAnswers = getIntent().getIntExtra(INCORRECT_ANSWERS, 0);
        long timeVal = getIntent().getLongExtra(TIME, 0);
        // The distance is read as kilometers, and the branch below switches to meters under 1.
        distance = getIntent().getDoubleExtra(DISTANCE, 0);

        TextView gameName = findViewById(R.id.gameName);
        gameName.setText(gameNameVal);

        RelativeLayout timeParent = findViewById(R.id.timeLayout);
        RelativeLayout distParent = findViewById(R.id.distanceLayout);

        TextView questionCount = findViewById(R.id.allQuestion);
        TextView correctCount = findViewById(R.id.correctQuestions);
        TextView distText = distParent.findViewById(R.id.distance_to_user);
        TextView timeText = timeParent.findViewById(R.id.time);

        // show question params
        questionCount.setText(String.valueOf(gameData.getTasks().size()));
        correctCount.setText(String.valueOf(gameData.getTasks().size() - incorrectAnswers));

        // show distance to walk
        if (distance == 0) {
            // INVISIBLE keeps the block's space in the layout instead of collapsing it.
            distParent.setVisibility(View.INVISIBLE);
        } else {
            // example text: <strong>24</strong> km.
            // @TODO - normal number conversion to units
            DecimalFormat f = new DecimalFormat("0.#");

            // "0.#" keeps at most one decimal: 2.46 becomes "2.5"; under 1 km, 0.4 becomes "400" m.
            Spanned distanceHtml;
            if (distance >= 1)
                distanceHtml = Html.fromHtml("<strong>" + f.format(distance) + "</strong> " + getString(R.string.dist_short_km));
            else
                distanceHtml = Html.fromHtml("<strong>" + f.format(distance * 1000) + "</strong>  " + getString(R.string.dist_short_meters));

            // The screen keeps the bold number; the share text takes the plain one.
            distanceVal = distanceHtml.toString();
            distText.setText(distanceHtml);
        }

        // show time result
        if (timeVal == 0) {
            timeParent.setVisibility(View.INVISIBLE);
        } else {
            // Passing the text through fromHtml and toString strips any markup, so the same plain
            // string serves both the screen and share().
            time = Html.fromHtml(getTimeText(timeVal)).toString();
            timeText.setText(time);
        }

        // The share button is hidden when the link that share() appends is empty.
        if (Utils.isEmpty("http://www.delfi.lt")) {
            // hide share button
            findViewById(R.id.shareButton).setVisibility(View.GONE);
        }
    }

    private String getTimeText(long duration) {
        // show time taken to complete
        PrettyTime pt = new PrettyTime();
        pt.setFormat(PrettyTime.FULL_FORMAT);
        // The duration arrives in milliseconds and PrettyTime gets whole seconds, e.g. 125500 ms
        // becomes 125.
        return pt.getDurationString(duration / 1000);
    }

    /**
     * This takes a View so it can serve as a layout click handler.
     */
    public void share(View view) {
        Log.d(TAG, "share()");
        StringBuilder shareMsg = new StringBuilder();

        int correctAnswers = gameData.getTasks().size() - incorrectAnswers;

        // The template that mentions distance is used only when onCreate built a distance string.
        if (distance == 0 || distanceVal == null)
            shareMsg.append(getString(R.string.game_share_msg));
        else
            shareMsg.append(getString(R.string.game_share_msg_with_km));

        // Each placeholder token in the template is swapped: #time, #distance, #okan for correct
        // answers and #totalan for the task count.
        String text =
                shareMsg.toString()
                        .replaceAll("#time", time == null ? "" : time)
                        .replaceAll("#distance", distanceVal)
                        .replaceAll("#okan", String.valueOf(correctAnswers))
                        .replaceAll("#totalan", String.valueOf(gameData.getTasks().size()));

        shareMsg = new StringBuilder(text);
        // The link is added after substitution, so the placeholder replacement never touches it.
        shareMsg.append("\n").append("http://www.delfi.lt");

        Log.d(TAG, "share msg: " + shareMsg.toString());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The game name becomes the subject for receiving apps that support one.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, gameNameVal);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg.toString());

        shareIntent.setType("text/plain");
        // createChooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_using)));
    }

    public void otherGame(View view) {
        // Closing returns to the previous screen, where another game can be chosen.
        finish();
    }
}
