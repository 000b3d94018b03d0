/*
 * Runs a MockWebServer that answers each request with the reply registered for the request's
 * "function" query parameter, and answers 404 when no reply is registered. start() installs that
 * dispatcher, starts the server and publishes its base URL in the api.url system property.
 * shutdown() stops the server and clears the property, so every start() needs a matching
 * shutdown(). The JSON constants give general data, routes and POIs whose ids refer to one
 * another. download() runs the app's MultiRequest with saving on and spins the main looper through
 * idleUntil until the success callback fires.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.os.Looper;

import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An API server inside the test, answering each function with the reply given for it; the app is
 * pointed at it through the api.url setting.
 */
public class TestServer {

    /**
     * Two categories (ids 1 and 3) and one city (id 1); the POIs in POIS use exactly these
     * category and city ids.
     */
    public static final String GENERAL_DATA = "{\"poi_categories\":["
            + "{\"cat_id\":1,\"name\":\"Museums\",\"icon_name\":\"museum\",\"type\":\"poi\"},"
            + "{\"cat_id\":3,\"name\":\"Cafes\",\"icon_name\":\"food\",\"type\":\"food\"}],"
            + "\"cities\":[{\"city_id\":1,\"name\":\"Moletai\"}]}";

    /**
     * Route 1 lists POIs 101 and 102 and route 2 lists only 102, so POI 102 belongs to both routes
     * with a different geofence radius in each.
     */
    public static final String ROUTES = "{\"routes\":["
            + "{\"route_id\":1,\"name\":\"Lake walk\",\"travel_type\":\"walk\",\"distance\":1200,\"time\":1800,\"difficulty\":\"1\","
            + "\"startLat\":55.23,\"startLng\":25.42,\"description\":\"<p>Along the lake</p>\",\"photo_urls\":[],"
            + "\"poi_list\":[{\"poi_id\":101,\"geofence_radius\":50},{\"poi_id\":102,\"geofence_radius\":50}]},"
            + "{\"route_id\":2,\"name\":\"Hill ride\",\"travel_type\":\"bike\",\"distance\":4100,\"time\":3600,\"difficulty\":\"2\","
            + "\"startLat\":55.24,\"startLng\":25.43,\"description\":\"<p>Up the hill</p>\",\"photo_urls\":[],"
            + "\"poi_list\":[{\"poi_id\":102,\"geofence_radius\":80}]}]}";

    /**
     * Two POIs: 101 is in category 1 and 102 in category 3, matching the ids that ROUTES lists.
     */
    public static final String POIS = "{\"pois\":["
            + poi(101, 1, "Museum", 55.231, 25.421) + "," + poi(102, 3, "Cafe", 55.235, 25.425) + "]}";

    /**
     * Joins strings with no escaping, so a name containing a quote or backslash would give invalid
     * JSON. The empty media arrays appear in the order photo, photo360, video; MediaViewersTest
     * replaces that exact text, so changing the order or spacing breaks that test.
     */
    private static String poi(int id, int catId, String name, double lat, double lng) {
        return "{\"poi_id\":" + id + ",\"cat_id\":" + catId + ",\"city_id\":1,\"name\":\"" + name + "\","
                + "\"description_html\":\"<p>" + name + "</p>\",\"lat\":" + lat + ",\"lng\":" + lng + ",\"thumb_rate\":5,"
                + "\"photo_urls\":[],\"photo360_urls\":[],\"video_urls\":[],\"video360_urls\":[]}";
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Keyed by function name. HashMap accepts a null key, which matches requests that have no
     * function parameter.
     */
    private final Map<String, MockResponse> replies = new HashMap<>();

    public static TestServer start() throws Exception {
        TestServer testServer = new TestServer();
        testServer.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // queryParameter returns null when the parameter is absent, so such requests get
                // the reply registered under null.
                MockResponse reply = testServer.replies.get(request.getRequestUrl().queryParameter("function"));
                // A missing reply gets a 404 status, so the app receives an error instead of
                // waiting on a request that is never answered.
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        testServer.server.start();
        // The URL is read only after start(), because the port is chosen when the server starts;
        // the app reads api.url to build its calls.
        System.setProperty("api.url", testServer.server.url("/api/operation-request_v2/").toString());
        return testServer;
    }

    public void answer(String function, String json) {
        // The MockResponse defaults to status 200, so only the body is set.
        answer(function, new MockResponse().setBody(json));
    }

    public void answer(String function, MockResponse reply) {
        replies.put(function, reply);
    }

    /**
     * Blocks until a request has been recorded and returns requests in the order they arrived, so
     * the first call returns the earliest request.
     */
    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest();
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    public void shutdown() throws Exception {
        server.shutdown();
        // Clearing the property stops a later test from reaching this stopped server through a
        // leftover URL.
        System.clearProperty("api.url");
    }

    /**
     * Saves the functions' replies as the first-run download does: a MultiRequest with saving on.
     */
    public static void download(String... functions) throws Exception {
        // Saving on makes the replies get stored, as the first-run download does, rather than only
        // parsed.
        MultiRequest request = new MultiRequest();
        request.setExecuteSave(true);
        for (String function : functions) request.registerRequest(function);
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but must change the flag.
        boolean[] done = {false};
        request.executeMultiRequest(new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                done[0] = true;
            }

            @Override
            public void onFailure(ErrorModel error) {
                // The error is thrown inside the callback while the looper is idled, so it
                // propagates out of idleUntil and fails the calling test.
                throw new AssertionError(error.getHumanMessage());
            }
        });
        idleUntil(() -> done[0]);
    }

    /**
     * Runs the main looper, where the app's network callbacks arrive, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // A 10 second deadline measured on the wall clock, not on the looper's fake clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // fail throws, which ends the loop once the deadline has passed.
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs every task already queued on the main looper, which is where the callbacks that
            // flip the condition arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // When interrupted, the method returns without checking the condition, so the
                // caller goes on even though the condition may be false.
                return;
            }
        }
    }
}
