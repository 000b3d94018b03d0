package dorbevio.turizmo.rinkodara.com.turizmogidas;

import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;

/**
 * Media tests' data: saved by the app's own first-run download from a TestServer, with media URLs
 * on that server.
 */
public class MediaTestData {

    /** A media file's URL on the running TestServer (requests without a function). */
    public static String url(String file) {
        return System.getProperty("api.url").replace("api/operation-request_v2/", "media/" + file);
    }

    /** Answers the function with the json and saves it as the first-run download does. */
    public static void save(TestServer server, String function, String json) throws Exception {
        server.answer(function, json);
        MultiRequest request = new MultiRequest();
        request.setExecuteSave(true);
        request.registerRequest(function);
        boolean[] saved = {false};
        request.executeMultiRequest(new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                saved[0] = true;
            }

            @Override
            public void onFailure(ErrorModel error) {
            }
        });
        TestServer.idleUntil(() -> saved[0]);
    }
}
