// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// a type only; tracks are not selected.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
