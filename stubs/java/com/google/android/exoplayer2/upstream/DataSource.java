// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// a type only; sources are read through MediaMetadataRetriever.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
