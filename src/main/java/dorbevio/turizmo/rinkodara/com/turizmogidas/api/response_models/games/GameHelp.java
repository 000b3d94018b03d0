/*
 * Hint attached to a task; poiId is a primitive that keeps its initial 0 when the JSON has no
 * poi_id, and saveTaskList stores it as given.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameHelp {
    private static String TAG = "GameHelp";

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("photo_url")
    public String photoUrl;


    @Expose
    @SerializedName("poi_id")
    public int poiId = 0;
}
