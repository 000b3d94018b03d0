/*
 * Shows a list of media ids full screen in an ImageSliderView, starting at a chosen frame.
 * newInstance packs the ids and the start index into the Intent, and onCreate reads them back,
 * gives the list to the slider and selects the frame.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.ImageSliderView;

import java.util.ArrayList;
import java.util.List;

public class MediaSliderActivity extends BaseActivity
{
    private static String BUNDLE_FOTO_LIST = "foto_list";
    private static String BUNDLE_POS = "pos";
    private final static String TAG = MediaSliderActivity.class.getSimpleName();

    /**
     * Only media ids travel in the Intent, as the ArrayList<Integer> built by mediaToIdList;
     * index is the frame shown first.
     */
    public static Intent newInstance(Context context, List<MediaModel> fotoList, int index)
    {
        Log.d(TAG, "newInstance()");

        Intent intent = new Intent(context, MediaSliderActivity.class);
        intent.putExtra(BUNDLE_POS, index);

        ArrayList<Integer> idList = MediaModel.mediaToIdList(fotoList);
        intent.putExtra(BUNDLE_FOTO_LIST, idList);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Hides the status bar before the content is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.media_slider_layout);

        // This is null if the activity was not started through newInstance, and the toString call
        // below would then throw.
        ArrayList<Integer> fotoList = getIntent().getIntegerArrayListExtra(BUNDLE_FOTO_LIST);
        // Defaults to 0, the first frame.
        int pos = getIntent().getIntExtra(BUNDLE_POS, 0);
        Log.d(TAG, "fotoList: " + fotoList.toString());
        ImageSliderView sliderView = findViewById(R.id.sliderView);
        // The list is added before the start frame is set, since the index points to a position in
        // that list.
        sliderView.addMediaList(fotoList);
        sliderView.setCurrentFrame(pos);
    }
}
