// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// buffering is not modelled, so it holds nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
