/*
 * Reads POI category rows from the local categories table, either all of them or only one type's,
 * and caches the result in each instance. A shared general instance with a null type covers every
 * category, and resetGeneralModel drops it so the next getGeneralModel call queries again.
 * getCatCount and getCatById both read the same cached list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class PoiCategoryListModel {
    private static final String TAG = PoiCategoryListModel.class.getSimpleName();

    private final String type;
    private List<PoiCategoryModel> poiCats;
    private static PoiCategoryListModel generalCatModel = null;

    public PoiCategoryListModel(String type) {
        this.type = type;
    }

    public static PoiCategoryListModel getGeneralModel() {
        if(generalCatModel == null) generalCatModel = new PoiCategoryListModel(null);
        return generalCatModel;
    }

    public static void resetGeneralModel() {
        generalCatModel = null;
    }

    public List<PoiCategoryModel> getPoiCats() {

        // After the first call the cached list is returned as it is, so if the load fails the list
        // stays empty for the life of this instance.
        if(poiCats != null) return poiCats;
        poiCats = new ArrayList<>();

        // With a null type the where clause is empty and the args are null, so every row is
        // selected; otherwise rows are matched on the type column, in row-id order.
        String where = type != null ? DbHelper.cat_type + " = ?" : "";
        String[] whereArgs = type != null ? new String[]{type} : null;
        Cursor dbCursor = App.getDb().query(DbHelper.T_POI_CATS, new String[]{
                DbHelper.cat_id, DbHelper.cat_type, DbHelper.cat_name,
                DbHelper.cat_thumb_res_id,
                DbHelper.cat_icon_name
        }, where, whereArgs, null, null, DbHelper.cat_row_id+" ASC", null);

        try {
            // Column indexes follow the projection order above: id, type, name, thumbnail resource
            // id, icon name.
            while (dbCursor.moveToNext()) {
                PoiCategoryModel model = new PoiCategoryModel();
                model.setId(dbCursor.getInt(0));
                model.setType(dbCursor.getString(1));
                model.setName(dbCursor.getString(2));
                model.setThumbResId(dbCursor.getInt(3));
                model.setIconName(dbCursor.getString(4));
                poiCats.add(model);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            dbCursor.close();
        }
        return poiCats;
    }

    public int getCatCount() {
        return getPoiCats().size();
    }

    public PoiCategoryModel getCatById(int catId) {
        for(PoiCategoryModel cat : getPoiCats()) {
            if(cat.getId() == catId) return cat;
        }
        // An unknown id gives a fresh blank model instead of null, so callers get default fields
        // and no match is reported only in the log.
        Log.d(TAG, "ERROR: Wrong cat ID supplied. Returning empty cat model just to evade error");
        return new PoiCategoryModel();
    }
}
