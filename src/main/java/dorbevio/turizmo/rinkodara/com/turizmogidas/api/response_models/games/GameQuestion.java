/*
 * Prompt of a quiz task; saveTaskList stores its text and type, replaces the photo and audio URLs
 * with media ids, and writes showFullPhoto as 1 only when it is true.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameQuestion {
    private static String TAG = "GameQuestion";

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("photo_url")
    public String photoUrl;

    @Expose
    @SerializedName("show_full_photo")
    public Boolean showFullPhoto;

    @Expose
    @SerializedName("audio_url")
    public String audioUrl;
}
