// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// tracks are not selected, so it holds nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
