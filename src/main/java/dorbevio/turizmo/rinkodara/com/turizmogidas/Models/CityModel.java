/*
 * Represents one city row from the local database: its name, thumbnail and photo resource ids and
 * a cached flag. A model is filled either by the id constructor, which calls loadData, or by
 * CityListModel passing a cursor row to setLoadResults. Thumbnail and photo MediaModels are
 * created lazily from the resource ids, and cache and deleteCache change the cached flag and write
 * it back through save.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;

public class CityModel
{
    private static String TAG = "CityModel";

    /**
     * Properties
     */
    private Integer cityID;
    private String name;
    private boolean isCached;
    private boolean isLoaded		= false;
    private Integer thumbResId		= 0;
    private Integer photosResId		= 0;
    private MediaModel	thumbMedia		= null;
    private MediaModel	photoMedia		= null;

    /**
     * The order here fixes the indices used in setLoadResults (0 id, 1 name, 2 thumb, 3 photo,
     * 4 cached).
     */
    static String[] selectColumns = {DbHelper.cities_id,
            DbHelper.cities_name, DbHelper.cities_thumb_res_id, DbHelper.cities_photo_res_id, DbHelper.pois_is_cached};

    static String selectTables = DbHelper.T_CITIES;

    /**
     * Empty Constructor
     */
    CityModel()
    {

    }

    public CityModel(Integer cityID)
    {
        Log.d(TAG, "CityDataModel(" + cityID + ")");
        // Ids of zero or less skip loading, so cityID stays null and isLoaded false.
        if (cityID <= 0) return;

        this.setCityID(cityID);
        this.loadData();
    }

    public Integer getCityID()
    {
        return cityID;
    }

    public void setCityID(Integer cityID)
    {
        this.cityID = cityID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean loadData()
    {
        Log.d(TAG, "loadCityData(" + this.getCityID() + ")");
        Cursor query = App.getDb().query(
                CityModel.selectTables,
                CityModel.selectColumns,
                DbHelper.cities_id + "=? ",
                new String[]{String.valueOf(this.getCityID())},
                null, null, null);

        try
        {
            // Only the first row for the id is read; if none exists, the method returns false and
            // the fields keep their defaults.
            if (query.moveToFirst())
            {
                this.setLoadResults(query);
                this.isLoaded = true;
            }
        }
        catch (SQLiteException e)
        {
            Log.d(TAG, "Query ERROR loadPoiData(): " + e.getMessage());
        }
        finally
        {
            query.close();
        }

        return this.isLoaded;
    }

    /**
     * Columns are read by position, so the cursor must have been built with selectColumns; the
     * cached column becomes true for any value above 0, e.g. 1.
     */
    public void setLoadResults(Cursor results)
    {
        this.setCityID(results.getInt(0));
        this.setName(results.getString(1));
        this.setThumbResId(results.getInt(2));
        this.setPhotosResId(results.getInt(3));
        this.isCached = results.getInt(4) > 0;
    }

    public void deleteCache()
    {
        Log.d(TAG, "deleteCache()");
        this.isCached = false;
        this.save();
    }

    public void cache()
    {
        Log.d(TAG, "Cache()");
        // A zero resource id means no media, so there is nothing of it to cache.
        if (this.getThumbMedia() != null) this.getThumbMedia().cache();
        if (this.getPhotoMedia() != null) this.getPhotoMedia().cache();

        // The flag is set and saved once the cache calls return; nothing here checks whether they
        // succeeded.
        this.isCached = true;
        this.save();
    }

    public void save()
    {
        Log.d(TAG, "save()");

        ContentValues values = new ContentValues();
        // Only the cached flag is written; save does not update the name or resource ids.
        values.put(DbHelper.pois_is_cached, this.isCached());

        // The update runs in a transaction that is marked successful only if update does not
        // throw; after a SQLiteException, endTransaction runs without that mark and the stack
        // trace is printed.
        DbHelper.getDb().beginTransaction();
        try
        {
            App.getDb().update(CityModel.selectTables, values,
                    DbHelper.cities_id + "=?",
                    new String[]{String.valueOf(this.getCityID())});
            DbHelper.getDb().setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            DbHelper.getDb().endTransaction();
        }
    }

    public void setThumbResId(int resId)
    {
        this.thumbResId = resId;
    }

    public void setPhotosResId(int resId)
    {
        this.photosResId = resId;
    }

    public MediaModel getThumbMedia()
    {
        // A resource id of 0 means no thumbnail and returns null; otherwise the MediaModel is
        // built once and reused.
        if (this.thumbMedia == null && this.thumbResId > 0)
        {
            this.thumbMedia = new MediaModel(this.thumbResId);
        }

        return this.thumbMedia;
    }

    public MediaModel getPhotoMedia()
    {
        if (this.photoMedia == null && this.photosResId > 0)
        {
            this.photoMedia = new MediaModel(this.photosResId);
        }

        return this.photoMedia;
    }

    public boolean isCached()
    {
        return isCached;
    }

    public int getThumbResId()
    {
        return this.thumbResId;
    }
}
