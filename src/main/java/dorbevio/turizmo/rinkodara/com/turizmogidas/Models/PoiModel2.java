/*
 * Represents one point of interest read from the local SQLite database, built from the pois table
 * left-joined with its category. Both the id constructor and getPoiList fill fields through
 * setLoadResults, which reads columns by position, so it depends on the exact order of
 * selectColumns. Thumbnail, audio, photo, video and AR objects, plus Location and LatLng values,
 * are built lazily from the stored ids and coordinates on first request and then kept in fields.
 * save writes only the rating, the user vote and the cached flag back to the row with this id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.text.Spanned;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiModel2 {
    private static String TAG = "PoiModel2";
    /**
     * Data
     **/
    private Integer poiId;
    private Integer catId;
    private Integer cityId;
    private String name = null;
    private String shareUrl;
    private Location location;
    private int markerId;
    /**
     * Reusable Location whose coordinates are overwritten on each getDistanceToUser(Location) call
     * instead of allocating a new object.
     */
    private Location target = new Location("Target");
    /**
     * -1 marks that no distance has been computed yet; getDistanceToUser() turns it into 0 on
     * first read.
     */
    private Integer distanceToUser = -1;
    /**
     * Zero coordinates are treated as "no position" by isLocation and getDistanceToUser(Location).
     */
    private Double lat = 0.0;
    private Double lon = 0.0;
    private String description = null;
    private String descriptionHtml = null;
    private String address = null;
    private String phone = null;
    private String email = null;
    private String url = null;
    private String mainCategoryName = null;
    private ArrayList<String> photoUrls = null;
    private String audioFileUrl;
    public String audioFileName = null;
    public String image = null;
    private List<MediaModel> photoMediaList;
    private List<ARContentModel> arContentList;
    @Deprecated
    private boolean isCached;
    private MediaModel thumbMedia;
    private MediaModel audioMedia;
    private List<MediaModel> videoMediaList;
    private ArrayList<String> imageList;
    private String thumbUrl;

    private Integer thumbRate;
    private Float tripadvisorRate;
    private Integer visitTime;
    private int userThumbVote;

    private String viewUrl = null;

    private String audioFileAnyUrl = null;
    private String thumbAnyUrl = null;
    private ArrayList<String> photoAnyUrls = null;

    private boolean loadedUserRate = false;
    private Boolean isUserFavorite = null;

    /**
     * Resource ids and id strings from the row; 0 means no thumbnail or audio, and the strings are
     * parsed by MediaModel.getMediaList and ARContentModel.getContentList.
     */
    private int thumbResId = 0;
    private int audioResId = 0;
    private String photoResIds = null;
    private String videoResIds = null;
    private String arContentIds = null;
    /**
     * Stays -1 until a caller assigns a position with setSequenceInList.
     */
    private int sequenceInList = -1;
    private long downloadDataSize;
    private int geofenceRadiusInRoute;
    private int id;

    private Boolean isPoiInMytrips = false;

    /**
     * Cleared only by the id constructor for a positive id, and set back to true by loadData when
     * no row matches.
     */
    private boolean isNewRecord = true;
    private boolean isLoaded = false;

    private LatLng mapboxLatLng = null;

    /**
     * setLoadResults reads these by index 0 to 23, so adding, removing or moving an entry needs
     * the matching index change there; the alias prefixes keep column names unambiguous across the
     * join.
     */
    public static String[] selectColumns = new String[]{
            "pois." + DbHelper.pois_share_url,
            "pois." + DbHelper.pois_cat_id,
            "pois." + DbHelper.pois_city_id,
            "pois." + DbHelper.pois_thumb_rate,
            "pois." + DbHelper.pois_tripadvisor_rate,
            "pois." + DbHelper.pois_visit_time,
            "pois." + DbHelper.pois_audio_res_id,
            "pois." + DbHelper.pois_name,
            "pois." + DbHelper.pois_description,
            "pois." + DbHelper.pois_lat,
            "pois." + DbHelper.pois_lng,
            "pois." + DbHelper.pois_thumb_res_id,
            "pois." + DbHelper.pois_photos_res_id,
            "pois." + DbHelper.pois_video_res_ids,
            "pois." + DbHelper.pois_ar_content_ids,
            "pois." + DbHelper.pois_address,
            "pois." + DbHelper.pois_phone,
            "pois." + DbHelper.pois_email,
            "pois." + DbHelper.pois_url,
            "pois." + DbHelper.pois_poi_id,
            "cats." + DbHelper.cat_name,
            "pois." + DbHelper.pois_user_thumb_vote,
            "pois." + DbHelper.pois_download_data_size,
            "pois." + DbHelper.pois_description_tml
    };
    /**
     * LEFT JOIN keeps POIs with no matching category; their category name comes back null and
     * setCatName stores "" for it.
     */
    public static String selectTables = " " + DbHelper.T_POIS + " as pois"
            + "   LEFT JOIN " + DbHelper.T_POI_CATS + " as cats  ON pois." + DbHelper.pois_cat_id + " = cats." + DbHelper.cat_id;

    public PoiModel2() {
    }

    /**
     * A non-positive id leaves an empty model with isNewRecord true and isLoaded false; a positive
     * id runs the database query synchronously inside the constructor.
     */
    public PoiModel2(Integer poiId) {
        Log.d(TAG, "PoiDataModel(" + poiId + ")");
        if (poiId <= 0) {
            return;
        }
        setId(poiId);
        isNewRecord = false;
        loadData();
    }

    private void loadData() {
        String[] selectionArgs = {String.valueOf(getId())};
        Cursor cursor = App.getDb().query(selectTables, selectColumns, DbHelper.pois_poi_id + "=? ", selectionArgs, null, null, null);
        try {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                setLoadResults(cursor);
                isLoaded = true;
            } else {
                // No row found: the model stays unloaded and is flagged as new, so callers can
                // check isLoaded.
                isNewRecord = true;
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "Query ERROR loadPoiData(): " + e.getMessage());
        } finally {
            cursor.close();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Expects the cursor already positioned on a row whose columns follow selectColumns; the
     * caller owns and closes the cursor. isLoaded is not set here, so models built by getPoiList
     * report false.
     */
    public void setLoadResults(Cursor cursor) {
        Log.d(TAG, "setLoadResults()");
        this.shareUrl = cursor.getString(0);
        this.catId = cursor.getInt(1);
        this.cityId = cursor.getInt(2);
        this.thumbRate = cursor.getInt(3);
        this.tripadvisorRate = cursor.getFloat(4);
        this.visitTime = cursor.getInt(5);
        this.audioResId = cursor.getInt(6);
        this.name = cursor.getString(7);
        this.description = cursor.getString(8);
        this.lat = cursor.getDouble(9);
        this.lon = cursor.getDouble(10);
        this.thumbResId = cursor.getInt(11);
        this.photoResIds = cursor.getString(12);
        this.videoResIds = cursor.getString(13);
        this.arContentIds = cursor.getString(14);
        this.address = cursor.getString(15);
        this.phone = cursor.getString(16);
        this.email = cursor.getString(17);
        this.url = cursor.getString(18);
        // The id is taken from the row, replacing any id set earlier.
        this.setId(cursor.getInt(19));
        setCatName(cursor.getString(20));
        this.userThumbVote = cursor.getInt(21);
        this.downloadDataSize = cursor.getLong(22);
        this.descriptionHtml = cursor.getString(23);
        Log.d(TAG, "this.name: " + this.name);
        Log.d(TAG, "this.photoResIds: " + this.photoResIds);
        Log.d(TAG, "this.videoResIds: " + this.videoResIds);
    }


    /**
     * Runs an UPDATE only, so a POI with no row affects nothing; on an SQLiteException the trace
     * is printed and endTransaction runs without setTransactionSuccessful, so the transaction is
     * not committed.
     */
    public void save() {
        Log.d(TAG, "save()");
        ContentValues values = new ContentValues();
        values.put(DbHelper.pois_thumb_rate, getThumbRate());
        values.put(DbHelper.pois_user_thumb_vote, getUserThumbVote());
        values.put(DbHelper.pois_is_cached, isCached());
        DbHelper.getDb().beginTransaction();
        try {
            App.getDb().update(DbHelper.T_POIS, values, DbHelper.pois_poi_id + "=?", new String[]{String.valueOf(getId())});
            DbHelper.getDb().setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
    }

    public Integer getId() {
        return poiId;
    }

    public void setId(Integer poiId) {
        this.poiId = poiId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public Integer getCatId() {
        return catId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Integer getThumbRate() {
        return thumbRate;
    }

    public Float getTripadvisorRate() {
        return tripadvisorRate;
    }

    public Integer getVisitTime() {
        return visitTime;
    }

    /**
     * Example: lat 54.7, lon 25.3 gives true; lat 0 gives false. Only an upper bound on latitude
     * and a lower bound on longitude are checked.
     */
    public boolean isLocation() {
        return getLat() != 0 && getLon() != 0 &&
                getLat() <= 80 && getLon() >= -80;
    }

    /**
     * Returns "" instead of null so callers can use the result directly.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    public String getCatName() {
        return mainCategoryName == null ? "" : mainCategoryName;
    }

    public void setCatName(String name) {
        if (name == null) {
            mainCategoryName = "";
        } else {
            mainCategoryName = name;
        }
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    /**
     * Built from the HTML column, not from the plain description returned by getDescription.
     */
    public Spanned getSpannedDescription() {
        return Utils.fromHtml(this.descriptionHtml);
    }

    public String getAddress() {
        return address;
    }

    public Boolean isPoiInMytrips() {
        Log.d(TAG, "isPoiInMytrips for poiId: " + getId() + ", " + isPoiInMytrips);
        return isPoiInMytrips;
    }

    public void setIsUserInTrips(Boolean isInTrips) {
        isPoiInMytrips = isInTrips;
    }

    public int getUserThumbVote() {
        return userThumbVote;
    }

    /**
     * Location.distanceTo gives metres, rounded here and cached, for example 1234.6 m becomes
     * 1235. With a null location or a zero coordinate, the previously cached value is returned,
     * initially -1.
     */
    public int getDistanceToUser(Location locationTo) {
        if (locationTo != null && getLat() != 0 && getLon() != 0) {
            target.setLatitude(getLat());
            target.setLongitude(getLon());
            this.distanceToUser = Math.round(locationTo.distanceTo(target));
        }
        return this.distanceToUser;
    }

    /**
     * Returns the last value computed with a location; if none was computed, stores and returns 0,
     * so later calls also get 0 rather than -1.
     */
    public Integer getDistanceToUser() {
        try {
            if (this.distanceToUser >= 0) {
                return this.distanceToUser;
            }
            this.distanceToUser = 0;
        } catch (Exception e) {
            Log.d(TAG, "using getDistanceToUser() without calling getDistanceToUser(Location locationTo) first");
            return 0;
        }
        return this.distanceToUser;
    }

    // Lazily created from the thumbnail resource id
    public MediaModel getThumbMedia() {
        // Built only for a positive resource id; otherwise null is returned and creation is tried
        // again on the next call.
        if (this.thumbMedia == null) {
            if (thumbResId > 0) {
                this.thumbMedia = new MediaModel(thumbResId);
            }

        }
        return this.thumbMedia;
    }

    public MediaModel getAudioMedia() {
        if (audioMedia == null) {
            if (getAudioResId() > 0) {
                audioMedia = new MediaModel(getAudioResId());
            }
        }
        return audioMedia;
    }

    public List<MediaModel> getPhotoMediaList() {
        // Parsed once from the id string and kept; later changes to photoResIds are not picked up.
        if (photoMediaList == null) {
            photoMediaList = MediaModel.getMediaList(photoResIds);
        }
        return photoMediaList;
    }

    public List<MediaModel> getVideoMediaList() {
        Log.d(TAG, "getVideoMediaList() " + videoResIds);
        if (videoMediaList == null) {
            videoMediaList = MediaModel.getMediaList(videoResIds);
        }
        return this.videoMediaList;
    }

    public List<ARContentModel> getARContentList() {
        // Built once from arContentIds and reused on later calls.
        if (arContentList == null) {
            Log.d(TAG, "getARContentList returning list");
            arContentList = ARContentModel.getContentList(arContentIds);
        }
        Log.d(TAG, "getARContentList() for " + arContentIds + ", made list size: " + this.arContentList.size());
        return this.arContentList;
    }

    /**
     * Order is thumbnail, audio, photos, videos, then the media of each AR item; the first two
     * entries are null when their resource id is not positive.
     */
    public List<MediaModel> getAllMedia() {
        List<MediaModel> mediaList = new ArrayList<MediaModel>();
        mediaList.add(getThumbMedia());
        mediaList.add(getAudioMedia());
        mediaList.addAll(getPhotoMediaList());
        mediaList.addAll(getVideoMediaList());
        for (ARContentModel arModel : getARContentList()) {
            mediaList.add(arModel.getMedia());
        }
        return mediaList;
    }

    public String getCatNameForCard() {
        return Utils.restrictStringLength(getCatName(), ConstVal.poi_card_cat_max_length);
    }

    public Location getLocation() {
        // Created once with the coordinates current at that moment; the provider name includes the
        // POI id.
        if (this.location == null) {
            this.location = new Location("POI  " + getId());
            this.location.setLatitude(getLat());
            this.location.setLongitude(getLon());
        }
        return this.location;
    }

    @Deprecated
    public boolean isCached() {
        return isCached;
    }

    public void setUserThumbVote(int vote) {
        // Values other than 1 and -1 are only logged; they are still stored.
        if (vote != 1 && vote != -1) {
            Log.d(TAG, "setUserThumbVote() ERROR, WRONG VOTE PROVIDED: " + vote);
        }
        userThumbVote = vote;
    }

    public long getDownloadDataSize() {
        Log.d(TAG, "getDownloadDataSize(): " + downloadDataSize);
        return downloadDataSize;
    }

    public int getAudioResId() {
        return this.audioResId;
    }

    public void setSequenceInList(int sequence) {
        this.sequenceInList = sequence;
    }

    public int getSequenceInList() {
        return this.sequenceInList;
    }

    public void setGeofenceRadiusInRoute(int radius) {
        this.geofenceRadiusInRoute = radius;
    }

    /**
     * Returns 0 unless setGeofenceRadiusInRoute was called.
     */
    public Integer getGeofenceRadius() {
        return this.geofenceRadiusInRoute;
    }

    public LatLng getMapboxLatLng() {
        // Cached like getLocation, from the coordinates at the first call.
        if (mapboxLatLng == null) {
            mapboxLatLng = new LatLng(getLat(), getLon());
        }
        return mapboxLatLng;
    }

    public void setThumbRate(int thumbRate) {
        this.thumbRate = thumbRate;
    }

    /**
     * Loads every POI row with no filter, one new model per row via setLoadResults. On an error,
     * the rows read so far are still returned.
     */
    static public ArrayList<PoiModel2> getPoiList() {
        Log.d(TAG, "getFilteredPoiList()");
        ArrayList<PoiModel2> poiList = new ArrayList<PoiModel2>();

        Cursor cursor = App.getDb().query(selectTables, selectColumns, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                PoiModel2 poi = new PoiModel2();
                poi.setLoadResults(cursor);
                poiList.add(poi);
            }
        } catch (Exception e) {
            Log.d(TAG, "Query ERROR in getPoiLIst: " + e.getMessage());
        } finally {
            cursor.close();
        }
        Log.d(TAG, "RETURN this.poiList of size " + poiList.size());
        return poiList;

    }
}
