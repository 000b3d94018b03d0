// Stand-in for the Mapbox offline manager, which needs native libraries that cannot load on the JVM.
// It keeps the regions of this process in memory and answers on the main looper, as the SDK does.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

    private static OfflineManager instance;
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long lastRegionId = 0;

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        final OfflineRegion[] list = regions.toArray(new OfflineRegion[0]);
        new Handler(Looper.getMainLooper()).post(() -> callback.onList(list));
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata, final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(++lastRegionId, definition, metadata);
        regions.add(region);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreate(region));
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }
}
