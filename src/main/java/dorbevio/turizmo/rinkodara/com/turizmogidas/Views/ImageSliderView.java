/*
 * A photo slider: a ViewPager of image fragments with left and right arrow buttons over it. Setup
 * inflates the layout into this frame and builds the adapter from the hosting activity's support
 * fragment manager. addMediaList turns each id into a MediaModel and adds one fragment per photo.
 * The arrows move one page relative to the recorded position. onPageSelected stores the page
 * actually shown and hides each arrow at its end of the list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaFoto360Fragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaFotoFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.ImageSliderAdapter;

import java.util.ArrayList;

public class ImageSliderView extends FrameLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = ImageSliderView.class.getSimpleName();
    private View leftButton;
    private View rightButton;
    private ViewPager viewPager;
    /**
     * Written both by setCurrentFrame and by onPageSelected, so it may briefly hold a requested
     * page before the pager confirms it.
     */
    private int currentPagerPosition = 0;
    private int currentFrame;
    private ArrayList<Integer> mediaList;
    private ImageSliderAdapter adapter;

    public ImageSliderView(Context context) {
        super(context);
        Log.d(TAG, "ImageSliderView(Context context)");
        initializeViews(context);
    }

    public ImageSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "ImageSliderView(Context context, AttributeSet attrs)");
        initializeViews(context);
    }

    public ImageSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
        Log.d(TAG, "ImageSliderView(Context context, AttributeSet attrs, int defStyle)");
    }

    private void initializeViews(Context context) {
        Log.d(TAG, "initializeViews()");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_slider_view, this);
        leftButton = findViewById(R.id.slideLeft);
        rightButton = findViewById(R.id.slideRight);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        viewPager = findViewById(R.id.image_slider);
        viewPager.addOnPageChangeListener(this);
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        adapter = new ImageSliderAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onHover()");
        switch (v.getId()) {
            case R.id.slideLeft: {
                setCurrentFrame(currentPagerPosition - 1);
                break;
            }
            case R.id.slideRight: {
                setCurrentFrame(currentPagerPosition + 1);
                break;
            }
        }
    }

    public void addMediaList(ArrayList<Integer> mediaList) {
        Log.d(TAG, "addMediaList(): " + mediaList.toString());

        // Only photos become pages. Other types are logged and skipped, so the page count
        // can be lower than the list size.
        for (Integer mediaRelationId : mediaList) {
            // Each id is wrapped in a MediaModel, and its type, 360 flag, media id and url decide
            // the fragment below.
            MediaModel mediaModel = new MediaModel(mediaRelationId);

            if (mediaModel.getType() == MediaModel.TYPE_FOTO) {
                // 360 photos get a fragment keyed by media id, and flat photos get one keyed by
                // url.
                if (mediaModel.is360()) {
                    adapter.addFragment(MediaFoto360Fragment.newInstance(mediaModel.getMediaId()));
                } else {
                    adapter.addFragment(MediaFotoFragment.newInstance(mediaModel.getAnyUrl()));
                }
            } else {
                Log.e(TAG, "Unknown media type: " + mediaModel.getType());
            }
        }

        // The adapter is notified once, after every fragment from this list is added.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected()");
        currentPagerPosition = position;
        // With 3 pages, page 0 hides the left arrow and shows the right one. On page 2, 2+1 >= 3
        // hides the right arrow.
        if (position == 0) {
            leftButton.setVisibility(GONE);
        } else {
            leftButton.setVisibility(VISIBLE);
        }
        if (position + 1 >= adapter.getCount()) {
            rightButton.setVisibility(GONE);
        } else {
            rightButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stores the target first, and the animated scroll then triggers onPageSelected with the page
     * the pager settles on.
     */
    public void setCurrentFrame(int currentFrame) {
        this.currentPagerPosition = currentFrame;
        viewPager.setCurrentItem(currentPagerPosition, true);
    }
}
