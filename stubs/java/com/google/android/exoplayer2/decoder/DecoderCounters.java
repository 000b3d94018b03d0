// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// a type only; nothing is decoded.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
