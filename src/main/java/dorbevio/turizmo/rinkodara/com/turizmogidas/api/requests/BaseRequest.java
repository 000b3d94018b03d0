/*
 * Wraps a single call to the tourism API. A function name and its query variables go through the
 * shared Retrofit service, and the reply becomes onSuccess or onFailure on the caller's
 * onAPICallCallback. execute() rejects unknown names and a missing connection before any network
 * work, adds lang_code, then enqueues either a plain call or a trip-list push that carries the
 * user's trips as a body. Query variables count only if they are added before execute().
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.ApiService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseRequest {
    private static final String TAG = "BaseRequest";

    public static int REQ_GET_POIS = 1;
    public static int REQ_GET_ROUTES = 2;
    public static int REQ_GET_GENERAL_APP_DATA = 3;

    // API Request methods
    public static String FUNCTION_GET_GENERAL_DATA = "getGeneralAppData";
    public static String FUNCTION_GET_ROUTE_LIST = "getRoutesList";
    public static String FUNCTION_GET_POI_LIST = "getPoiList";
    public static String FUNCTION_GET_THUMB_RATE = "getThumbRate";
    public static String FUNCTION_PUSH_THUMB_RATE = "pushThumbRate";
    public static String FUNCTION_GET_REVIEWS = "getReviews";
    public static String FUNCTION_PUSH_REVIEW = "pushReview";
    public static String FUNCTION_GET_GAMES_LIST = "getGamesList";
    public static String FUNCTION_CREATE_SESSION = "createSession";
    public static String FUNCTION_GET_MYTRIP_LIST = "getTripList";
    /**
     * Unlike the other names this one is final, a compile-time constant, which Java requires for
     * it to serve as a case label in execute()'s switch.
     */
    public static final String FUNCTION_PUSH_MYTRIP_LIST = "pushTripList";

    // API Vars
    public static String VAR_USER_VOTE = "user_rate";
    public static String VAR_USER_TOKEN = "user_token";
    public static String VAR_ITEM_TYPE = "item_type";
    public static String VAR_ITEM_ID = "item_id";
    public static String VAR_OS = "os";
    public static String VAR_LOGIN_TYPE = "login_type";
    public static String VAR_DEVICE = "device";
    public static String VAR_SESSION_ID = "session_id";

    public static String VAR_TRIPS = "trips";
    public static String VAR_DELETE_MISSING_TRIPS = "delete_missing_trips";

    public static String ITEM_TYPE_POI = "poi";
    public static String ITEM_TYPE_ROUTE = "route";

    /**
     * The list execute() checks against: a name missing here fails with API_PARSE_ERROR before the
     * network check, even if the server would accept it.
     */
    private static String[] availableFunctions = {
            FUNCTION_GET_GENERAL_DATA,
            FUNCTION_GET_ROUTE_LIST,
            FUNCTION_GET_POI_LIST,
            FUNCTION_GET_THUMB_RATE,
            FUNCTION_PUSH_THUMB_RATE,
            FUNCTION_GET_REVIEWS,
            FUNCTION_PUSH_REVIEW,
            FUNCTION_GET_GAMES_LIST,
            FUNCTION_CREATE_SESSION,
            FUNCTION_GET_MYTRIP_LIST,
            FUNCTION_PUSH_MYTRIP_LIST,
    };

    private onAPICallCallback callback;
    private String function;
    private ViewGroup mainWindow;
    private View spinnerFragment;

    /**
     * Sent as lang_code on every request; "lt" survives only when the user has no language tag and
     * setRequestLangCode() is never called.
     */
    private String requestLangCode = "lt";

    /**
     * Kept for the life of the instance: a key added twice keeps its last value, and vars from an
     * earlier execute() are sent again if the object is reused.
     */
    private Map<String, String> queryVars = new HashMap<String, String>();

    public interface onAPICallCallback{
        public void onSuccess(BaseResponse response);
        public void onFailure(ErrorModel error);
    }

    /**
     * E.g. a user tag of "en" makes requests carry lang_code=en unless setRequestLangCode()
     * overrides it afterwards.
     */
    public BaseRequest() {
        // pretty much copy user country locale to set default request lang locale
        if (App.user.getUserLangTag() != null) {
            setRequestLangCode(App.user.getUserLangTag());
        }
    }

    /**
     * Execute general API request method (This method allows to choose which function we are reqestion)
     * @param function
     * @param callback
     */
    public void execute(final String function, onAPICallCallback callback){
        Log.d(TAG, "onFinished() function: "  + function);

        // Stored before validation so the two early failures below report through this callback;
        // those fire before execute() returns, while network results arrive later.
        this.callback = callback;
        this.function = function;

        // Check if called function actually exist
        if(!Arrays.asList(availableFunctions).contains(function)) {
            // The check uses String.equals, so names are case-sensitive, and a null name is simply
            // not found.
            ErrorModel err = new ErrorModel(ErrorModel.API_PARSE_ERROR);
            err.devMessage = "API request function " + function + " not found. Add it to availableFunctions array";
            this.callback.onFailure(err);
            Log.d(TAG, "ERROR: Function " + function + " does not exist!");
            return;
        }

        // Offline, nothing is enqueued and the caller gets API_ERROR_NO_INTERNET at once.
        if (!InternetState.isNetworkAvailable(App.getAppContext())) {
            this.callback.onFailure(new ErrorModel(ErrorModel.API_ERROR_NO_INTERNET));
            return;
        }

        // this must be done for all requests
        addQueryVar("lang_code", getRequestLangCode());

        ApiService service = RetrofitSingleton.getServiceInstance();

        // Only the trip-list push gets a request body; every other allowed name uses the generic
        // baseRequest endpoint with the token and query map.
        switch (function) {
            // Json TripList push
            case FUNCTION_PUSH_MYTRIP_LIST:
                PushTripListRequest tripListPost = new PushTripListRequest();
                // The body is built now, so trip edits made after this call are not part of this
                // push.
                tripListPost.loadUserTrips();
                service.pushTripList(function, FlavorConfig.getAPIToken(), queryVars, tripListPost).enqueue(baseResponseCallback);
                break;
            default: // Regular API calls
                service.baseRequest(function, FlavorConfig.getAPIToken(), queryVars).enqueue(baseResponseCallback);
                break;
        }
    }

    /**
     * Sets request query variable (&var=something)
     * @param key
     * @param value
     */
    public void addQueryVar(String key, String value){
        queryVars.put(key, value);
    }

    /**
     * Shared by every enqueue of this instance and reads the function and callback fields at reply
     * time, so a second execute() before the first reply sends both replies to the newer callback.
     */
    private Callback<BaseResponse> baseResponseCallback = new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "****** onResponse() for function: " + function + " ***********");

                // Any non-2xx status is reported as API_PARSE_ERROR, and the status code is not
                // passed on.
                if (!response.isSuccessful()) {
                    Log.d(TAG, "ERROR: !response.isSuccessful()");
                    callback.onFailure(new ErrorModel(ErrorModel.API_PARSE_ERROR));
                } else {
                    // A 2xx body may still carry a server error: code 500 is delivered as success
                    // with the error object left in the body; any other code fails with the
                    // server's own ErrorModel.
                    if(response.body().getErrorObject() != null){ // soft error?
                        if (response.body().getErrorObject().getErrorCode() == 500) {
                            // Something went wrong but we should continue working. Error model contains addition debug info
                            Log.d(TAG, "SUCCESS: with soft Errorcode==500");
                            callback.onSuccess(response.body());
                        } else {
                            Log.d(TAG, "ERROR. soft error code: " + response.body().getErrorObject().getErrorCode() + ", dev message: " +  response.body().getErrorObject().getDevMessage());
                            callback.onFailure(response.body().getErrorObject());
                        }
                    } else {
                        Log.d(TAG, "SUCCESS");
                        callback.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable e) {
                Log.d(TAG, "****** onError() for " + function + "  ***********");
                Log.d(TAG, "==========================================================");
                Log.d(TAG, "ERROR Message: " + e.getMessage());
                e.printStackTrace();

                // Retrofit calls this when no usable response was obtained; the exception text
                // becomes devMessage, so getDevMessage() shows it instead of the human message.
                ErrorModel err = new ErrorModel(ErrorModel.API_CANT_CONNECT_TO_SERVER);
                err.devMessage = e.getMessage();

                callback.onFailure(err);
            }
        };

    public String getRequestLangCode() {
        return requestLangCode;
    }

    public void setRequestLangCode(String requestLangCode) {
        this.requestLangCode = requestLangCode;
    }
}
