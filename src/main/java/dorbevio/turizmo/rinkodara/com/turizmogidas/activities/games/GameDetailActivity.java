/*
 * Reads a game by the id in its intent, fills the detail views once in onCreate, then keeps the
 * download button in step with DataDownloadService. onResume registers a local broadcast receiver
 * and sets the button from the service's running flag or from the game's cached flag; onPause
 * unregisters it. downloadGame checks connectivity and storage permission, asks for confirmation,
 * and starts the service, and the receiver turns the service's broadcasts into progress or a final
 * state. startQuiz records a start time, which onActivityResult uses when it builds the extras for
 * the results screen.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.FloatingDownloadProgressButton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.DownloadDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataDownloadService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * One game, from the GameModel.GAME_ID extra: its photo, description, duration, distance and
 * download size. The round button downloads the game for offline use, shows the download's
 * progress, and then starts the quiz; a finished quiz opens its results.
 */
public class GameDetailActivity extends BaseActivity {
    private static final String TAG = "GameDetailActivity";

    private GameModel game;
    private FloatingDownloadProgressButton downloadButton;
    /**
     * Number of files the download fetches, counted when the first progress arrives.
     */
    private int mediaCount = 0;
    private long quizStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.game_detail_act);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // A missing extra gives -1; when getOne finds no game, the activity closes before any view
        // is looked up.
        game = GameModel.getOne(getIntent().getIntExtra(GameModel.GAME_ID, -1));
        if (game == null) {
            Toast.makeText(this, R.string.error_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(game.getName());

        ImageView photo = findViewById(R.id.img);
        if (game.getPhotoMedia() != null) {
            Glide.with(this).load(game.getPhotoMedia().getAnyUrl()).into(photo);
        }
        ((TextView) findViewById(R.id.gameName)).setText(game.getName());
        if (!Utils.isEmpty(game.getDescription())) {
            ((TextView) findViewById(R.id.description)).setText(game.getHtmlDescription());
        }
        showLabel(R.id.gameTime, R.string.game_detail_duration, game.getPrettyTime());
        String distance = game.getFormatedDistance();
        // An empty distance yields "", so showLabel hides the row; otherwise the short distance
        // unit string is appended after a space.
        showLabel(R.id.gameDist, R.string.game_detail_distance,
                Utils.isEmpty(distance) ? "" : distance + " " + getString(R.string.dist_short_km));
        // Kilobytes become bytes for the readable string, and the long factor keeps the
        // multiplication out of int overflow: 2048 KB gives 2097152 bytes. A size of 0 or less
        // passes "" and hides the row.
        showLabel(R.id.gameSize, R.string.msg_file_size,
                game.getDataSizeKb() > 0 ? Utils.bytesToReadableString(game.getDataSizeKb() * 1024L) : "");

        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.addOnClickListener(new FloatingDownloadProgressButton.onClickListener() {
            @Override
            public void download() {
                downloadGame();
            }

            @Override
            public void play() {
                startQuiz();
            }
        });
    }

    /**
     * "Label: value", or hidden when there is no value.
     */
    private void showLabel(int viewId, int labelResId, String value) {
        TextView view = findViewById(viewId);
        // The view is only ever hidden, never made visible again; that is enough because each
        // label is set just once, in onCreate.
        if (Utils.isEmpty(value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(getString(labelResId) + ": " + value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When onCreate finished the activity for an unknown game, downloadButton was never looked
        // up, so nothing below may run.
        if (game == null) {
            return;
        }
        // Registered only while resumed; the state is read again here for what came meanwhile.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverGameCache,
                new IntentFilter(DataDownloadService.ACTION_GAME_CACHE));
        // While a download is still running, the button keeps the in-progress state, and its
        // progress arrives through the receiver registered above.
        if (DataDownloadService.isDownloadRunning(DataDownloadService.ACTION_GAME_CACHE, game.getGameID())) {
            downloadButton.setState(FloatingDownloadProgressButton.STATE_DOWNLOAD_IN_PROGRESS);
        } else {
            // The data is reloaded so that a download which finished while the screen was paused,
            // and whose broadcast was missed, is seen as cached.
            game.loadData();
            downloadButton.setState(game.isCached() ? FloatingDownloadProgressButton.STATE_PLAY
                    : FloatingDownloadProgressButton.STATE_DOWNLOAD);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverGameCache);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void downloadGame() {
        Log.d(TAG, "downloadGame()");
        // Each failed check either retries this whole method later or stops with a message; only
        // an error code of 0 or below reaches the download dialog.
        int errorCode = MediaModel.isCachingPossible();
        if (errorCode == MediaModel.ERROR_NO_INTERNET) {
            // Retry calls downloadGame again, so every check is repeated after the user responds.
            NoInternetDialog.newInstance(R.string.error_check_internet_connection,
                    () -> downloadGame(),
                    () -> Toast.makeText(this, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show())
                    .show(getFragmentManager(), "NoInternetDialog");
        } else if (errorCode == MediaModel.ERROR_NO_PERMISSIONS) {
            // A granted permission restarts all the checks from the top; a refusal ends with a
            // message.
            openFileReadPermissionDialog((granted) -> {
                if (granted) downloadGame();
                else Toast.makeText(this, R.string.error_no_permission_read_storage, Toast.LENGTH_LONG).show();
            });
        } else if (errorCode > 0) {
            Toast.makeText(this, R.string.error_download_unsuccesfull, Toast.LENGTH_LONG).show();
        } else {
            // The service starts only from the dialog's callback, and the button switches to
            // in-progress before the first broadcast can arrive.
            DownloadDialog downloadDialog = DownloadDialog.newInstance(game.getDataSizeKb() * 1024L);
            downloadDialog.setCallback(() -> {
                downloadButton.setState(FloatingDownloadProgressButton.STATE_DOWNLOAD_IN_PROGRESS);
                startService(DataDownloadService.newInstance(this, DataDownloadService.ACTION_GAME_CACHE, game.getGameID()));
            });
            downloadDialog.show(getFragmentManager(), "download_dialog");
        }
    }

    /**
     * The service reports progress as a count of finished files, and a last broadcast with
     * "is_finished"; broadcasts for other games are ignored.
     */
    private BroadcastReceiver mReceiverGameCache = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mReceiverGameCache() " + Utils.extras(intent));
            // A broadcast without an id reads as -1 and is dropped along with those for other
            // games.
            if (intent.getIntExtra(DataDownloadService.BUNDLE_DOWNLOAD_ITEM_ID, -1) != game.getGameID()) {
                return;
            }
            if (intent.getBooleanExtra(DataDownloadService.BUNDLE_IS_FINISHED, false)) {
                // The game is reloaded first so its cached state matches what the service wrote. A
                // positive error code returns the button to download; anything else, including a
                // missing code read as -1, enables play.
                game.loadData();
                if (intent.getIntExtra(DataDownloadService.BUNDLE_ERROR_CODE, -1) > 0) {
                    downloadButton.setState(FloatingDownloadProgressButton.STATE_DOWNLOAD);
                } else {
                    downloadButton.setState(FloatingDownloadProgressButton.STATE_PLAY);
                }
            } else {
                if (mediaCount == 0) {
                    mediaCount = game.getAllMedia(true).size();
                }
                int finished = intent.getIntExtra(DataDownloadService.BUNDLE_PROGRESS, 0);
                // This is the percent of files done: 3 of 12 gives 3 * 100 / 12 = 25. Math.max
                // keeps a game with no media from dividing by zero.
                downloadButton.setDownloadProgress(finished * 100 / Math.max(mediaCount, 1));
            }
        }
    };

    private void startQuiz() {
        Log.d(TAG, "startQuiz()");
        Intent intent = new Intent(this, QuizActivity.class);
        // intValue makes this an int extra; passing the Integer would select the Serializable
        // overload of putExtra, and getIntExtra would not find it.
        intent.putExtra(GameModel.GAME_ID, game.getGameID().intValue());
        // The time is taken just before launch, so the interval measured in onActivityResult
        // covers the quiz alone.
        quizStartTime = System.currentTimeMillis();
        startActivityForResult(intent, QuizActivity.QUIZ_REQUEST_CODE);
    }

    /**
     * A quiz played to its end returns RESULT_OK with its wrong answers; the results get them,
     * the time it took in ms and the game's distance in km.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, any other result code, or missing data leaves the user on this
        // screen.
        if (requestCode == QuizActivity.QUIZ_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, GameResultsActivity.class);
            intent.putExtra(GameModel.GAME_ID, game.getGameID().intValue());
            intent.putExtra(GameResultsActivity.INCORRECT_ANSWERS, data.getIntExtra(GameResultsActivity.INCORRECT_ANSWERS, 0));
            // This is the elapsed time in ms since startQuiz: started at 1000 and returned at
            // 91000 gives 90000.
            intent.putExtra(GameResultsActivity.TIME, System.currentTimeMillis() - quizStartTime);
            // Dividing by 1000.0 keeps the fraction: 2500 becomes 2.5, not 2.
            intent.putExtra(GameResultsActivity.DISTANCE, game.getDistance() / 1000.0);
            startActivity(intent);
        }
    }
}
