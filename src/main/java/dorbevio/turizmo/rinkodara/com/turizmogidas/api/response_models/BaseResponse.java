/*
 * Holds the reply of any API function as Gson fills it; only the fields that function returns are
 * non-null. save() writes whichever lists arrived to local storage. The error object lets
 * BaseRequest choose between success and failure.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.games.Game;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class BaseResponse {

    private static final String TAG = "BaseResponse";

    public String item_type;
    public String item_id;
    /**
     * Primitive, so it reads 0 when the reply omits it, while thumb_rate stays null.
     */
    public int outdated_trips;

    @SerializedName("thumb_rate")
    public Integer thumb_rate;

    public String session_id;
    public String user_id;

    @SerializedName( "poi_categories")
    public List<PoiCategory> poiCategories;

    public List<Route> routes;
    public List<Poi> pois;
    public List<City> cities;
    public List<Game> games;
    public List<MyTrip> new_trips;

    public List<MyTrip> trips;

    /*internal object holding error state*/
    private ErrorModel errorObject;
    private String rawResponse; // raw Response body

    /**
     * Saves the received api response data
     */
    public void save(){
        // Each list is saved only when present; an empty list still reaches its save method. Types
        // are written one after another, each timed with nanoTime and logged via Utils.duration.
        if (routes != null) {
            long saveStart = System.nanoTime();
            Route.saveRouteList(routes);
            Log.d(TAG, "save()d Routes in " + Utils.duration(saveStart));
        }

        if (pois != null) {
            long saveStart = System.nanoTime();
            Poi.savePoiList(pois);
            Log.d(TAG, "save()d Pois in " + Utils.duration(saveStart));
        }

        if (games != null) {
            Log.d("responsexx", games.toString());
            long saveStart = System.nanoTime();
            Game.saveGamesList(games);
            Log.d(TAG, "save()d Games in " + Utils.duration(saveStart));
        }

        if (poiCategories != null) {
            long saveStart = System.nanoTime();
            PoiCategory.saveCatList(poiCategories);
            Log.d(TAG, "save()d poiCategories in " + Utils.duration(saveStart));
        }

        if (cities != null) {
            long saveStart = System.nanoTime();
            City.saveCitiesList(cities);
            Log.d(TAG, "save()d cities in " + Utils.duration(saveStart));
        }
    }

    public void setErrorObject(ErrorModel errorObject) {
        this.errorObject = errorObject;
    }

    /**
     * Also non-null on soft successes, which is why MultiRequest checks it again before saving.
     */
    public ErrorModel getErrorObject() {
        return errorObject;
    }

    public String getRawResponse() {
        return this.rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
