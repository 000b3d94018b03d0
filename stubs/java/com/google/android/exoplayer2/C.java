// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// only the constant the player uses.
package com.google.android.exoplayer2;

public final class C {
    /** A duration or position that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
