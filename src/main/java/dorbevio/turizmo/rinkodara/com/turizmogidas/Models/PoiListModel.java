/*
 * Holds the full list of POIs read from the local database, plus a category list model used for
 * filtering. A single shared instance comes from getGeneralModel, and resetGeneralModel drops it
 * so the next call builds a fresh one. The POI list is loaded on first access and then reused, and
 * filtering works on a copy of it. Distances to the user are refreshed with updateDistances, and
 * sortByDistanceToUser reorders the cached list in place.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiCategoryListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PoiListModel implements Serializable {
    private static final String TAG = "PoiListDataModel";
    private static PoiListModel generalModel;

    private ArrayList<PoiModel2> poiList = null;

    private PoiCategoryListModel catListModel;

    private String filterText = "";
    private int filterRouteId = 0;

    public PoiListModel() {
        Log.d(TAG, "PoiListModel()");
    }

    /**
     * The list is set here with one POI, so getPoiList returns it and never queries the database.
     */
    public PoiListModel(Integer poiId) {
        Log.d(TAG, "PoiListModel(" + poiId + ")");
        this.poiList = new ArrayList<>();
        this.poiList.add(new PoiModel2(poiId));
    }

    public static PoiListModel getGeneralModel() {
        Log.d(TAG, "getGeneralModel()");
        if (null == PoiListModel.generalModel)
            PoiListModel.generalModel = new PoiListModel();

        return PoiListModel.generalModel;
    }

    /**
     * Filters a copy, so the cached list is never changed. If the filter has no category ids, the
     * copy holds every POI. Otherwise a POI is kept only if its category id is one of them.
     */
    public ArrayList<PoiModel2> getPoiListFiltered(PoisnewFilter filter) {
        Log.d(TAG, "getPoiListFiltered() with cats ");


        ArrayList<PoiModel2> filteredList = new ArrayList<>();
        for (PoiModel2 p : getPoiList()) {
            filteredList.add(p);
        }

        ArrayList<Integer> filterCatIDs = filter.getFilterCatIDs();
        if (filterCatIDs.size() > 0) {
            Log.d(TAG, "filtering cats: " + filterCatIDs.toString());
            for (Iterator<PoiModel2> iter = filteredList.listIterator(); iter.hasNext(); ) {
                PoiModel2 p = iter.next();
                if (!Utils.isIntInArraylist(filterCatIDs, p.getCatId())) {
                    iter.remove();
                }
            }
        }

        return filteredList;
    }

    /**
     * All rows are read with no criteria. If reading fails partway, the rows read so far stay
     * cached and are not loaded again.
     */
    public ArrayList<PoiModel2> getPoiList() {
        Log.d(TAG, "getFilteredPoiList()****************");

        if (this.poiList != null) {
            Log.d(TAG, "RETURNED already loaded poiList of size " + this.poiList.size());
            return this.poiList;
        }
        this.poiList = new ArrayList<>();

        Cursor cur = App.getDb().query(PoiModel2.selectTables, PoiModel2.selectColumns, null, null, null, null, null);
        try {
            while (cur.moveToNext()) {
                PoiModel2 poi = new PoiModel2();
                poi.setLoadResults(cur);
                this.poiList.add(poi);
            }

        } catch (Exception e) {
            Log.d(TAG, "Query ERROR in getPoiLIst: " + e.getMessage());
        } finally {
            cur.close();
        }
        Log.d(TAG, "RETURN this.poiList of size " + this.poiList.size());
        return this.poiList;
    }

    /**
     * Zero and negative ids are ignored. Any other id marks that category as checked in the
     * category list model.
     */
    public void setFilterByCat(int catId) {
        if (catId <= 0)
            return;

        this.getCatListModel().getCatById(catId).setIsChecked(true);
    }

    public void setFilterByRoute(int routeId) {
        this.filterRouteId = routeId;
    }

    public void setFilterByText(String filterText) {
        this.filterText = filterText;
    }

    public PoiCategoryListModel getCatListModel() {
        if (this.catListModel == null) {
            this.catListModel = new PoiCategoryListModel(null);
        }

        return this.catListModel;
    }

    // recalculates each POI's distance to the given location
    public void updateDistances(Location loc) {
        Log.d(TAG, "updateDistances()");
        // getDistanceToUser is called with the location for each POI, and its return value is
        // ignored.
        for (PoiModel2 poi : this.getPoiList()) {
            poi.getDistanceToUser(loc);
        }
    }

    public void sortByDistanceToUser() {
        // Sorts the cached list itself, so getPoiList and getGeneralModel users see the new order.
        // Keys are compared through intValue: if the distance is a floating value, 12.7 and 12.2
        // tie and keep their order, because Collections.sort is stable.
        Collections.sort(getPoiList(), new Comparator<PoiModel2>() {
            @Override
            public int compare(final PoiModel2 object1, final PoiModel2 object2) {
                return Integer.compare(object1.getDistanceToUser().intValue(), object2.getDistanceToUser().intValue());
            }
        });
    }

    public static void resetGeneralModel() {
        PoiListModel.generalModel = null;
    }
}
