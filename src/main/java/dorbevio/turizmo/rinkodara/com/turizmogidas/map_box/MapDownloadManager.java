/*
 * Wraps the Mapbox offline API: one method logs the stored offline regions, and the other starts
 * downloading a bounded tile region for one style and zoom range. The download is skipped when
 * there is no network. Otherwise a region definition and JSON metadata holding the caller's region
 * id are built, and the region is created asynchronously, set active and watched by an observer.
 * When the observer reports completion, the user preference base_map_ok is set to 1; progress and
 * errors are only logged.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;

import org.json.JSONObject;

public class MapDownloadManager {

    private static final String TAG = "MapDownloadManager";
    /**
     * Asynchronous: the results arrive later in the callback. Each region's metadata bytes are
     * shown as text, such as the JSON written by downloadMapRegion.
     */
    public static void printOfflineRegions(Context appContext){

        // logs all offline regions
        Log.d(TAG, "isBaseDownloaded()");
        OfflineManager mgr = OfflineManager.getInstance(appContext);

        mgr.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                Log.d(TAG, "LISTAS: " + offlineRegions.length);

                for (OfflineRegion region : offlineRegions){
                    Log.d(TAG, "ITEM: ID: " + region.getID() + ", DEFINITION: " + region.getDefinition() + ", " + new String(region.getMetadata()));
                }
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, "Nera listo");
            }
        });
    }

    /*
     *  Download given region into offline maps.
     */
    public static void downloadMapRegion(Context context, LatLngBounds latLngBounds, int minZoom, int maxZoom, int regionId){
            Log.d(TAG,"downloadMapRegion()");

            // Returns quietly when offline. The caller gets no signal and base_map_ok stays unset.
            if (!InternetState.isNetworkAvailable(context)){
                Log.d(TAG, "No internet connection");
                return;
            }

            // Declared outside the try so the code after it can use them. Any failure while
            // creating the manager or the definition ends the call after printing the stack trace.
            final OfflineManager offlineManager;
            OfflineTilePyramidRegionDefinition definition;
            // The tile pyramid covers every zoom from minZoom to maxZoom inside the bounds, and
            // the screen density sets the tile pixel ratio.
            try {
                offlineManager = OfflineManager.getInstance(context);

                // style URL
                String styleUrl = "mapbox://styles/mapbox/outdoors-v10";

                // define offline region parameters, including bounds, min/max zoom, and metadata
                definition = new OfflineTilePyramidRegionDefinition(
                        styleUrl,
                        latLngBounds,
                        minZoom,
                        maxZoom,
                        context.getResources().getDisplayMetrics().density);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }

            // Set the metadata
            byte[] metadata;
            try {
                // The metadata is the caller's region id as JSON, for example {"regionId":7},
                // encoded with the platform default charset.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("regionId", regionId);
                String json = jsonObject.toString();
                metadata = json.getBytes();
            } catch (Exception exception) {
                Log.e(TAG, "Failed to encode metadata: " + exception.getMessage());
                return;
            }

            // create the offline region and launch the download
            offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
                @Override
                public void onCreate(OfflineRegion offlineRegion) {

                    // Creating a region downloads nothing by itself; setting it active starts the
                    // download, and the observer attached right after receives its status.
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                    // Monitor the download progress using setObserver
                    offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                        @Override
                        public void onStatusChanged(OfflineRegionStatus status) {

                            // Calculate the download percentage
                            double percentage = status.getRequiredResourceCount() >= 0
                                    ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                    0.0;

                            // Rounds the percentage to one decimal. 45 of 120 resources gives
                            // 37.5. 1 of 3 gives 33.333…, which times 10 rounds to 333, so the
                            // result is 33.3.
                            double percent = Math.round( percentage * 10.0 ) / 10.0;

                            // Completion is the only outcome stored. The percentage is logged only
                            // while the required count is reported as precise.
                            if (status.isComplete()) {
                                // Download complete
                                Log.d(TAG, "Region downloaded successfully.");

                                // App.user must be set by the time the download finishes, because
                                // this callback reads it directly.
                                App.user.setUserPrefValue("base_map_ok", 1);

                            } else if (status.isRequiredResourceCountPrecise()) {
                                // Print the download percentage
                                Log.d(TAG, "percentage: " + percent);
                            }
                        }

                        @Override
                        public void onError(OfflineRegionError error) {
                            // If an error occurs, print to logcat
                            Log.e(TAG, "onError reason: " + error.getReason());
                            Log.e(TAG, "onError message: " + error.getMessage());
                        }

                        @Override
                        public void mapboxTileCountLimitExceeded(long limit) {
                            // Log if offline region exceeds maximum tile count
                            Log.e(TAG, "Mapbox tile count limit exceeded: " + limit);
                        }
                    });


                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Error: " + error);
                }
            });
    }

}
