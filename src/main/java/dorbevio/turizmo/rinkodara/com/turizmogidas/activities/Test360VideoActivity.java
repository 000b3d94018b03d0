/*
 * Loads a MediaModel by the id passed through newInstance, then has an ExoPlayer play its URI
 * through an extractor media source in a PlayerView with controls. If the media cannot be loaded,
 * the screen closes with a not-found toast before any player exists. On a playback error, the
 * screen closes with a no-internet message when the file is uncached and the device is offline,
 * and with a general error otherwise. The player is released in onDestroy.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Plays a 360 video from the media cache or its URL. Any playback error closes the screen with a
 * message.
 */
public class Test360VideoActivity extends BaseActivity {
    private static final String TAG = "Test360VideoActivity";
    private static final String BUNDLE_MEDIA_ID = "mediaId";
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.test_video_player_exo);

        // A missing extra gives -1, which is passed to MediaModel as is.
        MediaModel videoMedia = new MediaModel(getIntent().getIntExtra(BUNDLE_MEDIA_ID, -1));
        // The return keeps the player from being built after finish(), since finish() only
        // schedules the close.
        if (!videoMedia.loadData()) {
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Log.d(TAG, "Video URL: " + videoMedia.getUri());

        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        PlayerView playerView = findViewById(R.id.player_view);
        playerView.setUseController(true);
        playerView.setPlayer(player);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e(TAG, "onPlayerError: " + error.type);
                // Offline is blamed only for uncached media, because a cached file needs no
                // network.
                boolean offline = !videoMedia.isCached() && !InternetState.isNetworkAvailable(Test360VideoActivity.this);
                Toast.makeText(Test360VideoActivity.this,
                        offline ? R.string.error_no_internet_connection : R.string.error_error, Toast.LENGTH_LONG).show();
                finish();
            }
        });

        // The null listener means no bandwidth meter is attached; the user agent is built from
        // this screen's tag.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, TAG), null);
        player.prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoMedia.getUri()));
        // Playback starts as soon as enough of the source is buffered.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is null when the media could not be loaded.
        if (player != null) {
            player.release();
        }
    }

    /**
     * Builds the intent carrying the media id under the key that onCreate reads.
     */
    public static Intent newInstance(Context context, int mediaId) {
        Intent intent = new Intent(context, Test360VideoActivity.class);
        intent.putExtra(BUNDLE_MEDIA_ID, mediaId);
        return intent;
    }
}
