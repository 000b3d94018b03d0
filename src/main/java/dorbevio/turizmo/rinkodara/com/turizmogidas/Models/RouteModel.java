/*
 * Loads one route's row from the SQLite routes table by its id, maps the columns into fields, and
 * serves them through getters. The gpx, audio, thumbnail and photo media objects and the route's
 * ordered POI list are built on first use and then reused. cache() gathers all route and POI
 * media, passes it to MediaModel for download, and on success marks the route cached and saves it.
 * save() writes back only the thumb rate, the user's vote and the cached flag, so other fields
 * edited in memory are never persisted.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteModel {

    /**
     * Surface type ids, used as keys in the surfaces map filled from the four surface columns.
     */
    public static int SURF_ASPHALT = 1;
    public static int SURF_GRAVEL = 2;
    public static int SURF_FOREST = 3;
    public static int SURF_SINGLETRACK = 4;
    private static String TAG = "RouteModel";
    private String audioFileUrl;
    private MediaModel audioMedia;
    private int audioResId;
    private String description;
    private Integer distance;
    private Long downloadDataSize;
    private Integer duration;
    private MediaModel gpxMedia;
    private int gpxResId;
    private String gpxUrl;
    private ArrayList<String> imageList;
    private boolean isCached;
    private boolean isFavorite;
    private LatLng mapboxLatLng;
    private String name;
    private String photosResIds;
    private String shareUrl;
    private Double startLat;
    private Double startLng;
    private MediaModel thumbMedia;
    private Integer thumbRate;
    private int thumbResId;
    private String thumbUrl;
    private String travelType;
    private int difficulty = 0;
    private Double surfaceAsphalt = 0.0;
    /**
     * Each of these initialisers copies the field above, so all four start at 0.0.
     */
    private Double surfaceGravel = surfaceAsphalt;
    private Double surfaceForest = surfaceGravel;
    private Double surfaceSingletrack = surfaceForest;
    private int activePoiId;
    private List<PoiModel2> poiList;
    private List<String> photo_urls = null;
    private int routeRate = 0;
    private int text1 = 0;
    /**
     * Surface share per SURF_* id, stored as a fraction as read from the database; getSurface
     * filters the range.
     */
    private Map<Integer, Double> surfaces = new HashMap<>();
    private boolean isNewRecord = true;
    /**
     * Holds -55 until one of the setDistanceToUser overloads runs.
     */
    private Integer distanceToUser = -55;
    private List<MediaModel> photoMediaList;
    private Integer routeId;
    private int userThumbVote = 0;
    private boolean routeLoaded = false;

    /**
     * Column names used in select queries
     *
     */
    public static String[] selectColumns = {
            DbHelper.routes_id,
            DbHelper.routes_name,
            DbHelper.routes_share_url,
            DbHelper.routes_thumb_rate,
            DbHelper.routes_distance,
            DbHelper.routes_start_lat,
            DbHelper.routes_start_lng,
            DbHelper.routes_duration,
            DbHelper.routes_travel_type,
            DbHelper.routes_surface_asphalt,
            DbHelper.routes_surface_gravel,
            DbHelper.routes_surface_forest,
            DbHelper.routes_surface_singletrack,
            DbHelper.routes_description,
            DbHelper.routes_download_data_size,
            DbHelper.routes_gpx_res_id,
            DbHelper.routes_audio_res_id,
            DbHelper.routes_thumb_res_id,
            DbHelper.routes_photos_res_ids,
            DbHelper.routes_id,
            DbHelper.routes_is_cached,
            DbHelper.routes_user_thumb_vote,
            DbHelper.routes_difficulty
    };

    /**
     * routeId stays null here, so getId and anything that queries by id throws on unboxing until
     * an id is set.
     */
    public RouteModel() {
        isNewRecord = true;
    }

    /**
     * Loads straight away; check isRouteLoaded afterwards, because a missing row leaves the fields
     * at their defaults without any error.
     */
    public RouteModel(Integer routeId) {
        super();
        Log.d(TAG, "RouteDataModel()");
        isNewRecord = false;
        this.routeId = routeId;
        this.loadData();
    }

    /**
     * @return description String
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Load or reload route data from DB
     */
    public boolean loadData() {
        // Reset first so a failed reload reports false even if an earlier load succeeded; fields
        // set by the earlier load keep their values.
        routeLoaded = false;
        Log.d(TAG, "loadData()");
        Cursor cursor = DbHelper.getDb().query(DbHelper.T_ROUTES, selectColumns,
                DbHelper.routes_id + "=? ",
                new String[]{String.valueOf(this.getId())},
                null, null, null);
        try {
            // Only the first matching row is read; with no row, nothing is assigned and false is
            // returned.
            if (cursor.moveToFirst()) {
                setSelectResults(cursor, this);
                routeLoaded = true;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Query ERROR loadData(): " + ex.getMessage());
        } finally {
            cursor.close();
        }
        return routeLoaded;
    }


    /**
     * Reads by position, so the order must match selectColumns exactly. col starts at 1 to skip
     * the routes_id at index 0; the second routes_id, at index 19, is what fills routeId. For
     * example, indexes 9 to 12 are the asphalt, gravel, forest and singletrack shares.
     */
    static void setSelectResults(Cursor cursor, RouteModel thisModel) {
        int col = 1;
        thisModel.name = cursor.getString(col++);
        thisModel.shareUrl = cursor.getString(col++);
        thisModel.thumbRate = cursor.getInt(col++);
        thisModel.distance = cursor.getInt(col++);
        thisModel.startLat = cursor.getDouble(col++);
        thisModel.startLng = cursor.getDouble(col++);
        thisModel.duration = cursor.getInt(col++);
        thisModel.travelType = cursor.getString(col++);
        thisModel.setSurface(RouteModel.SURF_ASPHALT, cursor.getDouble(col++));
        thisModel.setSurface(RouteModel.SURF_GRAVEL, cursor.getDouble(col++));
        thisModel.setSurface(RouteModel.SURF_FOREST, cursor.getDouble(col++));
        thisModel.setSurface(RouteModel.SURF_SINGLETRACK, cursor.getDouble(col++));
        thisModel.description = cursor.getString(col++);
        thisModel.downloadDataSize = cursor.getLong(col++);
        thisModel.gpxResId = cursor.getInt(col++);
        thisModel.audioResId = cursor.getInt(col++);
        thisModel.thumbResId = cursor.getInt(col++);
        thisModel.photosResIds = cursor.getString(col++);
        thisModel.routeId = cursor.getInt(col++);
        // The cached flag is stored as an integer; any positive value counts as cached.
        thisModel.isCached = cursor.getInt(col++) > 0;
        thisModel.userThumbVote = cursor.getInt(col++);
        thisModel.difficulty = cursor.getInt(col++);
    }

    private void setSurface(int surfaceId, double prcOfSurface) {
        surfaces.put(surfaceId, prcOfSurface);
    }

    public double getSurface(int surfaceId) {
        // Only values in the range (0, 1] are returned; a missing key, 0, a negative value or,
        // say, 1.5 all give 0.
        if (surfaces.containsKey(surfaceId) && surfaces.get(surfaceId) > 0 && surfaces.get(surfaceId) <= 1)
            return surfaces.get(surfaceId);
        else
            return 0;
    }

    public String getSurfaceStr(int surfaceId) {
        // Rounds the fraction to a whole percent, e.g. 0.456 becomes 45.6, then 46, then "46 %".
        return String.valueOf((int) Math.round(getSurface(surfaceId) * 100)) + " %";
    }

    public boolean isSurfaceInfo() {
        for (Map.Entry<Integer, Double> entry : surfaces.entrySet()) {
            // Checks the raw map values, so a stored value above 1 still counts here even though
            // getSurface reports it as 0.
            if (entry.getValue() > 0) return true;
        }
        return false;
    }

    public int getRouteRate() {
        return routeRate;
    }

    /**
     * Unboxes routeId, so this throws if no id has been set or loaded.
     */
    public int getId() {
        return routeId;
    }

    public int getDuration() {
        Log.d(TAG, "returning time " + this.duration);
        // Unboxes duration; it is set only by a successful load.
        return this.duration;
    }

    public String getName() {
        return this.name;
    }

    public int getText1() {
        return text1;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setDistanceToUser(Integer distanceToUser) {
        this.distanceToUser = distanceToUser;
    }

    public void setDistanceToUser(Double distanceToUser) {
        // Rounds to the nearest metre-unit integer before storing, e.g. 12.5 becomes 13.
        setDistanceToUser((int) Math.round(distanceToUser));
    }

    public double getDistanceToUser() {
        // The stored Integer is widened to double.
        return distanceToUser;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void deleteCache() {
        Log.d(TAG, "deleteCache()");
        // Deletes the cached files of the route and all its POIs, then clears the flag and
        // persists it.
        MediaModel.deleteCacheList(getAllMedia(true));
        this.setIsCached(false);
        this.save();
    }

    public boolean isCached() {
        return isCached;
    }


    public void setThumbRate(int thumbRate) {
        this.thumbRate = thumbRate;
    }

    public void setUserThumbVote(int vote) {
        userThumbVote = vote;
    }

    public Integer getThumbRate() {
        return thumbRate;
    }

    public double getStartLat() {
        return startLat;
    }


    public String getTravelType() {
        return travelType;
    }

    public MediaModel getGpxMedia() {
        // Built on first call and reused; with no positive resource id, null is returned and the
        // next call checks again.
        if (gpxMedia == null && gpxResId > 0)
            gpxMedia = new MediaModel(gpxResId);
        return gpxMedia;
    }

    public MediaModel getAudioMedia() {
        if (audioMedia == null && audioResId > 0)
            audioMedia = new MediaModel(audioResId);
        return audioMedia;
    }

    public int getAudioResId() {
        return audioResId;
    }

    public MediaModel getThumbMedia() {
        if (thumbMedia == null && thumbResId > 0)
            thumbMedia = new MediaModel(thumbResId);
        return thumbMedia;
    }

    public List<MediaModel> getPhotosMedia() {
        // Built once from the photo id string and reused on later calls.
        if (photoMediaList == null)
            photoMediaList = MediaModel.getMediaList(photosResIds);
        return photoMediaList;
    }

    /**
     * Return list of POIs of this route, ordered by their order number
     */
    public List<PoiModel2> getPoiList() {

        // The first result is kept for the object's lifetime, so later changes to the route's POI
        // rows are not seen.
        if (poiList != null) return this.poiList;

        this.poiList = new ArrayList<>();

        // Adding route POIs with geofence_radius into main list
        Cursor cursor = App.getDb().query(DbHelper.T_ROUTE_POIS,
                new String[]{DbHelper.rp_poi_id, DbHelper.rp_geofence_radius},
                DbHelper.rp_route_id + "=?",
                new String[]{String.valueOf(this.getId())}, null, null, DbHelper.rp_order_nr + " ASC");
        try {
            while (cursor.moveToNext()) {
                PoiModel2 poi = new PoiModel2(cursor.getInt(0));
                poi.setGeofenceRadiusInRoute(cursor.getInt(1));
                // Sequence is the 1-based position in the result ordered by rp_order_nr, e.g. the
                // third row gets 3.
                poi.setSequenceInList(cursor.getPosition() + 1);
                this.poiList.add(poi);
            }
        } catch (Exception ex) {
            // On a query error, the rows read so far stay in the cached list.
            Log.d(TAG, "Query ERROR in getFilteredPoiList: " + ex.getMessage());
        } finally {
            cursor.close();
        }

        return this.poiList;
    }


    public void cache(final CacheListCallback cL) {
        Log.d(TAG, "cache()");
        final RouteModel route = this;
        // Wraps the caller's callback so the route is marked cached and saved, when every file
        // arrived, before the caller's onFinished runs.
        MediaModel.cacheList(getAllMedia(true), new CacheListCallback() {
            public void onStarted() {
                cL.onStarted();
            }

            public void onProgressChange(int progress, float dataSizeMb) {
                cL.onProgressChange(progress, dataSizeMb);
            }

            public void onFinished(int errorCode, float dataSizeMb) {
                Log.d(TAG, "onFinished()");
                // Only error code 0 marks the route cached; on any other code the flag and
                // database are left untouched before the caller is told.
                if (errorCode == 0) {
                    route.setIsCached(true);
                    route.save();
                }
                cL.onFinished(errorCode, dataSizeMb);
            }
        });
    }

    /**
     * Order is gpx, audio, thumbnail, photos, then each POI's media in POI order. Entries for
     * media with no resource id are null, since the getters return null for those.
     */
    private List<MediaModel> getAllMedia(boolean includePois) {
        List<MediaModel> mediaList = new ArrayList<>();
        mediaList.add(getGpxMedia());
        mediaList.add(getAudioMedia());
        mediaList.add(getThumbMedia());
        mediaList.addAll(getPhotosMedia());
        if (includePois) {
            for (PoiModel2 poi : getPoiList()) {
                mediaList.addAll(poi.getAllMedia());
            }
        }
        return mediaList;
    }

    public void save() {
        Log.d(TAG, "save()");
        ContentValues val = new ContentValues();
        // Only these three columns are written; name, distance and other loaded fields are never
        // updated here.
        val.put(DbHelper.routes_thumb_rate, getThumbRate());
        val.put(DbHelper.routes_user_thumb_vote, getUserThumbVote());
        val.put(DbHelper.routes_is_cached, isCached());

        DbHelper.getDb().beginTransaction();
        try {
            App.getDb().update(DbHelper.T_ROUTES,
                    val,
                    DbHelper.routes_id + "=?",
                    new String[]{String.valueOf(this.getId())});
            // Nustatau kad sekmingai issaugoti duomenys
            DbHelper.getDb().setTransactionSuccessful();
            Log.d(TAG, "Sekmingai issaugota!");
        } catch (SQLiteException e) {
            Log.d(TAG, "ERROR nepavyko issaugot!");
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getDifficultyString() {
        // Returns a string resource id; 1 to 3 map to easy, moderate and hard, and any other
        // value, including the default 0, maps to status_none.
        switch (getDifficulty()) {
            case 1:
                return R.string.status_easy;
            case 2:
                return R.string.status_moderate;
            case 3:
                return R.string.status_hard;
        }
        return R.string.status_none;
    }

    public int getDifficultyColor() {
        Log.d(TAG, "getDifficultyColor() for " + getDifficulty());
        // Same mapping as getDifficultyString but to colour resources, with black for any other
        // value.
        switch (getDifficulty()) {
            case 1:
                return R.color.status_easy;
            case 2:
                return R.color.status_moderate;
            case 3:
                return R.color.status_hard;
        }
        return R.color.black;
    }

    public LatLng getMapboxLatLng() {
        // Built lazily and only when both start coordinates are non-zero; otherwise null is
        // returned. The start coordinate getters unbox, so they throw if the route was never
        // loaded.
        if (mapboxLatLng == null && getStartLat() != 0 && getStartLng() != 0) {
            mapboxLatLng = new LatLng(getStartLat(), getStartLng());
        }
        return mapboxLatLng;
    }

    public LatLngBounds getMapboxRouteBounds() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Spans the coordinates of every POI on the route; the start point is not added.
        for (PoiModel2 poi : getPoiList()) {
            boundsBuilder.include(poi.getMapboxLatLng());
        }
        return boundsBuilder.build();
    }

    public void setIsCached(boolean cached) {
        Log.d(TAG, "setIsCached: " + cached);
        this.isCached = cached;
    }

    public long getDataSizeKb() {
        // Returns the raw downloadDataSize column value and throws on unboxing if the route was
        // never loaded.
        return downloadDataSize;
    }

    public int getUserThumbVote() {
        return userThumbVote;
    }

    public boolean isRouteLoaded() {
        // Reports the result of the most recent loadData call.
        return routeLoaded;
    }

    public void setActivePoiId(int activePoiId) {
        // Only stored here; nothing in this class reads it.
        this.activePoiId = activePoiId;
    }

}
