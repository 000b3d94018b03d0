// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// the selections passed to onTracksChanged.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        length = trackSelections.length;
    }
}
