// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// the player restarts a looping source at its end.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {
    public final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }
}
