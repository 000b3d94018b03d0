/*
 * Writes the cities of an API reply into the local cities table. Image URLs are first queued with
 * MediaModel, which returns the ids stored on each row, and all rows are then written in one
 * transaction.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class City {

    private static final String TAG = "City";

    @Expose
    @SerializedName("city_id")
    private Integer cityId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("thumb_url")
    public String thumbUrl;
    @Expose
    @SerializedName("photo_url")
    public String photoUrl;


    static void saveCitiesList(List<City> list) {
        ArrayList<ContentValues> citiesEntries = new ArrayList<ContentValues>();
        for (City city : list) {
            // 0 stands for no image and is stored when Utils.isEmpty() reports the URL empty.
            int thumb_id = 0, photo_id = 0;

            if (!Utils.isEmpty(city.thumbUrl)) {
                thumb_id = MediaModel.addDelayed(city.thumbUrl);
            }
            if (!Utils.isEmpty(city.photoUrl)) {
                photo_id = MediaModel.addDelayed(city.photoUrl);
            }
            ContentValues cv = new ContentValues();
            cv.put(DbHelper.cities_id, city.cityId);
            cv.put(DbHelper.cities_name, city.name);
            cv.put(DbHelper.cities_thumb_res_id, thumb_id);
            cv.put(DbHelper.cities_photo_res_id, photo_id);

            citiesEntries.add(cv);
        }

        // Flushes the queued media entries before the city rows that refer to their ids are
        // written.
        MediaModel.saveDelayedEntries();

        DbHelper.getDb().beginTransaction();
        try {
            for (ContentValues cv : citiesEntries) {
                // replace() drops any row clashing on a unique key and inserts the new values, so
                // re-downloaded cities overwrite old ones.
                DbHelper.getDb().replace(DbHelper.T_CITIES, null, cv);
            }
            DbHelper.getDb().setTransactionSuccessful();
        } catch (SQLiteException sqle) {
            // The transaction is left unmarked, so endTransaction() rolls back every city row of
            // this batch; the error is not passed on, and media entries already saved stay.
            sqle.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
    }

}
