// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// a type only.
package com.google.android.exoplayer2;

public interface LoadControl {
}
