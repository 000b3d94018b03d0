package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.zxing.Result;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.DbHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Activity to scan <b>Game</b> or <b>tourism</b> QR codes:
 * 1) QR code is from game (compares the expected answer passed in the intent with the scanned one)
 * 2) QR code is from tourism THIS app (POIS/ROUTES) - Open POI or ROUTE detail page
 * 3) QR code is from tourism OTHER source (FB page or something) - Open URL
 */

public class QRscannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = "QRscannerActivity";
    private ZXingScannerView mScannerView;
    /**
     * A null value puts the activity in tourism mode, and a non-null one in game mode. It is read
     * only once, from the "correctAnswer" intent extra.
     */
    private String correctAnswer = null;
    /**
     * Once any wrong code is scanned this stays true. It is returned with RESULT_OK so the caller
     * can tell a first-try answer from a retry.
     */
    private boolean firstAnswerWasIncorrect = false;
    /**
     * These single-character codes are compared with regex group 2, e.g. the "p" in ".../qr/p42".
     */
    private static final String TYPE_POI = "p";
    private static final String TYPE_ROUTE = "r";

    private SQLiteDatabase db;


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d(TAG, "onCreate()");

        db = DbHelper.getInstance(getApplicationContext()).getReadableDatabase();

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);

        Intent intent = getIntent();
        if (intent != null) {
            correctAnswer = intent.getStringExtra("correctAnswer");
        }

        setTitle(getString(R.string.qr_title_qr_scanner));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Request for permission to support Android 6+
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 8 must match the check in onRequestPermissionsResult. When permission
            // is granted, the camera is started again there.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 8);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Stop camera on pause
        mScannerView.stopCamera();

    }

    /**
     * The scanner view pauses its preview after delivering a result. Scanning continues only after
     * resumeCameraPreview, which is called from the retry dialog and after an app code of unknown
     * type.
     */
    @Override
    public void handleResult(Result rawResult) {
        Log.d(TAG, "handleResult() ");
        // Get only raw text from ResultsList
        handleInnerQRCode(rawResult.getText());
    }

    private void handleInnerQRCode(String resultFromQrCodeString) {
        Log.d(TAG, "handleInnerQRCode(): " + resultFromQrCodeString);

        Log.d(TAG, "String from QR: " + resultFromQrCodeString);
        Log.d(TAG, "String from DB: " + correctAnswer);

        // The mode is chosen by whether an answer came with the intent, never by what the scanned
        // text looks like.
        if (correctAnswer != null) {
            parseScannedGameCode(resultFromQrCodeString);
        } else {
            parseTourismOrOther(resultFromQrCodeString);
        }
    }

    /**
     * Tries to parse TOURISM
     * 1) If String is from this app ---> open POI or Route activity
     * 2) If String does not match - validate as URL or Trash and open Web Browser if intent filter applies
     *
     * @param currentResultText - raw tourism qr code data
     */
    private void parseTourismOrOther(String currentResultText) {
        Log.d(TAG, "parseTourismOrOther()");

        String mBaseURL = null;
        String mEntityType = null;
        int mEntityId = -1;

        Pattern pattern = Pattern.compile("(qrguide.example)\\/qr\\/(.)([0-9]+)");
        Matcher matcher = pattern.matcher(currentResultText);
        if (matcher.find()) {
            Log.d(TAG, "RASTAS bendras " + matcher.group());
            Log.d(TAG, "RASTAS 1 " + matcher.group(1));
            Log.d(TAG, "RASTAS 2 " + matcher.group(2));
            Log.d(TAG, "RASTAS 3 " + matcher.group(3));

            mBaseURL = matcher.group(1);
            mEntityType = matcher.group(2);
            mEntityId = Integer.valueOf(matcher.group(3));
        }

        // An id of 0 fails this check, so that text is handled as an ordinary URL instead.
        if (mBaseURL != null && mEntityType != null && mEntityId > 0) {
            Log.d(TAG, "Scanned URL is from this app, opening activity");

            // This branch does not call finish(), so the scanner stays below the opened screen.
            if (mEntityType.equals(TYPE_POI)) {
                startActivity(PoisnewDetailActivity.newInstance(getApplicationContext(), mEntityId));
            } else if (mEntityType.equals(TYPE_ROUTE)) {
                startActivity(RoutesnewActivity.newInstance(getApplicationContext(), TourismFragment.ACTION_ROUTE_DETAIL, mEntityId, -1));
            } else {
                // An unknown type opens nothing, so scanning goes on.
                mScannerView.resumeCameraPreview(this);
            }

        } else {
            // Not from this app: open as URL if HTTP/HTTPS, otherwise show wrong result toast
            String validUrl = currentResultText;

            Pattern wwwPattern = Pattern.compile("^www[.]");
            Matcher wwwMatcher = wwwPattern.matcher(currentResultText);
            if (wwwMatcher.find()) {
                validUrl = "http://" + validUrl;
            }

            if (URLUtil.isNetworkUrl(validUrl)) {
                Log.d(TAG, "VALID URL");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(validUrl));
                startActivity(intent);
            } else {
                Log.d(TAG, "Peace of crap");
                Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
            }
            // This runs for both outcomes, so a scan not from this app always closes the scanner.
            finish();
        }
    }

    /**
     * Tries to parse GAME CODE or URL
     * 1) compares String from QR code with correct answer. If matched - end activity, answer is correct
     * 2) If String does not match correct - shows a dialog to try again or cancel
     * 3) Without a correct answer - validate scanned String as URL or Trash and open Web Browser if intent filter applies
     *
     * @param resultFromQrCodeString - raw QR code data
     */
    private void parseScannedGameCode(String resultFromQrCodeString) {
        Log.d(TAG, "parseScannedGameCode()");


        // The match is exact and case-sensitive, with no trimming of the scanned text.
        if (correctAnswer != null) {
            // STRINGS MATCH
            if (correctAnswer.equals(resultFromQrCodeString)) {
                // answer is correct, end activity and notify
                Intent intent = new Intent();
                intent.putExtra("firstAnswerWasIncorrect", firstAnswerWasIncorrect);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // The flag is set before the dialog, so it stays true even if the user later scans
                // correctly.
                firstAnswerWasIncorrect = true;
                createNotCorrectDialog();
            }
        } else {
            if (correctAnswer != null) {
                // wrong answer from QR, dialog with 2 actions appears
                firstAnswerWasIncorrect = true;
                createNotCorrectDialog();
            } else {
                // Open the scanned String in a browser if it is a web URL, else show toast
                if (isValid(resultFromQrCodeString)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(resultFromQrCodeString));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Patterns.WEB_URL also accepts hosts without a scheme, such as "example.com". The log line
     * only prints results and does not change the return value.
     */
    private boolean isValid(String value) {
        Log.d("SSDYSDGISD", value + " " + URLUtil.isValidUrl(value) + " " + Patterns.WEB_URL.matcher(value).matches() + " " + URLUtil.isNetworkUrl(value));
        return Patterns.WEB_URL.matcher(value).matches();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which happens when the request is interrupted, is treated as a
        // denial and closes the activity.
        if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            } else {
                Toast.makeText(this, R.string.error_no_permission_camera, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    // False answer scanned
    private void createNotCorrectDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so the user must pick retry or cancel. Either choice ends
        // the paused-preview state.
        builder.setCancelable(false);
        builder.setTitle(R.string.qr_wrong_qr);
        builder.setMessage(R.string.qr_try_again);

        builder.setPositiveButton(R.string.qr_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This registers this activity again as the result handler and restarts decoding.
                mScannerView.resumeCameraPreview(QRscannerActivity.this);
            }
        });

        builder.setNegativeButton(R.string.action_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
