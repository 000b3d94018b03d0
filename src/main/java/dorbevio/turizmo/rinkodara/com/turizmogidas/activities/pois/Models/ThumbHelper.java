/*
 * Runs a like/dislike widget inside a given view: it finds the rate text and two thumb icons,
 * tints them by the user's current vote and sends votes to the server. setVotableObject records
 * which POI or route is shown with its stored rate and vote, then asks the server for a fresh
 * rate; a click becomes a vote delta that pushThumbRate sends. A successful answer updates the
 * stored rate and vote, redraws the widget and is passed to the ThumbRatingUpdateListener, so
 * setCallbackListener must be called before setVotableObject.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

public class ThumbHelper {
    private final static String TAG = "ThumbHelper";
    private TextView xmlRate;
    private ImageView xmlThumbUp, xmlThumbDown;
    /**
     * Net rating shown beside the icons; it may be null, and getRateFormatted then shows 0.
     */
    private Integer objectsThumbRate;
    /**
     * The user's vote: 1 for up, -1 for down and 0 for none; the click handler and
     * showThumbElements branch on these values.
     */
    private Integer userVoteDirection = 0;
    private int itemId;
    private String itemType;

    /**
     * Resolved once from the app context in the constructor and applied as multiply color filters
     * on the icons.
     */
    private int pressedUpColor, pressedDownColor, neutralColor;

    private ThumbRatingUpdateListener activityCallback;

    public ThumbHelper(View view) {
        Log.d(TAG, "ThumbHelper");
        this.pressedUpColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_pressed_up);
        this.pressedDownColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_pressed_down);
        this.neutralColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_neutral);

        // The view must contain rate, like_img and dislike_img, because setThumbListeners and
        // showThumbElements use these views directly.
        this.xmlRate = view.findViewById(R.id.rate);
        this.xmlThumbUp = view.findViewById(R.id.like_img);
        this.xmlThumbDown = view.findViewById(R.id.dislike_img);
        setThumbListeners();
    }

    private void pushThumbRate(final int newVote) {
        Log.d(TAG, "pushThumbRate()");

        // Without a network the vote is dropped; the click handler has already shown a toast in
        // that case.
        if(!InternetState.isNetworkAvailable(App.getAppContext())) return;

        // Icons are disabled while the request runs so another tap cannot send a second vote; both
        // callbacks enable them again.
        setThumbElementsEnabled(false);
        BaseRequest req = new BaseRequest();
        req.addQueryVar(BaseRequest.VAR_ITEM_TYPE, itemType);
        req.addQueryVar(BaseRequest.VAR_ITEM_ID, String.valueOf(itemId));
        req.addQueryVar(BaseRequest.VAR_USER_VOTE, String.valueOf(newVote));
        req.execute(BaseRequest.FUNCTION_PUSH_THUMB_RATE, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.d(TAG, "pushThumbRate -> on success");
                objectsThumbRate = response.thumb_rate;
                // Only the sign of the sent delta is stored: +2 and +1 both record an up vote, -2
                // and -1 a down vote.
                userVoteDirection = newVote  > 0 ? 1 : -1;
                activityCallback.update(objectsThumbRate, userVoteDirection);
                setThumbElementsEnabled(true);
                showThumbElements();
            }
            @Override
            public void onFailure(ErrorModel error) {
                Log.d(TAG, "onError: " + error.getHumanMessage());
                // On failure the stored rate and vote stay as they were and only a toast reports
                // the error.
                setThumbElementsEnabled(true);
                int errorStringId = error.getHumanMessageId(R.string.api_failed_voting);

                Toast.makeText(App.getAppContext(),
                        App.getAppContext().getString(errorStringId),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateThumbRateFromServer(){
        Log.d(TAG, "updateThumbRate(): ");
        if(!InternetState.isNetworkAvailable(App.getAppContext())) return;

        BaseRequest req = new BaseRequest();
        req.addQueryVar(BaseRequest.VAR_ITEM_TYPE, itemType);
        req.addQueryVar(BaseRequest.VAR_ITEM_ID, String.valueOf(itemId));
        req.execute(BaseRequest.FUNCTION_GET_THUMB_RATE, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                Log.d(TAG, "updateThumbRateByServer -> on success: " + response.thumb_rate);
                objectsThumbRate = response.thumb_rate;
                // Only the rate is new here: the listener gets null as the vote and the stored
                // vote stays as it was.
                activityCallback.update(objectsThumbRate, null);
                showThumbElements();
            }
            @Override
            public void onFailure(ErrorModel error) {
                // A failed refresh is only logged and nothing is redrawn.
                Log.d(TAG, "updateThumbRateByServer- -> onError: " + error.getHumanMessage());
            }
        });
    }

    // on thumb icon click
    private View.OnClickListener thumbClickListener = view -> {
        Log.d(TAG, "thumbClickListener onHover()");

        if(!InternetState.isNetworkAvailable(App.getAppContext())) {
            Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        int upOrDown;
        if(view.getId() == R.id.like_img) {
            upOrDown = 1;
        } else if(view.getId() == R.id.dislike_img){
            upOrDown = -1;
        } else {
            Log.d(TAG, "ERROR: unknown thumb click  "+ view.getId());
            return;
        }

        // Pressing the icon of the current vote again is refused with a toast and nothing is sent.
        if(userVoteDirection == upOrDown) {
            Toast.makeText(App.getAppContext(),
                    App.getAppContext().getString(R.string.thumbs_already_ranked),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG,"RATEEE will update now");
        // Switching sides sends a delta of 2 because moving from -1 to +1 changes the rate by 2;
        // from no vote the delta stays 1 or -1.
        if(upOrDown == 1 && userVoteDirection == -1) {
            upOrDown = 2;
        } else if(upOrDown == -1 && userVoteDirection == 1) {
            upOrDown = -2;
        }
        pushThumbRate(upOrDown);
    };

    private void setThumbListeners() {
        xmlThumbUp.setOnClickListener(thumbClickListener);
        xmlThumbDown.setOnClickListener(thumbClickListener);
    }

    public void showThumbElements() {
        xmlRate.setVisibility(View.VISIBLE);
        xmlRate.setText(getRateFormatted(objectsThumbRate));
        xmlThumbUp.setVisibility(View.VISIBLE);
        // The dislike icon is hidden when the flavor config disallows dislikes.
        xmlThumbDown.setVisibility(FlavorConfig.THUMBS_ALLOW_DISLIKE ? View.VISIBLE : View.GONE);
        // The icon of the current vote gets its pressed color and the other turns neutral; with no
        // vote both are neutral.
        if(userVoteDirection == -1) {
            Log.d(TAG, "set -1 color");
            xmlThumbUp.setColorFilter(neutralColor, PorterDuff.Mode.MULTIPLY);
            xmlThumbDown.setColorFilter(pressedDownColor, PorterDuff.Mode.MULTIPLY);
        } else if(userVoteDirection == 1) {
            Log.d(TAG, "set +1 color");
            xmlThumbUp.setColorFilter(pressedUpColor, PorterDuff.Mode.MULTIPLY);
            xmlThumbDown.setColorFilter(neutralColor, PorterDuff.Mode.MULTIPLY);
        } else { // 0
            Log.d(TAG, "set neutral colors");
            xmlThumbUp.setColorFilter(neutralColor, PorterDuff.Mode.MULTIPLY);
            xmlThumbDown.setColorFilter(neutralColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void setThumbElementsEnabled(boolean enabled) {
        xmlThumbUp.setEnabled(enabled);
        xmlThumbDown.setEnabled(enabled);
    }

    // Sets all variables from current object, and updates rating text and icon from server
    public void setVotableObject(PoiModel2 poi) {
        // Stored values are not drawn here; the widget is drawn only after the server refresh
        // succeeds or after a vote.
        objectsThumbRate = poi.getThumbRate();
        userVoteDirection = poi.getUserThumbVote();
        itemType = "poi";
        itemId = poi.getId();
        updateThumbRateFromServer();
    }

    public void setVotableObject(RouteModel route) {
        objectsThumbRate = route.getThumbRate();
        userVoteDirection = route.getUserThumbVote();
        itemType = "route";
        itemId = route.getId();
        updateThumbRateFromServer();
    }

    // Callback declaration
    public interface ThumbRatingUpdateListener {
        void update(int newRate, Integer userVote);
    }
    // Callback listener method attachment method
    public void setCallbackListener(ThumbRatingUpdateListener newCallback) {
        activityCallback = newCallback;
    }

    // Adds + sign for positive values
    private String getRateFormatted(Integer rate) {
        Log.d(TAG, "getRateFormatted: "+rate);
        // Null counts as 0; e.g. 5 becomes "+5", 0 stays "0" and -3 stays "-3".
        rate = rate != null ? rate : 0;
        String rateFormatted = String.valueOf(rate);
        if(rate>0) rateFormatted = "+"+ rateFormatted;

        return rateFormatted;
    }
}
