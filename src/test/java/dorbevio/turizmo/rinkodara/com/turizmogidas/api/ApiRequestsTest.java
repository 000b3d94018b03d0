/*
 * Robolectric tests of the API request layer against TestServer. They cover multi-function
 * downloads saved to the database and the failure paths of a single request: unknown function, no
 * network, non-2xx reply and error objects in the body. Further tests cover city caching, a few
 * shared utilities and the rounded image view's drawing. Result records whichever callback a
 * request makes, and its await idles the looper until one has arrived.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.api;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.RoundRectCornerImageView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void firstRunDownloadSavesRoutesPoisCategoriesAndCities() throws Exception {
        server.answer("getGeneralAppData", TestServer.GENERAL_DATA);
        server.answer("getRoutesList", TestServer.ROUTES);
        server.answer("getPoiList", TestServer.POIS);

        // All three functions go out in one MultiRequest with saving on. The expected counts
        // follow from TestServer's fixture data: 2 routes, 3 route POIs, 2 POIs, 2 categories and
        // 1 city.
        MultiRequest request = new MultiRequest();
        request.setRequestLangCode("en");
        request.setExecuteSave(true);
        request.registerRequest(BaseRequest.FUNCTION_GET_GENERAL_DATA);
        request.registerRequest(BaseRequest.FUNCTION_GET_ROUTE_LIST);
        request.registerRequest(BaseRequest.FUNCTION_GET_POI_LIST);
        Result result = new Result();
        request.executeMultiRequest(result);
        result.await();

        assertTrue(result.succeeded);
        assertEquals(2, count(DbHelper.T_ROUTES));
        assertEquals(3, count(DbHelper.T_ROUTE_POIS));
        assertEquals(2, count(DbHelper.T_POIS));
        assertEquals(2, count(DbHelper.T_POI_CATS));
        assertEquals(1, count(DbHelper.T_CITIES));
        // The first recorded request must carry the language code set above and the API token as
        // query parameters.
        RecordedRequest sent = server.takeRequest();
        assertEquals("en", sent.getRequestUrl().queryParameter("lang_code"));
        assertEquals("YOUR_API_TOKEN", sent.getRequestUrl().queryParameter("api_token"));
    }

    @Test
    public void unknownFunctionFailsBeforeAnyRequest() throws Exception {
        Result result = new Result();
        new BaseRequest().execute("getEverything", result);

        // No await: the error is already set when execute returns, and the server never saw a
        // request.
        assertEquals(ErrorModel.API_PARSE_ERROR, (int) result.error.getErrorCode());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void noNetworkFailsBeforeAnyRequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call fails with the no-internet code before reaching the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result result = new Result();
        new BaseRequest().execute(BaseRequest.FUNCTION_GET_POI_LIST, result);

        assertEquals(ErrorModel.API_ERROR_NO_INTERNET, (int) result.error.getErrorCode());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void non2xxReplyIsAParseError() throws Exception {
        // A 503 reply is reported as a parse error, not a network error.
        server.answer("getPoiList", new MockResponse().setResponseCode(503));
        Result result = new Result();
        new BaseRequest().execute(BaseRequest.FUNCTION_GET_POI_LIST, result);
        result.await();

        assertEquals(ErrorModel.API_PARSE_ERROR, (int) result.error.getErrorCode());
    }

    @Test
    public void softError500SucceedsUnsavedWhileOtherCodesFail() throws Exception {
        // substring(1) drops the opening brace of ROUTES so its fields join the errorObject inside
        // one JSON object. Code 500 must still count as success, yet nothing is saved, so the
        // routes table stays empty. Code 265 on the POI list must come back as
        // API_OBJECT_NOT_FOUND.
        server.answer("getRoutesList", "{\"errorObject\":{\"errorCode\":500,\"devMessage\":\"partial\"}," + TestServer.ROUTES.substring(1));
        server.answer("getPoiList", "{\"errorObject\":{\"errorCode\":265,\"devMessage\":\"none\"}}");

        MultiRequest routes = new MultiRequest();
        routes.setExecuteSave(true);
        routes.registerRequest(BaseRequest.FUNCTION_GET_ROUTE_LIST);
        Result routesResult = new Result();
        routes.executeMultiRequest(routesResult);
        routesResult.await();

        Result poisResult = new Result();
        new BaseRequest().execute(BaseRequest.FUNCTION_GET_POI_LIST, poisResult);
        poisResult.await();

        assertTrue(routesResult.succeeded);
        assertEquals(0, count(DbHelper.T_ROUTES));
        assertEquals(ErrorModel.API_OBJECT_NOT_FOUND, (int) poisResult.error.getErrorCode());
    }

    @Test
    public void aCityWithoutMediaIsCachedAndReadBackAsCached() throws Exception {
        server.answer("getGeneralAppData", TestServer.GENERAL_DATA);
        // General data is downloaded first so city 1 exists in the database.
        TestServer.download(BaseRequest.FUNCTION_GET_GENERAL_DATA);

        new CityModel(1).cache();

        // Checked on a second instance, not the one cache() ran on.
        assertTrue(new CityModel(1).isCached());
    }

    @Test
    public void eventDatesAndSharedUtilitiesGiveWhatTheirNamesSay() throws Exception {
        EventModel event = new EventModel();
        // Calendar months count from zero, so MAY with day 3 and 14:30 gives "2024-05-03" and
        // "14:30".
        event.setDateStart(new GregorianCalendar(2024, Calendar.MAY, 3, 14, 30).getTime());
        assertEquals("2024-05-03", event.getStartDate());
        assertEquals("14:30", event.getStartTime());

        // Enables the GPS provider on the shadow so isGPSEnabled has something to report.
        shadowOf((LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(Utils.isGPSEnabled());
        // Tags are stripped; the 14-character text is under the limit of 20, so it comes back
        // whole.
        assertEquals("Old town walk", Utils.cleanHtmlString("<b>Old town walk</b>", 20));
        // A plain https URL must come back unchanged.
        assertEquals("https://media.example/files/photos/1.jpg",
                Utils.getUriFromUrl("https://media.example/files/photos/1.jpg").toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedImageFollowsItsNewSize() {
        RoundRectCornerImageView view = new RoundRectCornerImageView(App.getAppContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The first draw at 20×20 cannot reach pixel (30,30); only a draw sized to the new 40×40
        // layout can turn it red.
        view.layout(0, 0, 20, 20);
        view.draw(new Canvas(bitmap));

        view.layout(0, 0, 40, 40);
        view.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(30, 30));
    }

    private static int count(String table) {
        // Counts every row of the given table.
        try (Cursor cursor = App.getDb().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Callback recorder for one request: succeeded marks onSuccess, error keeps the failure. await
     * idles until either is set.
     */
    private static class Result implements BaseRequest.onAPICallCallback {
        boolean succeeded;
        ErrorModel error;

        @Override
        public void onSuccess(BaseResponse response) {
            succeeded = true;
        }

        @Override
        public void onFailure(ErrorModel error) {
            this.error = error;
        }

        void await() {
            TestServer.idleUntil(() -> succeeded || error != null);
        }
    }
}
