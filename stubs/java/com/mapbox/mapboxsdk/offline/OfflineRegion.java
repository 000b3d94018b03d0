// Stand-in for the Mapbox offline region (the SDK's offline manager needs native libraries that cannot load on the JVM).
// Its download fetches nothing: while active it reports one zoom level of tiles per main-looper step until complete.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    // The SDK's default limit on the tiles one device may hold offline.
    private static final long TILE_COUNT_LIMIT = 6000;

    private final long id;
    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private final long[] tileCounts;
    private final long requiredResourceCount;
    private int downloadState = STATE_INACTIVE;
    private int downloadedZoomLevels = 0;
    private long completedResourceCount = 0;
    private boolean stepPending = false;
    private OfflineRegionObserver observer;

    OfflineRegion(long id, OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
        this.tileCounts = definition.tileCountsPerZoom();
        long total = 0;
        for (long count : tileCounts) {
            total += count;
        }
        this.requiredResourceCount = total;
    }

    public long getID() {
        return id;
    }

    public OfflineTilePyramidRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        downloadState = state;
        if (state == STATE_ACTIVE && !stepPending) {
            stepPending = true;
            new Handler(Looper.getMainLooper()).post(this::downloadStep);
        }
    }

    /**
     * A region already complete reports its complete status again when set active.
     */
    private void downloadStep() {
        stepPending = false;
        if (downloadState != STATE_ACTIVE) {
            return;
        }
        if (requiredResourceCount > TILE_COUNT_LIMIT) {
            downloadState = STATE_INACTIVE;
            if (observer != null) {
                observer.mapboxTileCountLimitExceeded(TILE_COUNT_LIMIT);
            }
            return;
        }
        if (downloadedZoomLevels < tileCounts.length) {
            completedResourceCount += tileCounts[downloadedZoomLevels++];
        }
        if (observer != null) {
            observer.onStatusChanged(new OfflineRegionStatus(downloadState, completedResourceCount, requiredResourceCount));
        }
        if (downloadedZoomLevels < tileCounts.length) {
            setDownloadState(STATE_ACTIVE);
        }
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }
}
