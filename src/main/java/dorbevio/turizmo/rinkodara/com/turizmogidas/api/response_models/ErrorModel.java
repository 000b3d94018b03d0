/*
 * Describes one failed API call, whether reported by the server or produced locally by
 * BaseRequest, and maps its code to a user-facing string resource. Codes without a mapping fall
 * back to a generic error string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models;

import android.util.Log;
import android.util.SparseIntArray;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class ErrorModel {
    private static final String TAG = "ErrorResponse";

    private static int HARD_ERROR = 2;
    public static int SOFT_ERROR = 1;


    // custom API layer error messages;
    public static int API_CANT_CONNECT_TO_SERVER = 1001;
    public static int API_PARSE_ERROR = 1002;
    public static int API_ERROR_NO_INTERNET = 1003;
    /**
     * A server-side code, unlike the 1001–1003 values BaseRequest creates itself.
     */
    public static int API_OBJECT_NOT_FOUND = 265;

    public String rawResponse;
    public Integer errorCode = 0;
    public int errorType = HARD_ERROR;
    public String devMessage = null;

    /**
     * Maps error code to string resource id; only the four codes registered below have their own
     * message.
     */
    private static SparseIntArray humanMessages = new SparseIntArray();

    static {
        humanMessages.append(API_CANT_CONNECT_TO_SERVER, R.string.api_err_cant_reach_server);
        humanMessages.append(API_PARSE_ERROR, R.string.api_err_cant_parse);
        humanMessages.append(API_ERROR_NO_INTERNET, R.string.error_no_internet_connection);
        humanMessages.append(API_OBJECT_NOT_FOUND, R.string.api_object_not_found);
    }

    public ErrorModel(int errorCode){
        this.errorCode = errorCode;
    }


    public Integer getErrorCode() {
        return errorCode;
    }

    public int getMessageId() {
        return getHumanMessageId(0);
    }

    /**
     * A defRid of 0 means the generic R.string.error_error; e.g. code 1003 resolves to
     * error_no_internet_connection, while code 500 has no entry and gets defRid.
     */
    public int getHumanMessageId(int defRid) {
        if (defRid == 0) defRid = R.string.error_error;

        return humanMessages.get(this.getErrorCode(), defRid);
    }

    /**
     * Needs the application context to turn the resource id into text.
     */
    public String getHumanMessage() {
        return App.getAppContext().getString(this.getMessageId());
    }

    public int getErrorType() {
        return this.errorType;
    }

    public void printError(String tag) {
        Log.d(tag, "----------- API ERROR ----------");
        if (this.errorType == HARD_ERROR) {
            Log.d(tag, "Error type: Hard error");
        } else {
            Log.d(tag, "Error type: Soft error");
        }
        Log.d(tag, "Error code: " + this.getErrorCode());
        Log.d(tag, "Server message: " + this.getDevMessage());
        Log.d(tag, "Human message: " + this.getHumanMessage());
        Log.d(tag, "Response: " + this.rawResponse);
    }

    public String getDevMessage() {
        // Falls back to the human message, so the log line shows text even without a server
        // message.
        return devMessage == null ? getHumanMessage() : devMessage;
    }
}
