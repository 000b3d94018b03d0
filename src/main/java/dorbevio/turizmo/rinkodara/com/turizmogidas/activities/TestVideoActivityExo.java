/*
 * Plays a MediaModel's URI with ExoPlayer in a PlayerView. onCreate reads any saved position,
 * loads the model and builds the player with an adaptive track selector and a looping extractor
 * source. It then attaches a listener that reacts to playback errors and calls startOrResumePlayer
 * to seek, prepare and play. videoProgress and haveStartPosition are shared by onCreate, the error
 * listener and startOrResumePlayer. playOnStart carries the play state from onStop to onStart, and
 * onDestroy releases the player.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

/**
 * ExoPlayer version of the test player: it loops the video, restores the position after recreation
 * and pauses while out of sight. Playback errors close it, except a retry offered when offline. The
 * renderer callbacks are only used for logging.
 */
public class TestVideoActivityExo extends BaseActivity implements VideoRendererEventListener {
    private static final String TAG = "TestVideoActivityExo";
    private static final String BUNDLE_MEDIA_ID = "mediaId";
    private static final String BUNDLE_PROGRESS = "videoProgress";
    private PlayerView exoPlayerView;
    /**
     * Milliseconds to start from. It is set from the saved bundle and refreshed on each player
     * error, so a retry knows where playback stopped.
     */
    private long videoProgress = 0;
    /**
     * True only after recreation from a bundle. It decides both whether startOrResumePlayer seeks
     * and whether prepare resets the position.
     */
    private boolean haveStartPosition = false;
    private LoopingMediaSource loopingSource;
    private SimpleExoPlayer player;
    /**
     * Records in onStop whether playback was requested, so onStart resumes only a video that was
     * playing.
     */
    private boolean playOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.test_video_player_exo);

        if (savedInstanceState != null) {
            videoProgress = savedInstanceState.getLong(BUNDLE_PROGRESS, 0);
            // Set even when the bundle held no progress key, because position 0 is never saved. A
            // recreated activity therefore seeks to 0 and keeps that position through prepare.
            haveStartPosition = true;
        }
        Log.d(TAG, "onLoad videoprogress: " + videoProgress);

        int mediaId = getIntent().getIntExtra(BUNDLE_MEDIA_ID, -1);
        MediaModel videoMedia = new MediaModel(mediaId);

        // On a failed load the player stays null, which is why onStop and onDestroy check for
        // null.
        if (!videoMedia.loadData()) {
            Toast.makeText(TestVideoActivityExo.this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            killPlayerActivity();
            return;
        }

        Log.d(TAG, "Is cached? " + videoMedia.isCached());
        Log.d(TAG, "Video URL: " + videoMedia.getUri());

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // The adaptive factory lets the selector switch video tracks using bandwidth estimates
        // from the meter.
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        exoPlayerView = findViewById(R.id.player_view);
        exoPlayerView.setUseController(true);
        exoPlayerView.requestFocus();
        exoPlayerView.setPlayer(player);

        // With a null transfer listener, this factory reports no data-transfer events.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), null);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The null handler and listener mean source events are not observed here; load failures
        // reach the player listener instead.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(videoMedia.getUri(), dataSourceFactory, extractorsFactory, null, null);
        // Wraps the source so it repeats without end, so finishing the content never ends
        // playback.
        loopingSource = new LoopingMediaSource(mediaSource);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(TAG, "Listener-onPlayerError: " + error.type);
                // Captured before the outcome is decided, so the retry path can seek back here (it
                // only seeks when haveStartPosition is set).
                videoProgress = player.getCurrentPosition();
                // Only source (loading) errors can come from being offline; renderer and other
                // errors go to the else branch.
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    error.getSourceException().printStackTrace();

                    // The dialog is offered only when the video must come from the network and no
                    // network is available. A cached file, or an online device, gets the generic
                    // error and closes.
                    if (!videoMedia.isCached() && !InternetState.isNetworkAvailable(TestVideoActivityExo.this)) {
                        // The first callback retries through startOrResumePlayer on the same
                        // player and source; the second closes the activity.
                        NoInternetDialog.newInstance(0, () -> startOrResumePlayer(), () -> killPlayerActivity()).show(getFragmentManager(), "NoInternetDialog");
                    } else {
                        Toast.makeText(TestVideoActivityExo.this, R.string.error_error, Toast.LENGTH_LONG).show();
                        killPlayerActivity();
                    }
                } else {
                    // Non-source errors, such as an unsupported codec, come back on every prepare,
                    // so they close the player like the source errors above.
                    Toast.makeText(TestVideoActivityExo.this, R.string.error_error, Toast.LENGTH_LONG).show();
                    killPlayerActivity();
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG, "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onSeekProcessed() {
            }
        });

        // Registers this activity for the renderer callbacks below, of which only the size change
        // logs anything.
        player.setVideoDebugListener(this);
        startOrResumePlayer();
    }

    /**
     * Prepares and starts the looping source. It is called on first load and again on the offline
     * dialog's retry.
     */
    private void startOrResumePlayer() {
        Log.d(TAG, "startOrResumePlayer() at " + videoProgress);
        // Example: recreated at 42000 ms, the player seeks to 42000 before prepare and prepare is
        // told not to reset the position, so play resumes at 42000. On a first launch no seek is
        // made, and prepare starts from the default position.
        if (haveStartPosition) {
            player.seekTo(videoProgress);
        }
        player.prepare(loopingSource, !haveStartPosition, false);
        // Playback begins as soon as the player is ready after preparing.
        player.setPlayWhenReady(true);
    }

    /**
     * Closes the screen from the error paths and the dialog. onBackPressed runs first, and finish
     * is then called unconditionally.
     */
    private void killPlayerActivity() {
        onBackPressed();
        finish();
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v(TAG, "onVideoSizeChanged [ width: " + width + " height: " + height + "]");
        Log.d(TAG, "RES:(WxH):" + width + "X" + height + "\n           " + height + "p");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");
        // Out of sight the video pauses; onStart plays it on if it was playing.
        if (player != null) {
            // Read before pausing, since after setPlayWhenReady(false) the flag would always read
            // false.
            playOnStart = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()...");
        // On the first start playOnStart is false, so only startOrResumePlayer begins playback;
        // later starts follow the state saved in onStop.
        if (playOnStart) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        if (player != null) {
            // Frees the decoders and other resources the player holds; the player must not be used
            // afterwards.
            player.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        // Position 0 is not written; onCreate then reads the default 0 anyway.
        if (player.getCurrentPosition() > 0) {
            outState.putLong(BUNDLE_PROGRESS, player.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    public static Intent newInstance(Context context, int mediaId) {
        Intent intent = new Intent(context, TestVideoActivityExo.class);
        intent.putExtra(BUNDLE_MEDIA_ID, mediaId);
        return intent;
    }
}
