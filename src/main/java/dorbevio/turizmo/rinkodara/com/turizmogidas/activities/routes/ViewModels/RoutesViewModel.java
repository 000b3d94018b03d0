/*
 * Holds routes-screen state that outlives fragment views: the chosen route, the selected POI id
 * and a lazily loaded route list. Changes are announced through an action LiveData of
 * UpdateAction, which setArguments, setActiveRouteId, setActiveRoutePoiId and moveStackUp feed. A
 * second LiveData carries POI ids whose geofence contains the latest location passed to
 * newLocation. A POI can only be selected once a route is held, so setActiveRouteId has to succeed
 * before setActiveRoutePoiId does anything.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;

import java.util.ArrayList;

public class RoutesViewModel extends ViewModel {
    private static final String TAG = RoutesViewModel.class.getSimpleName();

    private MutableLiveData<UpdateAction> action;
    private MutableLiveData<Integer> geoTriggeredId;

    private RouteModel routeDetail;
    private ArrayList<RouteModel> routeList;
    private int activePoiId;

    public RoutesViewModel() {
        super();

        // PostValue(obj)  - bet is kurio vyksta via background thread
        action = new MutableLiveData<>();

        geoTriggeredId = new MutableLiveData<>();  //poiId

        routeDetail = null;
        routeList = null;
        activePoiId = 0;

    }

    /*
    Init activity: fragment values using intent
  */
    public void setArguments(Intent intent) {

        Log.d(TAG, "setArguments(intent)");

        // An intent with the ROUTE_LIST action or with no extras opens the list. Otherwise missing
        // ids default to -1 and only positive ones are applied; for example routeId=7 with no
        // poiId opens the detail of route 7.
        if (intent != null && intent.getExtras() != null && !TourismFragment.ACTION_ROUTE_LIST.equals(intent.getAction())) {
            int routeId = intent.getExtras().getInt("routeId", -1);
            int poiId = intent.getExtras().getInt("poiId", -1);
            Log.d(TAG, "routeId=" + routeId + ", poiId=" + poiId);

            if (routeId > 0) setActiveRouteId(routeId);
            // Runs after the route call so routeDetail is already set; if that load failed and no
            // earlier route is held, this call only logs and returns.
            if (poiId > 0) setActiveRoutePoiId(poiId);

        } else {
            setRouteList();

        }

        return;
    }

    /**
     * Init method that loads needed route into routeDetail variable using routeId
     *
     * @param routeId
     */
    public void setActiveRouteId(int routeId) {
        Log.d(TAG, "setActiveRouteId(" + routeId + ")");
        // Reuses the held route when its id already matches, which avoids a reload; a failed load
        // returns before anything changes, leaving the previous route and action in place.
        if (routeDetail == null || routeDetail.getId() != routeId) {
            RouteModel tmpRoute = new RouteModel(routeId);
            if (tmpRoute.isRouteLoaded()) {
                routeDetail = tmpRoute;
            } else {
                Log.e(TAG, "Route ont found. ID: " + routeId);
                return;
            }
        }
        activePoiId = 0;
        action.setValue(new UpdateAction(TourismFragment.ACTION_ROUTE_DETAIL));
    }

    /**
     * Init method that sets activePoiId variable if routeDetail is set
     *
     * @param poiId
     */
    public void setActiveRoutePoiId(int poiId) {
        Log.d(TAG, "setActiveRoutePoiId(" + poiId + ")");
        if (getRouteDetail() == null) {
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }

        activePoiId = poiId;
        // postValue is delivered on a later main-thread pass, so after setArguments this POI_CLICK
        // arrives after the ROUTE_DETAIL that was set synchronously just before.
        action.postValue(new UpdateAction(TourismFragment.ACTION_POI_CLICK));
    }

    /**
     * Switches the action to the route list
     */
    private void setRouteList() {
        Log.d(TAG, "setRouteList()");
        action.setValue(new UpdateAction(TourismFragment.ACTION_ROUTE_LIST));
    }


    /**
     * PUBLIC GETTERS / SETTERS
     **/
    public LiveData<UpdateAction> getAction() {
        return action;
    }

    public LiveData<Integer> getGeofenceTrigger() {
        return geoTriggeredId;
    }

    public ArrayList<RouteModel> getRouteList() {
        if (routeList == null) {
            routeList = RouteListModel.getGeneralModel().getRoutes();
        }
        return routeList;
    }

    public RouteModel getRouteDetail() {
        Log.d(TAG, "getRouteDetail()");
        return routeDetail;
    }

    public int getActivePoiId() {
        return activePoiId;
    }

    public void moveStackUp() {
        UpdateAction ua = action.getValue();
        if (ua == null) {
            Log.e(TAG, "action can't be null");
            return;
        }
        Log.d(TAG, "moveStackUp() starting from: " + ua.getAction());
        // The same UpdateAction object is flagged and mutated, then set again so observers are
        // notified; for example POI_CLICK becomes ROUTE_DETAIL with onBackPressed true.
        ua.setOnBackPressed(true);
        ua.moveActionUp();
        action.setValue(ua);
    }

    public void newLocation(Location location) {
        if (routeDetail == null) return;

        for (PoiModel2 poi : routeDetail.getPoiList()) {
            // distanceTo gives metres, and the radius is truncated to an int with the edge counted
            // as inside, so 49.6 m against a radius of 50.4 (read as 50) triggers. Every matching
            // POI is emitted in list order, so overlapping geofences produce several values in one
            // call.
            if (location.distanceTo(poi.getLocation()) <= poi.getGeofenceRadius().intValue()) {
                geoTriggeredId.setValue(poi.getId());
            }
        }

    }
}
