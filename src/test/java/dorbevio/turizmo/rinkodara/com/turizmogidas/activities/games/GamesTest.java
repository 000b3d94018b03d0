/*
 * Robolectric tests of the games flow. setUp serves every media request from a MockWebServer with
 * the same image bytes, splices two games into TestServer's general data and downloads it, so each
 * test starts with games 7 and 8 stored. The tests cover several paths: the region list to the
 * game list; the detail screen through the download dialog and DataDownloadService into
 * QuizActivity and on to GameResultsActivity; a QR answer through QRscannerActivity; a recreated
 * quiz; and results for a missing game. Location fixes and dialog presses go through the helpers
 * at the end, which idle the main looper after each step.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataDownloadService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Games saved from getGeneralAppData (game 7: a text task, a route task and a photo task; game 8: a
 * QR task), played from the region list to the results. Media comes from a server of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Decoded with flags 0, that is Base64.DEFAULT. These same bytes answer every media request.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A second server, apart from TestServer, so the media URLs in the game data point at it.
     */
    private final MockWebServer media = new MockWebServer();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The dispatcher ignores the path, so game.png, q.png and a.png to d.png all get the same
        // body.
        media.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(PNG));
            }
        });
        // Started here, before its URL is built into the game data below.
        media.start();
        // Storage and camera are granted up front, so no test has to pass through these permission
        // requests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        server = TestServer.start();
        // The URL ends in "/media/", so appending a file name gives a full media URL.
        String url = media.url("/media/").toString();
        // The regex "}$" matches only the closing brace at the end of GENERAL_DATA. That brace is
        // replaced by a "games" array plus a new closing brace, so the games become one more
        // top-level key; if GENERAL_DATA did not end in a brace, nothing would be replaced and no
        // game stored. Game 7 holds a text quiz, a route task with a 30 m radius and a photo quiz;
        // game 8 holds one QR task.
        server.answer("getGeneralAppData", TestServer.GENERAL_DATA.replaceFirst("}$", ",\"games\":["
                + "{\"game_id\":7,\"name\":\"Old town quiz\",\"order_nr\":1,\"description\":\"<p>Walk and answer</p>\","
                + "\"photo_url\":\"" + url + "game.png\",\"duration\":3600,\"distance\":800,\"difficulty\":2,"
                + "\"travel_type\":\"walk\",\"city_id\":1,\"download_data_size\":120,\"tasks\":["
                + "{\"type\":\"quiz\",\"order_nr\":1,\"question\":{\"type\":\"text\",\"text\":\"Which lake is deepest?\"},"
                + "\"answer\":{\"type\":\"text\",\"options\":[\"Asveja\",\"Galve\",\"Siesartis\",\"Baltieji Lakajai\"],\"correct_option\":1}},"
                + "{\"type\":\"route\",\"order_nr\":2,\"text\":\"Walk to the church\",\"lat\":55.2305,\"lng\":25.4205,\"radius\":30,"
                + "\"show_task_marker\":true},"
                + "{\"type\":\"quiz\",\"order_nr\":3,\"question\":{\"type\":\"fototext\",\"text\":\"Which is the tower?\","
                + "\"photo_url\":\"" + url + "q.png\",\"show_full_photo\":true},\"answer\":{\"type\":\"foto\",\"options\":[\""
                + url + "a.png\",\"" + url + "b.png\",\"" + url + "c.png\",\"" + url + "d.png\"],\"correct_option\":2}}]},"
                + "{\"game_id\":8,\"name\":\"Church hunt\",\"order_nr\":2,\"description\":\"<p>Find the sign</p>\",\"duration\":600,"
                + "\"distance\":300,\"difficulty\":1,\"travel_type\":\"walk\",\"city_id\":1,\"tasks\":["
                + "{\"type\":\"quiz\",\"order_nr\":1,\"question\":{\"type\":\"text\",\"text\":\"Scan the sign at the door\"},"
                + "\"answer\":{\"type\":\"qr\",\"correct_qr_value\":\"CHURCH-7\"}}]}]}"));
        // Only the general data is fetched; the games arrive inside it.
        TestServer.download(BaseRequest.FUNCTION_GET_GENERAL_DATA);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        media.shutdown();
    }

    @Test
    public void gameListShowsTheSampleGame() {
        Activity regions = Robolectric.buildActivity(GameRegionListActivity.class).setup().get();
        // The btn view on the region list starts the game list, whose intent is taken below.
        regions.findViewById(R.id.btn).performClick();

        GameListActivity games = Robolectric.buildActivity(GameListActivity.class,
                shadowOf(regions).getNextStartedActivity()).setup().get();
        // Runs posted main-thread work before the pager and the texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Both games have city_id 1, and two pages are expected, one per game.
        assertEquals(2, games.pagerView.getAdapter().getCount());
        assertEquals("Old town quiz", text(games, R.id.gameName));
    }

    @Test
    public void detailDownloadsTheGameAndItsQuizRunEndsInTheResults() throws Exception {
        Intent open = new Intent(app, GameDetailActivity.class).putExtra(GameModel.GAME_ID, 7);
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
        View button = detail.findViewById(R.id.downloadButton);
        // Game 7 is not cached yet, so this first click is expected to show the dialog tagged
        // "download_dialog".
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) detail.getFragmentManager().findFragmentByTag("download_dialog")).getDialog()
                .findViewById(R.id.download_button).performClick();
        // The started service intent is given to a built DataDownloadService and run in place with
        // handleIntent, since no service runs by itself here.
        Robolectric.buildIntentService(DataDownloadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Waits until game 7 reports itself cached before the same button is pressed again.
        TestServer.idleUntil(() -> GameModel.getOne(7).isCached());
        shadowOf(Looper.getMainLooper()).idle();
        // Now that the game is cached, the same button starts the quiz for a result.
        button.performClick();
        Intent play = shadowOf(detail).getNextStartedActivityForResult().intent;
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, play).setup().get();

        // Views with ids 0 and 1 serve as the first task's answer options in these tests.
        quiz.findViewById(1).performClick();
        pressOk();
        // The route task shows nothing in the answer frame; its map sits in the question frame.
        assertNull(quiz.getSupportFragmentManager().findFragmentById(R.id.answerQuizFrame));
        Fragment map = quiz.getSupportFragmentManager().findFragmentById(R.id.questionQuizFrame);
        // Counts the dialogs shown so far, so the check below counts only those the fixes cause.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The target is 55.2305, 25.4205 with a 30 m radius. This fix is 0.0001 degrees north
        // (about 11 m) and 0.0001 degrees east (about 6 m at this latitude), so about 13 m away.
        // The next fix is about 17 m away. Both are inside the radius, yet exactly one new dialog
        // is expected, so reaching the target a second time must not show another.
        fix(map, 55.2306, 25.4206);
        fix(map, 55.2306, 25.4207);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        pressOk();
        // Two photo options are tapped on the last task before its dialog is closed.
        quiz.findViewById(R.id.firstImg).performClick();
        quiz.findViewById(R.id.thirdImg).performClick();
        pressOk();
        // The quiz's result is handed back to the detail screen by hand; the detail is then
        // expected to start the results screen.
        shadowOf(detail).receiveResult(play, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());

        GameResultsActivity results = Robolectric.buildActivity(GameResultsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Old town quiz", text(results, R.id.gameName));
        // 3 is the number of game 7's tasks, and 2 is the number answered correctly.
        assertEquals("3", text(results, R.id.allQuestion));
        assertEquals("2", text(results, R.id.correctQuestions));
        // 800 m matches the distance field of game 7.
        assertEquals("800 m", text(results, R.id.distance_to_user));
        results.findViewById(R.id.shareButton).performClick();
        // The share click starts a chooser; the actual share intent is its EXTRA_INTENT.
        Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Old town quiz", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start of the text is compared, since the time that follows is not fixed.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I answered 2 of 3 questions and walked 800 m in "));
    }

    @Test
    public void matchingQrAnswerIsAccepted() {
        // The camera feature is declared so the openCamera button can start the scanner.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent open = new Intent(app, QuizActivity.class).putExtra(GameModel.GAME_ID, 8);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, open).setup().get();
        quiz.findViewById(R.id.openCamera).performClick();
        Intent scan = shadowOf(quiz).getNextStartedActivityForResult().intent;

        QRscannerActivity scanner = Robolectric.buildActivity(QRscannerActivity.class, scan).setup().get();
        // The decoded text equals game 8's correct_qr_value, CHURCH-7; the raw bytes and result
        // points are null.
        scanner.handleResult(new Result("CHURCH-7", null, null, BarcodeFormat.QR_CODE));
        // The scanner's result code and intent are passed back to the quiz under the scan
        // request's intent.
        shadowOf(quiz).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        pressOk();

        // Game 8 has a single task, so after it the quiz finishes with RESULT_OK and no incorrect
        // answers.
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        assertEquals(0, shadowOf(quiz).getResultIntent().getIntExtra(GameResultsActivity.INCORRECT_ANSWERS, -1));
    }

    @Test
    public void recreatedQuizGoesOnFromItsTaskAndFailedAnswersMoveOnToTheMap() throws Exception {
        Intent open = new Intent(app, QuizActivity.class).putExtra(GameModel.GAME_ID, 7);
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, open).setup();
        // Two options are picked on the first task before its dialog is closed.
        controller.get().findViewById(0).performClick();
        controller.get().findViewById(1).performClick();
        pressOk();
        // recreate rebuilds the activity as after a configuration change; the title must still
        // read task 2, so the position survives the rebuild.
        QuizActivity quiz = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Task 2 of 3", quiz.getTitle().toString());
        fix(quiz.getSupportFragmentManager().findFragmentById(R.id.questionQuizFrame), 55.2306, 25.4206);
        pressOk();
        quiz.findViewById(R.id.thirdImg).performClick();
        pressOk();
        // One of the three tasks is counted as incorrect in the result extra.
        assertEquals(1, shadowOf(quiz).getResultIntent().getIntExtra(GameResultsActivity.INCORRECT_ANSWERS, -1));

        // The first task's text options read as photo ids fail to load, so the quiz skips to the map task.
        ContentValues type = new ContentValues();
        type.put(DbHelper.game_tasks_answer_type, GameQuestionModel.ANSWER_TYPE_PHOTO);
        String first = DbHelper.game_tasks_game_id + "=7 AND " + DbHelper.game_tasks_order_nr + "=1";
        // Rewrites game 7's stored first task so its answer type is photo while its options stay
        // text.
        App.getDb().update(DbHelper.T_GAME_TASKS, type, first, null);
        // The finally block puts the type back to text even when an assertion fails, leaving the
        // row as it was downloaded.
        try {
            // A fresh quiz from the same intent, not a recreated one.
            quiz = Robolectric.buildActivity(QuizActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Task 2 of 3", quiz.getTitle().toString());
            // The map fragment confirms that the route task is the one showing.
            assertTrue(quiz.getSupportFragmentManager().findFragmentById(R.id.questionQuizFrame) instanceof TaskMapFragment);
        } finally {
            type.put(DbHelper.game_tasks_answer_type, GameQuestionModel.ANSWER_TYPE_TEXT);
            App.getDb().update(DbHelper.T_GAME_TASKS, type, first, null);
        }
    }

    @Test
    public void resultsCloseForAMissingGameAndShareWithoutATime() {
        Intent missing = new Intent(app, GameResultsActivity.class).putExtra(GameModel.GAME_ID, 99);
        // Game 99 is not in the data, so the results screen finishes during setup.
        assertTrue(Robolectric.buildActivity(GameResultsActivity.class, missing).setup().get().isFinishing());

        Intent noTime = new Intent(app, GameResultsActivity.class).putExtra(GameModel.GAME_ID, 8);
        GameResultsActivity results = Robolectric.buildActivity(GameResultsActivity.class, noTime).setup().get();
        results.findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For game 8 opened directly, the text is expected to leave out the walked part and go
        // from the count straight to "in".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I answered 1 of 1 questions in "));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pressOk() {
        // Presses the button of the most recently shown dialog. getLatestDialog returns null when
        // no dialog was shown, which makes this line throw. The idle after it lets the press's
        // follow-up work run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fused location provider has no service here, so the fix goes straight to the callback the
     * map fragment gives the activity for location updates.
     */
    private static void fix(Fragment map, double lat, double lng) throws Exception {
        // BaseMapFragment's private field is read by reflection. It works on subclass instances
        // such as TaskMapFragment because they inherit the field.
        Field callback = BaseMapFragment.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        ((BaseActivity.LocationUpdateCallback) callback.get(map)).onLocationChanged(location);
        // Idles so any dialog or fragment change the fix causes is in place before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
