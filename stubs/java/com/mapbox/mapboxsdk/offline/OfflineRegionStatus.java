// Stand-in for the Mapbox offline region status (the SDK's offline manager needs native libraries that cannot load on the JVM).
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {

    private final int downloadState;
    private final long completedResourceCount;
    private final long requiredResourceCount;

    OfflineRegionStatus(int downloadState, long completedResourceCount, long requiredResourceCount) {
        this.downloadState = downloadState;
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    /**
     * The count comes from the region's tile grid, so it is exact from the start.
     */
    public boolean isRequiredResourceCountPrecise() {
        return true;
    }

    public boolean isComplete() {
        return completedResourceCount >= requiredResourceCount;
    }
}
