/*
 * Maps route JSON records, each with an ordered list of POI references, onto fields and saves a
 * list of them to two tables. saveRouteList registers each route's GPX, audio, thumbnail and photo
 * URLs with MediaModel to get resource ids. It then builds one route row and one route-POI row per
 * listed POI. After flushing delayed media entries, it writes route rows and then route-POI rows
 * in a single transaction.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private static final String TAG = "Route";

    @SerializedName("route_id")
    @Expose
    public Integer routeId;

    @SerializedName("share_url")
    @Expose
    public String shareUrl;

    @SerializedName("gpx_url")
    @Expose
    public String gpxUrl;

    @SerializedName("audio_file_url")
    @Expose
    public String audioFileUrl;

    @SerializedName("photo_urls")
    @Expose
    public List<String> photoUrls = null;

    @SerializedName("travel_type")
    @Expose
    public String travelType;

    @SerializedName("thumb_rate")
    @Expose
    public Integer thumbRate;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("position")
    @Expose
    public Integer position;

    @SerializedName("distance")
    @Expose
    public Integer distance;

    @SerializedName("startLat")
    @Expose
    public Double startLat;

    @SerializedName("startLng")
    @Expose
    public Double startLng;

    @SerializedName("time")
    @Expose
    public Integer time;

    @SerializedName("thumb_url")
    @Expose
    public String thumbUrl;

    @SerializedName("surface_singletrack")
    @Expose
    public Double surfaceSingletrack;

    @SerializedName("surface_forest")
    @Expose
    public Double surfaceForest;

    @SerializedName("surface_gravel")
    @Expose
    public Double surfaceGravel;

    @SerializedName("surface_apshpalt")
    @Expose
    public Double surfaceApshpalt;

    @SerializedName("difficulty")
    @Expose
    public String difficulty;

    @SerializedName("download_data_size")
    @Expose
    public Long downloadDataSize;

    @SerializedName("poi_list")
    @Expose
    public List<Poi> poiList = null;

    /**
     * Inside Route the name Poi means this inner class. poi_list entries therefore deserialize
     * into it and carry only a poi id and a geofence radius, not a full point-of-interest record.
     */
    public class Poi {
        /**
         * -1 marks a route id that setRouteId has not set. In that case getRouteId logs a message
         * but still returns -1.
         */
        private int routeId = -1;
        @SerializedName("poi_id")
        @Expose
        public Integer poiId;

        @SerializedName("geofence_radius")
        @Expose
        public Integer geofenceRadius;

        public int getRouteId() {
            if (this.routeId == -1) {
                Log.d(TAG, "POI to Route relation cant be saved because RouteID is not set");
            }
            return this.routeId;
        }

        public void setRouteId(int id) {
            this.routeId = id;
        }
    }

    public static void saveRouteList(List<Route> rts) {
        ArrayList<ContentValues> routes = new ArrayList<>();
        ArrayList<ContentValues> route_pois = new ArrayList<>();

        for (Route elm : rts) {
            // An empty URL gives id 0. The GPX file is registered with the "gpx" argument, while
            // audio and thumbnail are registered with an empty one.
            int gpxResId = Utils.isEmpty(elm.gpxUrl) ? 0 : MediaModel.add(elm.gpxUrl, "gpx");
            int audioResId = Utils.isEmpty(elm.audioFileUrl) ? 0 : MediaModel.add(elm.audioFileUrl, "");
            int thumbResId = Utils.isEmpty(elm.thumbUrl) ? 0 : MediaModel.add(elm.thumbUrl, "");

            // Without photos the column holds an empty string; otherwise it holds the text that
            // MediaModel.addList returns for the list.
            String photoResIds = "";
            if (!Utils.isEmpty(elm.photoUrls)) {
                photoResIds = MediaModel.addList(elm.photoUrls);
            }

            ContentValues cv = new ContentValues();
            cv.put(DbHelper.routes_id, elm.routeId);
            cv.put(DbHelper.routes_name, elm.name);
            cv.put(DbHelper.routes_share_url, elm.shareUrl);
            cv.put(DbHelper.routes_thumb_rate, elm.thumbRate);
            cv.put(DbHelper.routes_distance, elm.distance);
            cv.put(DbHelper.routes_start_lat, elm.startLat);
            cv.put(DbHelper.routes_start_lng, elm.startLng);
            cv.put(DbHelper.routes_duration, elm.time);
            cv.put(DbHelper.routes_travel_type, elm.travelType);
            cv.put(DbHelper.routes_difficulty, elm.difficulty);
            cv.put(DbHelper.routes_description, elm.description);
            cv.put(DbHelper.routes_download_data_size, elm.downloadDataSize);
            cv.put(DbHelper.routes_surface_asphalt, elm.surfaceApshpalt);
            cv.put(DbHelper.routes_surface_gravel, elm.surfaceGravel);
            cv.put(DbHelper.routes_surface_forest, elm.surfaceForest);
            cv.put(DbHelper.routes_surface_singletrack, elm.surfaceSingletrack);
            cv.put(DbHelper.routes_gpx_res_id, gpxResId);
            cv.put(DbHelper.routes_audio_res_id, audioResId);
            cv.put(DbHelper.routes_thumb_res_id, thumbResId);
            cv.put(DbHelper.routes_photos_res_ids, photoResIds);

            routes.add(cv);

            // Order numbers start at 1 and follow list order, so three listed POIs get 1, 2 and 3.
            // poiList is iterated directly, so each route record must carry one.
            int order = 0;
            for (Poi route_poi : elm.poiList) {
                order++;
                ContentValues cv1 = new ContentValues();
                // The route id comes from the outer record, not from Route.Poi's own routeId
                // field.
                cv1.put(DbHelper.rp_route_id, elm.routeId);
                cv1.put(DbHelper.rp_poi_id, route_poi.poiId);
                cv1.put(DbHelper.rp_order_nr, order);
                cv1.put(DbHelper.rp_geofence_radius, route_poi.geofenceRadius);

                route_pois.add(cv1);
            }
        }
        // Queued media entries are flushed before any route row is written.
        MediaModel.saveDelayedEntries();

        // Route rows and route-POI rows share one transaction, so an SQLiteException on either
        // table rolls back both. replace overwrites rows that clash on a unique key, and the error
        // is only logged.
        DbHelper.getDb().beginTransaction();
        try {
            for (ContentValues elm : routes) {
                DbHelper.getDb().replace(DbHelper.T_ROUTES, null, elm);
            }
            for (ContentValues elm : route_pois) {
                DbHelper.getDb().replace(DbHelper.T_ROUTE_POIS, null, elm);
            }
            DbHelper.getDb().setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.d(TAG, "DB ERROR saving to DbHelper.T_ROUTES: " + e.getMessage());
        } finally {
            DbHelper.getDb().endTransaction();
            Log.d(TAG, "save(): finished saving to DbHelper.T_ROUTES");
        }
    }
}
