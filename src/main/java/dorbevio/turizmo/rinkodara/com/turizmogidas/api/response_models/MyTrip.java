/*
 * One trip as the server lists it in the BaseResponse trips and new_trips lists; the JSON keys
 * trip_id and gpx_url map onto camelCase fields.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyTrip {
    private static final String TAG = "PushTripListRequest";

    public Integer version;
    @SerializedName("trip_id")
    public Integer tripId;
    public String name;
    public List<Integer> pois;
    @SerializedName("gpx_url")
    public String gpxUrl;
}
