// Stand-in for ExoPlayer (com.google.android.exoplayer2 is not served by the package registries here);
// a file or http source that reads only its duration, through MediaMetadataRetriever.
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    public interface EventListener {
        void onLoadError(IOException error);
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, null, null, null, null);
        }
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    /**
     * The duration in ms that MediaMetadataRetriever reports for the file path or URL, or C.TIME_UNSET when it
     * reports none. A missing local file, or a source the retriever cannot open, is an IOException.
     */
    public long readDurationMs() throws IOException {
        boolean local = uri.getScheme() == null || "file".equals(uri.getScheme());
        if (local && !new File(uri.getPath()).isFile()) {
            throw new FileNotFoundException(uri.getPath());
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            if (local) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<>());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? C.TIME_UNSET : Long.parseLong(duration);
        } catch (RuntimeException e) {
            throw new IOException("Cannot open " + uri, e);
        }
    }
}
