/*
 * Bound service that wraps one ExoPlayer instance to play a single audio item chosen by an integer
 * media id. onCreate builds the player and registers the event listener. onBind reads the id and
 * an "autoplay" extra from the binding intent, sets play-when-ready and loads the item through the
 * URI from MediaModel. Clients then reach the service through MyBinder to control playback and
 * read position and duration. The event listener forwards the ready and ended states to an
 * optional OnPreparedListener and rewinds to the start when playback ends, and unbinding stops and
 * releases the player.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;

import java.io.IOException;

/*
 If the service is "started", it runs until the service or something else stops it
 If the service is "bound", it runs as long as something is bound to it
 If it is "started" and also "bound", it runs as long as it is started or is bound
 */
public class AudioService extends Service {
    private static final String TAG = AudioService.class.getSimpleName();
    /**
     * Intent extra key for the media id; a missing extra reads as 0, which loadFile rejects.
     */
    public static final String AUDIO_RES_ID = "audio_res_id";
    private SimpleExoPlayer exoPlayer;
    private final IBinder mBinder = new MyBinder(); //given to clients
    /**
     * The item currently loaded, kept so that a bind with the same id skips reloading.
     */
    private MediaModel activeAudioRes;
    private OnPreparedListener onPreparedListener = null;

    @Override
    public IBinder onBind(Intent intent) {
        int audioResId = intent.getIntExtra(AUDIO_RES_ID,0);
        boolean autoplay = intent.getBooleanExtra("autoplay",false);
        // Set before loading so that, with autoplay, playback starts as soon as the source becomes
        // ready.
        exoPlayer.setPlayWhenReady(autoplay);

        Log.d(TAG,"onBind() with audioResId: "+audioResId);
        try {
            // An IOException is only logged; the binder is returned either way.
            loadFile(audioResId);
        } catch (IOException e) {
            Log.d(TAG,"IOEXCEPTION");
        }
        return mBinder;
    }

    public int getDuration() {
        // ExoPlayer reports the duration in milliseconds as a long; it is narrowed to int here.
        return (int)exoPlayer.getDuration();
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"onCreate");
        super.onCreate();
        if (exoPlayer == null) {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this),
                    new DefaultTrackSelector(),
                    new DefaultLoadControl()
            );
            // The listener is registered once, when the player is created.
            exoPlayer.addListener(eventListener);

        }
    }

    public class MyBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    //When client unbinds self, stop and release the player
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"onUnbind()");
        exoPlayer.stop();
        exoPlayer.release();
        // Returning false means Android will not call onRebind for later binds.
        return false;
    }

    public interface OnPreparedListener {
        void onPrepared();
        void onFinished();
    }

    public void loadFile(int audioResId) throws IOException {
        // Ids of 0 or below stop the service and load nothing.
        if (audioResId <= 0) {
            Log.e(TAG,"ERROR: no audioResId provided");
            stopSelf();
            return;
        }

        // The same id is not reloaded, so the current playback position is kept.
        if (activeAudioRes != null && audioResId == activeAudioRes.getMediaId()) {
            Log.d(TAG,"File already loaded");
            return;
        }

        activeAudioRes = new MediaModel(audioResId);
        loadAudioToPlayer(activeAudioRes.getUri());
    }

    private void loadAudioToPlayer(Uri audioURI) {
        // DefaultDataSourceFactory handles file, asset, resource, content and network URIs; no
        // transfer listener is attached.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"),null);
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
        ExtractorMediaSource audioSource = mediaSourceFactory.createMediaSource(audioURI);
        // prepare replaces any previous source. Readiness arrives later as STATE_READY through
        // eventListener.
        exoPlayer.prepare(audioSource);
    }

    public void pausePlay() {
        Log.d(TAG,"pausePlay");
        exoPlayer.setPlayWhenReady(false);
    }

    public void startPlay() {
        Log.d(TAG,"startPlay");
        exoPlayer.setPlayWhenReady(true);
    }

    public void onPause() { }

    @Override
    public void onDestroy() { }
    public void onStop() { }
    @Override
    public void onLowMemory() { }

    public boolean isPlaying() {
        // Returns the play-when-ready flag, so it is also true while the player is buffering.
        return exoPlayer.getPlayWhenReady();
    }

    public int getCurrentPosition() {
        return (int)exoPlayer.getCurrentPosition();
    }

    /**
     * Takes a position in milliseconds.
     */
    public void jumpTo(int position) {
        long duration = exoPlayer.getDuration();
        // Clamped to 0..duration in milliseconds; for example, 90000 with a 60000 ms file seeks to
        // 60000. Before the duration is known only the lower bound applies.
        long newPositionInRealTime = duration == C.TIME_UNSET ? Math.max(0, position) : Math.min(Math.max(0, position), duration);
        exoPlayer.seekTo(newPositionInRealTime);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;

        // If the player is already ready, the new listener is called at once so it does not miss a
        // preparation that finished earlier; later READY transitions call it again.
        if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
            onPreparedListener.onPrepared();
        }
    }

    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG,"onPlayerStateChanged() playWhenReady: "+playWhenReady+", playbackState: "+playbackState);
            switch (playbackState) {
                // When playback ends the client is notified, then playback pauses and seeks to 0
                // so the next startPlay begins from the start.
                case Player.STATE_ENDED:
                    if (onPreparedListener != null) onPreparedListener.onFinished();
                    exoPlayer.setPlayWhenReady(false);
                    exoPlayer.seekTo(0);
                    break;
                case Player.STATE_READY:
                    if (onPreparedListener != null) onPreparedListener.onPrepared();
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {}

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG,"onPlayerError()");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {}

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        @Override
        public void onSeekProcessed() {
            Log.d(TAG,"onSeekProcessed()");
        }
    };
}
