/*
 * Answer part of a quiz task: answer type, up to four options, the index of the correct option, an
 * expected QR value and extra text, all read by GameTask.saveTaskList.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GameAnswer {
    private static String TAG = "GameQuestion";

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("options")
    public ArrayList<String> options;

    @Expose
    @SerializedName("correct_option")
    public Integer correctOption;

    @Expose
    @SerializedName("correct_qr_value")
    public String correctQRValue;

    @Expose
    @SerializedName("appendix_text")
    public String appendixText;
}
