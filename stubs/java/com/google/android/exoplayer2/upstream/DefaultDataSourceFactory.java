// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// sources are read through MediaMetadataRetriever, so it holds nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
