/*
 * Drives the launched app through Robolectric by following each started activity. open builds an
 * activity from an intent and sets it up. followStartedActivity pauses and stops the current
 * activity, then opens the next one. show lets the main looper settle, draws the decor view into a
 * 720x1280 bitmap, saves it and prints its visible texts. The order of steps in start follows the
 * screens: splash, language choice, home, drawer, language choice again, home. current holds the
 * activity on screen, and shown numbers the PNG files.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"), not a test: runs the app from its launcher intent against the API
 * server named by api.url, picks a language as a user would, opens the drawer and changes the language;
 * prints every screen it reaches and writes a PNG of each to target/screens. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * A relative path, resolved against the working directory of the run.
     */
    private static final File SCREENS = new File("target/screens");
    private ActivityController<? extends Activity> current;
    /**
     * Prefix counter that makes the files sort in the order they were taken, as in 01-splash.png.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        show("splash");
        // Advances the main looper's clock by 4 seconds, so that messages posted with delays up to
        // that long run before the next started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        followStartedActivity();
        show("language choice");

        pickLanguage("lt");
        show("home");
        // drawer_layout and nav_view must be in the home activity's layout. Otherwise findViewById
        // returns null and the next call throws.
        DrawerLayout drawer = current.get().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("home, drawer open");

        NavigationView navigation = current.get().findViewById(R.id.nav_view);
        // Runs the options item's action as a tap would. The next step expects that action to have
        // started the language screen.
        navigation.getMenu().performIdentifierAction(R.id.options, 0);
        followStartedActivity();
        show("language choice from the drawer");
        pickLanguage("en");
        show("home after the language change");
    }

    private void pickLanguage(String langTag) throws Exception {
        // findViewWithTag finds the row whose tag equals the language tag, so the rows must be
        // tagged "lt" and "en".
        current.get().findViewById(R.id.languageRecycler).findViewWithTag(langTag).performClick();
        // Waits until the click has either started a screen or shown a toast. The toast text is
        // printed so that a run which stays on the language screen shows why.
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
        if (ShadowToast.getLatestToast() != null) System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
        followStartedActivity();
    }

    private void followStartedActivity() throws Exception {
        // getNextStartedActivity removes the intent from the queue, unlike peekNextStartedActivity
        // above, so each started intent is followed only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            System.out.println("(no screen was started; staying on " + current.get().getClass().getSimpleName() + ")");
            return;
        }
        // The old activity is paused and stopped before the next one is built, as the system would
        // do, but it is not destroyed.
        current.pause().stop();
        open(next);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The intent needs an explicit component, because the activity class is loaded by its
        // class name.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible in order.
        current = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String name) throws Exception {
        // Twenty rounds of 50 ms give about a second of both looper time and real time, so that
        // background image loads can post back.
        for (int i = 0; i < 20; i++) { // lets the images load
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Activity activity = current.get();
        View root = activity.getWindow().getDecorView();
        // 720x1280 pixels matches w360dp-h640dp at xhdpi, which is twice the dp size, as set in
        // @Config.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Any run of characters other than a to z becomes "-". The third call, "home, drawer
        // open", therefore writes 03-home-drawer-open.png.
        File png = new File(SCREENS, String.format("%02d-%s.png", ++shown, name.replaceAll("[^a-z]+", "-")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
        System.out.println("   " + String.join(" | ", texts));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown checks the view and all its ancestors, so a hidden branch is skipped as a whole.
        if (!view.isShown()) return;
        // Depth-first recursion, so the texts are listed in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
