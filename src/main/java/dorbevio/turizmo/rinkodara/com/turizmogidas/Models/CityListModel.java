/*
 * Holds the list of all cities read from the local database, with one shared instance reachable
 * through getGeneralModel. The list is queried once and then kept; resetGeneralModel drops the
 * shared instance, so the next getGeneralModel call creates a new one that queries again.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.io.Serializable;
import java.util.ArrayList;

public class CityListModel implements Serializable
{
    private static CityListModel generalModel;
    private static final String TAG = "cityListDataModel";
    private ArrayList<CityModel> cityList		    = null;

    public CityListModel()
    {
        Log.d(TAG, "cityListModel()");
    }

    public static CityListModel getGeneralModel()
    {
        if (generalModel == null)
        {
            generalModel = new CityListModel();
        }

        return generalModel;
    }

    public static void resetGeneralModel()
    {
        generalModel = null;
    }

    public ArrayList<CityModel> getCityList()
    {
        Log.d(TAG, "getcityList()****************");

        // Later calls return this same list object without a new query, even if the table has
        // changed since.
        if (cityList != null)
        {
            Log.d(TAG, "RETURNED already loaded cityList of size " + cityList.size());
            return cityList;
        }

        cityList = new ArrayList<>();

        Cursor allRows = App.getDb().query(
                CityModel.selectTables,
                CityModel.selectColumns,
                null,
                null,
                null, null, null);

        try
        {
            // Each row fills a new CityModel through setLoadResults, so the columns must follow
            // CityModel.selectColumns. If reading fails midway, the rows read so far stay in the
            // kept list.
            while (allRows.moveToNext())
            {
                CityModel citymodel = new CityModel();
                citymodel.setLoadResults(allRows);
                cityList.add(citymodel);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Query ERROR in getcityList: " + e.getMessage());
        }
        finally
        {
            allRows.close();
        }

        Log.d(TAG, "RETURN this.cityList of size " + cityList.size());
        return cityList;
    }
}
