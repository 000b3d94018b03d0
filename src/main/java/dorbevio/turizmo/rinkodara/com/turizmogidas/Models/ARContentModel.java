/*
 * Loads one AR content record by id from the local database, keeping its coordinates in an Android
 * Location. The constructor queries at once, so a model is either filled and marked loaded or left
 * empty, which callers check with isLoaded. The linked MediaModel is built lazily on the first
 * getMedia call, and getContentList builds one model per id found in a string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ARContentModel
{
    private static String TAG = "ARContentModel";

    private static final int TYPE_VUMARK = 1;
    private static final int TYPE_GPS = 2;

    private Integer id;
    private boolean isLoaded = false;
    private int type;
    private int mediaId;
    private String title;
    private Location location;
    private MediaModel mediaModel;

    public ARContentModel(Integer id)
    {
        Log.d(TAG, "PoiDataModel(" + id + ")");
        // Ids of zero or less skip the query, leaving id null and isLoaded false.
        if (id <= 0) return;

        this.id = id;
        this.loadData();
    }
    private void loadData()
    {
        // The column order fixes the cursor indices read below: 0 type, 1 media id, 2 title, 3
        // latitude, 4 longitude, 5 altitude.
        Cursor query = App.getDb().query(
                DbHelper.T_AR_CONTENT,
                new String[]{
                        DbHelper.ar_type, DbHelper.ar_media_id, DbHelper.ar_title,
                        DbHelper.ar_lat, DbHelper.ar_lon, DbHelper.ar_altitude
                },
                DbHelper.ar_id + "=? ",
                new String[]{String.valueOf(this.getId())},
                null, null, null);

        try
        {
            // With no matching row every field keeps its default, location stays null and isLoaded
            // stays false.
            if (query.moveToFirst())
            {
                this.location       = new Location("arLocation");
                this.type           = query.getInt(0);
                this.mediaId        = query.getInt(1);
                this.title          = query.getString(2);

                this.location.setLatitude(query.getDouble(3));
                this.location.setLongitude(query.getDouble(4));
                this.location.setAltitude(query.getDouble(5));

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
    }

    public MediaModel getMedia()
    {
        // A media id of 0 or less returns null; otherwise one MediaModel is built on the first
        // call and reused after that.
        if (this.mediaModel == null && this.mediaId > 0)
        {
            this.mediaModel = new MediaModel(this.mediaId);
        }

        return this.mediaModel;
    }

    public boolean isLoaded()
    {
        return isLoaded;
    }

    public int getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public Location getLocation()
    {
        return location;
    }

    public Integer getId()
    {
        return id;
    }

    public static int typeStringToId(String type)
    {
        // Matching is case-sensitive, so "GPS" or any other word returns 0.
        switch (type)
        {
            case "vumark":
                return TYPE_VUMARK;
            case "gps":
                return TYPE_GPS;
            default:
                return 0;
        }
    }

    public static List<ARContentModel> getContentList(String idsStr)
    {
        Log.d(TAG, "getContentList(): " + idsStr);

        List<Integer> idList = Utils.stringToIntegerList(idsStr);
        List<ARContentModel> list = new ArrayList<>();

        // Models are added in the order of idList, even when their row is missing and they stay
        // unloaded.
        for (int arContentId : idList)
        {
            list.add(new ARContentModel(arContentId));
        }

        return list;
    }
}
