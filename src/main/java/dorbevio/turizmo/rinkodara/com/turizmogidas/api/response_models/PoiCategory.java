/*
 * Maps category JSON records onto fields and saves a list of them. Each thumbnail is registered
 * with MediaModel first, and then all rows are written to the category table with replace inside
 * one transaction.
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

public class PoiCategory {
    private static final String TAG = PoiCategory.class.getSimpleName();

    @SerializedName("cat_id")
    @Expose
    public Integer catId;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("thumb_url")
    @Expose
    public String thumbUrl;

    @SerializedName("icon_name")
    @Expose
    public String iconName;

    @SerializedName("type")
    @Expose
    public String cat_type;

    public static void saveCatList(List<PoiCategory> cats) {
        ArrayList<ContentValues> values = new ArrayList<>();

        for (PoiCategory elm : cats) {
            // An empty thumb url stores 0 as the thumbnail resource id.
            int thumbResId = Utils.isEmpty(elm.thumbUrl) ? 0 : MediaModel.addDelayed(elm.thumbUrl);

            ContentValues cv = new ContentValues();
            cv.put(DbHelper.cat_id, elm.catId);
            // Categories without a type are stored as "poi".
            cv.put(DbHelper.cat_type, elm.cat_type != null ? elm.cat_type : "poi");
            cv.put(DbHelper.pois_name, elm.name);
            cv.put(DbHelper.pois_thumb_res_id, thumbResId);
            cv.put(DbHelper.cat_icon_name, elm.iconName);

            values.add(cv);
        }
        // Queued media entries are flushed before the category rows that hold their ids are
        // written.
        MediaModel.saveDelayedEntries();

        DbHelper.getDb().beginTransaction();
        try {
            for (ContentValues elm : values) {
                DbHelper.getDb().replace(DbHelper.T_POI_CATS, null, elm);
            }
            DbHelper.getDb().setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.d(TAG, "DB ERROR saving to DbHelper.T_POI_CATS: " + e.getMessage());
        } finally {
            DbHelper.getDb().endTransaction();
            Log.d(TAG, "save(): finished saving to DbHelper.T_POI_CATS");
        }
    }
}
