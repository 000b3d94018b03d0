/*
 * Builds an ExoPlayer for one fixed MP3 address when the activity is created and releases it when
 * the activity is destroyed. Playback events reach a single listener that only writes them to the
 * log, plus the track-selection count and, once loading stops, the reported duration. The activity
 * sets no layout and shows no player controls.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class TestExoPlayerMp3 extends Activity {

    public static String TAG = TestExoPlayerMp3.class.getSimpleName();

    private SimpleExoPlayer exoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // The player is released in onDestroy.
        prepareExoPlayerFromURL(Uri.parse("https://audio.example/data/property_files/lt1_002.mp3"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exoPlayer.release();
    }

    private void prepareExoPlayerFromURL(Uri uri) {

        // Default track selection and buffering policy; together with renderers built from this
        // context they make up the player.
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, loadControl);

        // The user agent is derived from the app plus the given name; the null argument attaches
        // no bandwidth listener to the data source.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "exoplayer2example"), null);
        // The extractor media source reads a progressive file such as this MP3 as a single stream,
        // choosing the extractor from the data itself.
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
        MediaSource mediaSource = mediaSourceFactory.createMediaSource(uri);

        // The listener is added before prepare so that events from the first load also reach it.
        exoPlayer.addListener(eventListener);
        exoPlayer.prepare(mediaSource);
    }

    /**
     * Initialised as a field when the instance is constructed, before onCreate runs, so it is
     * already non-null when prepareExoPlayerFromURL registers it.
     */
    private Player.EventListener eventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.d(TAG, "onTimelineChanged()");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "onTracksChanged()");
            // The length of the selection array is one entry per renderer, not the number of
            // tracks actually selected.
            Log.d(TAG, "trackSelLength: " + trackSelections.length);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "onLoadingChanged(): " + isLoading);

            // Loading can stop before the duration is known, so the logged value is not guaranteed
            // to be a real length.
            if (!isLoading) {
                Log.d(TAG, "Duration: " + exoPlayer.getDuration());
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "onPlayerStateChanged()");
        }

        // Repeat and shuffle changes are ignored entirely, since only one item is ever queued.
        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "onPlayerError()");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG, "onPositionDiscontinuity()");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(TAG, "onPlaybackParametersChanged()");
        }

        @Override
        public void onSeekProcessed() {
            Log.d(TAG, "onSeekProcessed()");
        }
    };
}
