// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// nothing is extracted; the source reads only its duration.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
