/*
 * Tests QRscannerActivity by calling handleResult with a decoded ZXing Result, as the scanner view
 * does, and then reading the next activity started on the application. The first test goes through
 * the camera permission request and then scans a POI code, a route code, a bare web address and
 * plain text. The second test opens the scanner in quiz mode with a correctAnswer extra, scans a
 * wrong value and a right value, and checks the result it returns. The camera permission is
 * granted on the application's shadow, so scanners created after the grant in the same test do not
 * ask for it again.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRscannerActivityTest {

    @Test
    public void eachKindOfCodeLeadsWhereTheScannerSendsIt() {
        // First run: the scanner asks for the camera; once granted, scans are taken.
        QRscannerActivity first = Robolectric.buildActivity(QRscannerActivity.class).setup().get();
        // The screen asks for the camera with request code 8, and the same code is passed back in
        // the grant below.
        assertEquals(8, shadowOf(first).getLastRequestedPermission().requestCode);
        // Clears any starts made before the grant, so that scan() sees only the activity its own
        // scan started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        first.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(first.isFinishing());

        // A code whose path ends in p101 opens the POI detail for id 101, and the scanner stays
        // open.
        Intent poi = scan(first, "https://qrguide.example/qr/p101");
        assertEquals(PoisnewDetailActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals(101, poi.getIntExtra(PoisnewDetailActivity.BUNDLE_POI_ID, -1));
        assertFalse(first.isFinishing());

        // A code ending in r2 opens the routes screen with the action routeClick and route id 2.
        Intent route = scan(newScanner(), "https://qrguide.example/qr/r2");
        assertEquals(RoutesnewActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("routeClick", route.getAction());
        assertEquals(2, route.getIntExtra("routeId", -1));

        QRscannerActivity web = newScanner();
        Intent browser = scan(web, "www.example.org/page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/page", browser.getDataString());
        assertTrue(web.isFinishing());

        QRscannerActivity text = newScanner();
        // Plain text starts nothing, shows the bad-URL toast and closes the scanner.
        assertNull(scan(text, "hello"));
        assertEquals(text.getString(R.string.qr_bad_url), ShadowToast.getTextOfLatestToast());
        assertTrue(text.isFinishing());
    }

    @Test
    public void quizScanOfTheRightValueReturnsOkAfterAWrongTry() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As TaskAnswerFragment starts it, with the correct option as the text the scanner reads
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRscannerActivity.class).putExtra("correctAnswer", "2");
        // In quiz mode a scan is compared with the correctAnswer extra instead of being opened as
        // a link.
        QRscannerActivity scanner = Robolectric.buildActivity(QRscannerActivity.class, intent).setup().get();

        // A wrong value shows a dialog, and its positive button lets the user scan again.
        scan(scanner, "3");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        retry.performClick();
        scan(scanner, "2");

        assertTrue(scanner.isFinishing());
        // A match returns RESULT_OK and records that the first answer was wrong.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra("firstAnswerWasIncorrect", false));
    }

    private static QRscannerActivity newScanner() {
        return Robolectric.buildActivity(QRscannerActivity.class).setup().get();
    }

    /** Delivers a decoded code as the scanner view does, and returns the screen it started, if any. */
    private static Intent scan(QRscannerActivity scanner, String text) {
        // The raw bytes and the result points are null, and only the text and format are given.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Runs any work that handleResult posted to the main looper before the starts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent it returns and returns null when nothing was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
