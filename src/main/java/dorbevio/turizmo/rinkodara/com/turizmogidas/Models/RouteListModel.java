/*
 * Loads rows from the routes table into RouteModel objects and keeps the list in the instance
 * after the first query. A shared instance is available through getGeneralModel, and
 * resetGeneralModel drops it so the next access queries the database again.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;

import java.util.ArrayList;

public class RouteListModel {
    private static final String TAG = "RouteListDataModel";

    private ArrayList<RouteModel> routeList = null;
    private static RouteListModel generalModel;

    /**
     * The first call's limit fixes the cached list; for example getRoutes(5) followed by
     * getRoutes() still returns at most 5 routes.
     */
    public ArrayList<RouteModel> getRoutes(int limit) {
        Log.d(TAG, "loadData()");
        if (routeList != null) {
            return routeList;
        }
        // Zero or a negative limit passes an empty string, so the query has no LIMIT clause.
        String limitStr = limit > 0 ? String.valueOf(limit) : "";
        // Assigned before the query, so a failing query leaves an empty or partial list cached for
        // later calls.
        routeList = new ArrayList<>();
        Cursor cursor = App.getDb().query(DbHelper.T_ROUTES,
                RouteModel.selectColumns,
                null,
                null,
                null,
                null,
                null,
                limitStr
        );
        try {
            while (cursor.moveToNext()) {
                RouteModel model = new RouteModel();
                RouteModel.setSelectResults(cursor, model);
                routeList.add(model);
            }
        } catch (Exception e) {
            Log.d(TAG, "Query ERROR loadData(): " + e.getMessage());
        } finally {
            cursor.close();
        }

        return routeList;
    }

    public ArrayList<RouteModel> getRoutes() {
        return getRoutes(0);
    }

    public static RouteListModel getGeneralModel() {
        if (generalModel == null) {
            generalModel = new RouteListModel();
        }
        return generalModel;
    }

    /**
     * The next getGeneralModel call creates a fresh instance with no cached routes.
     */
    public static void resetGeneralModel() {
        generalModel = null;
    }
}
