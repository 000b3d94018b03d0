/*
 * Shows the activity_test_video_thumb layout and adds no behaviour of its own; all of its work is
 * the setContentView call in onCreate.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class TestVideoThumbActivity extends AppCompatActivity {
    private static final String TAG = "TestVideoThumbActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_video_thumb);
    }
}
