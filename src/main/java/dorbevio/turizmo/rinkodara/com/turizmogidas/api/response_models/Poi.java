/*
 * Maps point-of-interest JSON records onto fields through Gson annotations and saves a list of
 * them to the local SQLite database. For each record, savePoiList does three things in order. It
 * registers the record's media URLs with MediaModel to get integer resource ids. It inserts any AR
 * block through ARContent.save. It then builds one row of column values that carries those ids.
 * Queued media entries are flushed once after the loop, and only then are all POI rows replaced
 * inside a single transaction.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.ARContentModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Poi {
    private static String TAG = "Poi";

    @SerializedName("poi_id")
    @Expose
    public Integer poiId;

    @SerializedName("share_url")
    @Expose
    public String shareUrl;

    @SerializedName("cat_id")
    @Expose
    public Integer catId;

    @SerializedName("city_id")
    @Expose
    public Integer cityId;

    @SerializedName("thumb_rate")
    @Expose
    public Integer thumbRate;

    @SerializedName("visit_time")
    @Expose
    public Integer visitTime;

    @SerializedName("tripadvisor_rate")
    @Expose
    public Float tripadvisorRate;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("description_html")
    @Expose
    public String descriptionHtml;

    @SerializedName("lat")
    @Expose
    public Double lat;

    @SerializedName("lng")
    @Expose
    public Double lng;

    /**
     * Without SerializedName, Gson matches this by the field name itself; savePoiList does not
     * write it.
     */
    @Expose
    public Double altitude;

    @SerializedName("address")
    @Expose
    public String address;

    @SerializedName("phone")
    @Expose
    public String phone;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("download_data_size")
    @Expose
    public Long downloadDataSize;

    @SerializedName("thumb_url")
    @Expose
    private String thumbUrl;

    @SerializedName("audio_file_url")
    @Expose
    public String audioFileUrl;

    /**
     * These four URL lists are read from keys spelled like the field names and stay null when the
     * key is absent.
     */
    @Expose
    private List<String> photo_urls = null;

    @Expose
    private List<String> photo360_urls = null;

    @Expose
    private List<String> video_urls = null;

    @Expose
    private List<String> video360_urls = null;

    @Expose
    private ARContent ar;

    /**
     * This is a non-static inner class filled from the record's ar object. Its coordinates and
     * altitude stay strings and are stored as strings.
     */
    class ARContent {
        private static final String TAG = "Poi->ARContent";

        @Expose
        private String type;
        @Expose
        private String url;
        @Expose
        private String lat;
        @Expose
        private String lng;
        @Expose
        private String alt;
        @Expose
        private String title;

        /**
         * Returns the new AR row id, or 0 when the insert throws. The caller stores the value
         * either way, so a failed insert appears in the POI's id list as [0].
         */
        int save() {
            // An empty url leaves the media id at 0 instead of registering a media entry.
            int mediaId = Utils.isEmpty(url) ? 0 : MediaModel.addDelayed(url);

            ContentValues cv = new ContentValues();
            cv.put(DbHelper.ar_type, ARContentModel.typeStringToId(type));
            cv.put(DbHelper.ar_media_id, mediaId);
            cv.put(DbHelper.ar_title, title);
            cv.put(DbHelper.ar_lat, lat);
            cv.put(DbHelper.ar_lon, lng);
            cv.put(DbHelper.ar_altitude, alt);

            int arContentId = 0;
            try {
                // insertOrThrow returns the row id as a long, narrowed here to int. The insert
                // runs at once, outside the POI transaction, so it stays even if the later POI
                // write rolls back.
                arContentId = (int) App.getDb().insertOrThrow(DbHelper.T_AR_CONTENT, null, cv);
            } catch (Exception e) {
                Log.d(TAG, "DB INSERT to media_cache failed: " + e.getMessage());
            }
            return arContentId;
        }
    }

    public static void savePoiList(List<Poi> pois) {
        ArrayList<ContentValues> values = new ArrayList<>();

        long startTime = System.nanoTime();
        for (Poi elm : pois) {
            // An empty URL gives id 0, so missing audio or thumbnail columns hold 0 rather than
            // null.
            int audioResId = Utils.isEmpty(elm.audioFileUrl) ? 0 : MediaModel.addDelayed(elm.audioFileUrl);
            int thumbResId = Utils.isEmpty(elm.thumbUrl) ? 0 : MediaModel.addDelayed(elm.thumbUrl);

            List<Integer> photos_res_ids = new ArrayList<>();
            // The photo list holds the 360 photos first and then the regular ones. Videos are in
            // the opposite order. Only the 360 lists get the FLAG_360 flag.
            photos_res_ids.addAll(MediaModel.addListDelayed(elm.photo360_urls, new int[]{MediaModel.FLAG_360}));
            photos_res_ids.addAll(MediaModel.addListDelayed(elm.photo_urls));

            List<Integer> video_res_ids = new ArrayList<>();
            video_res_ids.addAll(MediaModel.addListDelayed(elm.video_urls));
            video_res_ids.addAll(MediaModel.addListDelayed(elm.video360_urls, new int[]{MediaModel.FLAG_360}));

            List<Integer> arcontent_ids = new ArrayList<>();
            // AR content is saved only when present with a non-empty url, so this list is either
            // empty or holds one id.
            if (elm.ar != null && !Utils.isEmpty(elm.ar.url)) {
                Log.d(TAG, "YRA AR: " + elm.ar.url);
                arcontent_ids.add(elm.ar.save());
            }

            ContentValues cv = new ContentValues();
            cv.put(DbHelper.pois_poi_id, elm.poiId);
            cv.put(DbHelper.pois_share_url, elm.shareUrl);
            cv.put(DbHelper.pois_cat_id, elm.catId);
            cv.put(DbHelper.pois_city_id, elm.cityId);
            cv.put(DbHelper.pois_thumb_rate, elm.thumbRate);
            cv.put(DbHelper.pois_tripadvisor_rate, elm.tripadvisorRate);
            cv.put(DbHelper.pois_visit_time, elm.visitTime);
            cv.put(DbHelper.pois_name, elm.name);
            cv.put(DbHelper.pois_description, elm.description);
            cv.put(DbHelper.pois_description_tml, elm.descriptionHtml);
            cv.put(DbHelper.pois_lat, elm.lat);
            cv.put(DbHelper.pois_lng, elm.lng);
            cv.put(DbHelper.pois_address, elm.address);
            cv.put(DbHelper.pois_phone, elm.phone);
            cv.put(DbHelper.pois_email, elm.email);
            cv.put(DbHelper.pois_url, elm.url);
            cv.put(DbHelper.pois_download_data_size, elm.downloadDataSize);
            cv.put(DbHelper.pois_audio_res_id, audioResId);
            cv.put(DbHelper.pois_thumb_res_id, thumbResId);
            // Id lists are stored as List.toString text. For example, 360 photo ids [5] followed
            // by photo ids [7, 8] give "[5, 7, 8]", and no photos give "[]".
            cv.put(DbHelper.pois_photos_res_id, photos_res_ids.toString());
            cv.put(DbHelper.pois_video_res_ids, video_res_ids.toString());
            cv.put(DbHelper.pois_ar_content_ids, arcontent_ids.toString());

            values.add(cv);
        }
        // This runs once, after every POI has queued its media and before the POI rows that hold
        // those ids are written.
        MediaModel.saveDelayedEntries();

        // replace overwrites a row that clashes on a unique key. An SQLiteException skips
        // setTransactionSuccessful, so endTransaction rolls back every POI row of this call.
        DbHelper.getDb().beginTransaction();
        try {
            for (ContentValues elm : values) {
                DbHelper.getDb().replace(DbHelper.T_POIS, null, elm);
            }
            DbHelper.getDb().setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
        // The start nanoTime is taken before the loop, so the logged duration covers media
        // registration, AR inserts and the database write.
        Log.d(TAG, "TOTAL TIME FOR SAVING " + pois.size() + " POIS: " + Utils.duration(startTime));
    }
}
