/*
 * Runs several API functions in parallel, one BaseRequest each, and gives the caller a single
 * callback once every one has answered. Results can be saved as they arrive. If any request
 * failed, the caller gets the last recorded error; otherwise it gets onSuccess(null), never a
 * response body.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;

import java.util.ArrayList;
import java.util.List;

public class MultiRequest {
    private static final String TAG = "MultiRequest";

    private List<String> requestQue = new ArrayList<String>();
    /**
     * When true, each clean success is written through BaseResponse.save() as it arrives, before
     * the final report.
     */
    private boolean executeSave = false;
    /**
     * Counts callbacks since construction and is not reset between executeMultiRequest() calls.
     */
    private int doneRequestsCount = 0;
    /**
     * Only the latest failure is kept; earlier errors are overwritten.
     */
    private ErrorModel errorResponse;
    private BaseRequest.onAPICallCallback callerObj;
    /**
     * Passed to every BaseRequest, replacing the user's language tag. Without a
     * setRequestLangCode() call, each request keeps the user's language tag.
     */
    private String requestLangCode = null;

    public MultiRequest(){}

    public void setRequestLangCode(String requestLangCode) {
        Log.d(TAG, "setRequestLangCode(): " + requestLangCode);
        this.requestLangCode = requestLangCode;
    }

    public void setExecuteSave(boolean executeSave) {
        this.executeSave = executeSave;
    }

    public void registerRequest(String request){
        requestQue.add(request);
    }

    public void multiRequest() {
    }

    public void executeMultiRequest(final BaseRequest.onAPICallCallback callerObj) throws Exception {
        Log.d(TAG, "onFinished() request quantity: " + requestQue.size() + "=====================");

        this.callerObj = callerObj;

        // Every registered name is started before any reply is awaited. An empty queue starts
        // nothing, so the caller is never called back. Early failures from execute() may reach
        // reportIfAllFinished() while this loop is still running.
        for (final String requestName : requestQue)  {
            Log.d(TAG, "Executing: " + requestName);
            BaseRequest newRequest = new BaseRequest();
            if (this.requestLangCode != null) newRequest.setRequestLangCode(this.requestLangCode);
            newRequest.execute(requestName, new BaseRequest.onAPICallCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // Soft-error successes (code 500) still carry an error object and so are not
                    // saved.
                    if(executeSave && response.getErrorObject() == null) {
                        Log.d(TAG, "onFinished Save() for " + requestName);
                        response.save();
                    } else {
                        Log.d(TAG, "Not saving received results: ");
                    }
                    reportIfAllFinished(requestName);
                }

                @Override
                public void onFailure(ErrorModel error) {
                    Log.d(TAG, "onError: " + requestName + ": " + error.getHumanMessage());
                    errorResponse = error;
                    reportIfAllFinished(requestName);
                }
            });
        }
    }

    private void reportIfAllFinished(String requestName){
        doneRequestsCount++;
        Log.d(TAG, "Finished: " + doneRequestsCount + " of " + requestQue.size() + " requests");
        // E.g. with three registered names, the third callback, whichever request it belongs to,
        // brings the count to 3 and triggers the single report.
        if(doneRequestsCount >= requestQue.size()) {
            if(errorResponse != null){
                Log.d(TAG, "Finished all Unsuccessfully :/");
                callerObj.onFailure(errorResponse);
            } else {
                Log.d(TAG, "Finished all SUCCESSFULLY");
                callerObj.onSuccess(null);
            }
        }
    }
}
