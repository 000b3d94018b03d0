// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// no bandwidth is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
