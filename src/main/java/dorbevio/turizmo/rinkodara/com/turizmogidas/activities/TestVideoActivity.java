/*
 * Plays one media item in a VideoView with the platform MediaController and keeps the playback
 * position across pause, resume and recreation. onCreate loads the MediaModel named by the intent
 * extra, points the view at its URI and registers this activity as prepared and error listener.
 * onPrepared then seeks to the stored position and starts. onPause records the position in
 * videoProgress, onResume seeks back to it, and onSaveInstanceState writes it to the bundle that
 * onCreate reads.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class TestVideoActivity extends BaseActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String BUNDLE_PROGRESS = "progress";
    private static final String BUNDLE_MEDIA_ID = "mediaId";
    private static final String TAG = "TestVideoActivity";
    private VideoView mVideoView;
    /**
     * Set only in onPrepared; until then onPause, onResume and onSaveInstanceState leave the view
     * alone, since the player has no position yet.
     */
    private boolean videoStarted = false;
    /**
     * Milliseconds. It is restored from the bundle in onCreate, overwritten in onPause, and used
     * as the seek target in onPrepared and onResume.
     */
    private int videoProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");
        setContentView(R.layout.test_video_player);

        mVideoView = this.findViewById(R.id.videoView);

        if(savedInstanceState != null) {
            videoProgress = savedInstanceState.getInt(BUNDLE_PROGRESS, 0);
        }

        // -1 when the extra is absent; newInstance is how callers supply it.
        int mediaId = getIntent().getIntExtra(BUNDLE_MEDIA_ID, -1);

        MediaModel model = new MediaModel(mediaId);
        // Runs before loadData, and the isCached log below shows the cache state after this call.
        model.removeCache();

        // A failed load shows a toast and leaves the screen; the return keeps the rest of the
        // setup from running with a model that has no data.
        if(!model.loadData()) {
            Toast.makeText(TestVideoActivity.this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }

        Log.d(TAG, "Is cached? " + model.isCached());
        Log.d(TAG, "Setting URL: " + model.getUri());

        mVideoView.setVideoURI(model.getUri());

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared()");
        mVideoView.seekTo(videoProgress);
        mVideoView.start();
        videoStarted = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");

        if(videoStarted) {
            mVideoView.pause();
            videoProgress = mVideoView.getCurrentPosition();
            Log.d(TAG, "Progress paused: " + videoProgress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() progress: " + videoProgress);
        // A zero position is skipped, because either nothing has played yet or onPrepared will do
        // the first start.
        if(videoStarted && videoProgress != 0) {
            Log.d(TAG, "Resuming player");
            mVideoView.seekTo(videoProgress);
            mVideoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        // Without a started video nothing is stored, and onCreate then falls back to 0.
        if(videoStarted) {
            outState.putInt(BUNDLE_PROGRESS, mVideoView.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    public static Intent newInstance(Context context, int mediaId) {
        Intent intent = new Intent(context, TestVideoActivity.class);
        intent.putExtra(BUNDLE_MEDIA_ID, mediaId);
        return intent;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(TAG, "onError() what: " + what + ", extra: " + extra);
        Toast.makeText(TestVideoActivity.this, R.string.error_error, Toast.LENGTH_LONG).show();
        // Returning false leaves the error marked as unhandled, so VideoView goes on with its own
        // default error handling after the toast.
        return false;
    }
}
