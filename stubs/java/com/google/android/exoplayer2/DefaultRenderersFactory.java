// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// nothing is rendered, so it holds nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
