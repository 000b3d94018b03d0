// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// a type only; playback speed is always 1.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
