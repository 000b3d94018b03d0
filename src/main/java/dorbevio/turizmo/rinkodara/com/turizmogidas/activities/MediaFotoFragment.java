/*
 * Shows one image, whose URL is given at creation, in an ImageView loaded by Glide.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class MediaFotoFragment extends Fragment
{
    private final static String TAG = MediaFotoFragment.class.getSimpleName();
    private final static String IMAGE_URL = "image_url";

    /**
     * The URL travels in the fragment arguments, so it is still there when the framework recreates
     * the fragment.
     */
    public static MediaFotoFragment newInstance(String url)
    {
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, url);

        MediaFotoFragment fragment = new MediaFotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView()");
        // The layout's root must itself be an ImageView, or this cast fails.
        ImageView slide = (ImageView) inflater.inflate(R.layout.test_item_slider, container, false);
        loadImage(slide, getUrlFromInstance());
        return slide;
    }

    private void loadImage(ImageView image, String url)
    {
        // A copy at 30% of the full size is shown first while the full image loads, and the
        // request follows this fragment's lifecycle.
        Glide.with(this).load(url).thumbnail(0.3f).into(image);
    }

    private String getUrlFromInstance()
    {
        return getArguments().getString(IMAGE_URL);
    }
}
