package dorbevio.turizmo.rinkodara.com.turizmogidas;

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
        TestServer.download(function);
    }
}
