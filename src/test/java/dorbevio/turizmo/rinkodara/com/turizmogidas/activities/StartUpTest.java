/*
 * Runs the app from its launcher intent through the splash screen, the language choice, the data
 * download and Home, with TestServer answering getGeneralAppData, getRoutesList and getPoiList.
 * setUp clears the UserPreferencesManager singleton by reflection and assigns a new instance to
 * App.user, so a db_ready value set in one test does not carry over to the next. open() builds
 * whichever activity an intent names. launch() opens the splash screen and moves the looper 4 s
 * forward, so that the splash screen's timed start has fired.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestServer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private TestServer server;
    private Application application;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        application = RuntimeEnvironment.getApplication();
        // Each test is a fresh start: the preferences singleton must not keep an earlier test's values.
        Field instance = UserPreferencesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Builds a new instance now that the static field is null, and points App.user at it.
        App.user = UserPreferencesManager.getInstance(application);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void firstStartChoosesLanguageDownloadsAndOpensHome() throws Exception {
        server.answer("getGeneralAppData", TestServer.GENERAL_DATA);
        server.answer("getRoutesList", TestServer.ROUTES);
        server.answer("getPoiList", TestServer.POIS);

        Activity splash = launch();
        // db_ready is not set, so the splash screen sends the user to the language choice.
        Activity languages = open(nextStartedActivity());
        assertTrue(splash.isFinishing());
        assertTrue(languages instanceof LanguageSelectActivity);

        pick(languages, "en");
        // The download is asynchronous; peekNextStartedActivity only looks and does not remove the
        // intent that the next line reads.
        TestServer.idleUntil(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent homeIntent = nextStartedActivity();
        // Home starts a new task: neither the language choice nor a Home in the old language stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, homeIntent.getFlags());
        Activity home = open(homeIntent);

        assertTrue(home instanceof HomeActivity);
        // The first request the server recorded carries the chosen language as lang_code.
        assertEquals("en", server.takeRequest().getRequestUrl().queryParameter("lang_code"));
        RecyclerView routes = home.findViewById(R.id.audio_guides_recycler_view);
        // Two routes, as in ROUTES.
        assertEquals(2, routes.getAdapter().getItemCount());
        RecyclerView types = home.findViewById(R.id.rv_types);
        // Two rows, one for each of the two categories in GENERAL_DATA.
        assertEquals(2, types.getAdapter().getItemCount());
    }

    @Test
    public void secondStartWithTheDatabaseReadyGoesStraightToHome() throws Exception {
        // With db_ready set to 1, the language choice and the download are skipped.
        App.user.setUserPrefValue("db_ready", 1);

        Activity splash = launch();

        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingAndReturningDuringTheSplashOpensTheNextScreenOnce() {
        App.user.setUserPrefValue("db_ready", 1);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The screen leaves 2 s after it was created and comes back.
        splash.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 5 s after creation, and 3 s after the return, nothing has started, so the wait counts
        // from the return.
        assertNull(shadowOf(application).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // 5 s after the return Home is started, and the following null shows it was started only
        // once.
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNull(nextStartedActivity());
    }

    @Test
    public void failedDownloadLeavesTheUserOnTheLanguageChoiceWithTheError() throws Exception {
        server.answer("getGeneralAppData", TestServer.GENERAL_DATA);
        // Only the routes call fails, with status 503.
        server.answer("getRoutesList", new MockResponse().setResponseCode(503));
        server.answer("getPoiList", TestServer.POIS);
        launch();
        Activity languages = open(nextStartedActivity());

        pick(languages, "lt");
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);

        // The failed download shows this message as a toast.
        assertEquals(application.getString(R.string.api_err_cant_parse), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).peekNextStartedActivity());
        assertTrue(languages.findViewById(R.id.languageRecycler).isShown());
        // db_ready stays 0, so the next start again goes through the language choice.
        assertEquals(0, App.user.getUserPrefValue("db_ready"));
    }

    private Activity launch() throws Exception {
        Activity splash = open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        // 4 s covers the splash screen's delay before it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    private Intent nextStartedActivity() {
        return shadowOf(application).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The class name comes from the intent's component, so the intent must name an explicit
        // activity.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pick(Activity languages, String langTag) {
        // Language rows are found by a tag equal to their language code; the click throws if no
        // row has that tag.
        View row = languages.findViewById(R.id.languageRecycler).findViewWithTag(langTag);
        row.performClick();
    }
}
