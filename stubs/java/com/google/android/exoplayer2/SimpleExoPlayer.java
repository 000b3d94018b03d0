// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here); a player
// that decodes nothing: its position follows SystemClock while playing, and its duration is what the source reports.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * prepare() goes to STATE_BUFFERING at once and, in a task on the main looper, reads the duration from the source
 * (ExtractorMediaSource.readDurationMs) and goes to STATE_READY, or to STATE_IDLE with a source error. While ready
 * and playWhenReady, the position advances with the clock; at the duration the player goes to STATE_ENDED, or back
 * to 0 for a LoopingMediaSource. With a duration of C.TIME_UNSET it never ends by itself.
 * Listener calls made from inside a listener call are queued until it returns.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Queue<Consumer<Player.EventListener>> pendingEvents = new ArrayDeque<>();
    private boolean notifying;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long positionClockMs;
    private final Runnable loadSource = this::loadSource;
    private final Runnable reachEnd = this::reachEnd;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored in this stub, unlike ExoPlayer, which passes video renderer events to this listener.
     */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * resetState is ignored in this stub; in ExoPlayer, true also resets the timeline, manifest
     * and track selections.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        setPosition(resetPosition ? 0 : getCurrentPosition());
        durationMs = C.TIME_UNSET;
        setPlaybackState(STATE_BUFFERING);
        notifyListeners(listener -> listener.onLoadingChanged(true));
        handler.removeCallbacks(loadSource);
        handler.post(loadSource);
    }

    private void loadSource() {
        MediaSource source = mediaSource instanceof LoopingMediaSource ? ((LoopingMediaSource) mediaSource).childSource : mediaSource;
        try {
            durationMs = ((ExtractorMediaSource) source).readDurationMs();
        } catch (IOException e) {
            setPlaybackState(STATE_IDLE);
            ExoPlaybackException error = ExoPlaybackException.createForSource(e);
            notifyListeners(listener -> listener.onPlayerError(error));
            return;
        }
        notifyListeners(listener -> listener.onLoadingChanged(false));
        setPlaybackState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        setPosition(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        int state = playbackState;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, state));
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs + (isPlaying() ? SystemClock.uptimeMillis() - positionClockMs : 0);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Negative positions, C.TIME_UNSET among them, seek to 0; positions past the duration to its end. */
    public void seekTo(long positionMs) {
        setPosition(durationMs == C.TIME_UNSET ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), durationMs));
        notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            boolean atEnd = this.positionMs == durationMs && !(mediaSource instanceof LoopingMediaSource);
            setPlaybackState(atEnd ? STATE_ENDED : STATE_READY);
        }
        scheduleEnd();
        notifyListeners(Player.EventListener::onSeekProcessed);
    }

    public void stop() {
        setPosition(getCurrentPosition());
        handler.removeCallbacks(loadSource);
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacks(loadSource);
        handler.removeCallbacks(reachEnd);
        listeners.clear();
        mediaSource = null;
        playbackState = STATE_IDLE;
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        positionClockMs = SystemClock.uptimeMillis();
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) return;
        setPosition(getCurrentPosition());
        this.playbackState = playbackState;
        boolean ready = playWhenReady;
        notifyListeners(listener -> listener.onPlayerStateChanged(ready, playbackState));
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        if (isPlaying() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(reachEnd, durationMs - getCurrentPosition());
        }
    }

    private void reachEnd() {
        if (mediaSource instanceof LoopingMediaSource && durationMs > 0) {
            setPosition(0);
            notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION));
            scheduleEnd();
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private void notifyListeners(Consumer<Player.EventListener> event) {
        pendingEvents.add(event);
        if (notifying) return;
        notifying = true;
        try {
            while (!pendingEvents.isEmpty()) {
                Consumer<Player.EventListener> next = pendingEvents.poll();
                for (Player.EventListener listener : listeners) {
                    next.accept(listener);
                }
            }
        } finally {
            notifying = false;
        }
    }
}
