/*
 * Shows one media item as an interactive 360-degree photo sphere. onCreateView loads the
 * MediaModel whose id comes from the arguments and starts an asynchronous bitmap preparation,
 * which loads the result into the panorama as a mono image. A failed load shows a retry dialog
 * when offline and a plain error toast otherwise. Pause, resume and view destruction are passed on
 * to the panorama view. onSensorChanged combines the latest accelerometer and magnetometer
 * readings into an orientation and reads the panorama's head rotation.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

import java.util.Objects;

/**
 * Fragment that uses the Google VR Panorama widget to render and
 * show an interactive photo sphere.
 */
public class MediaFoto360Fragment extends Fragment implements SensorEventListener
{
    private static final String TAG = MediaFoto360Fragment.class.getSimpleName();
    /**
     * newInstance writes this key and onCreateView reads it, getting -1 when it is absent.
     */
    private static final String BUNDLE_MEDIA_ID = "mediaId";
    private VrPanoramaView mVRPanoramaView;
    private MediaModel mediaModel;
    // angle
    private SensorManager mSensorManager;
    private Sensor mMagnetometer;
    private Sensor mAccelerometer;
    /**
     * Hold the latest reading from each sensor. The two flags hold back the orientation
     * calculation until both readings have arrived at least once.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    /**
     * Nine floats for the 3x3 rotation matrix from getRotationMatrix. mOrientation receives
     * azimuth, pitch and roll in radians from getOrientation.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * Filled by getHeadRotation; updateReticule reads index 0 as rotationY and index 1 as
     * rotationX.
     */
    private float[] mHeadRotation = new float[2];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreateView()");

        Bundle args = getArguments();
        // Expects the arguments set by newInstance, since getArguments() returns null otherwise.
        int mediaId = args.getInt(BUNDLE_MEDIA_ID, -1);
        mediaModel = new MediaModel(mediaId);

        Log.d(TAG, "Loading object id: " + mediaId);

        // When the media cannot be loaded, no view is created and mVRPanoramaView stays null,
        // which the lifecycle null checks rely on.
        if (!mediaModel.loadData())
        {
            Toast.makeText(getContext(), R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            return null;
        }

        View rootView = inflater.inflate(R.layout.test_360foto, container, false);
        mVRPanoramaView = rootView.findViewById(R.id.vrPanoramaView);

        loadPhotoSphere();

        return rootView;
    }

    /*
     * Load the user-defined panorama.
     */
    private void loadPhotoSphere()
    {
        Log.d(TAG, "loadPhotoSphere()");
        // The bitmap is prepared asynchronously; a null bitmap is ignored without a message and
        // leaves the panorama empty, and one that arrives after the view is gone is dropped.
        mediaModel.prepareBitmap(new MediaModel.OnBitmapPreparedListener() {
            @Override
            public void onPrepared(Bitmap image)
            {
                if (image != null && mVRPanoramaView != null)
                {
                    Log.d(TAG, "onPrepared()");
                    VrPanoramaView.Options options = new VrPanoramaView.Options();
                    // TYPE_MONO treats the bitmap as a single panorama rather than a stereo
                    // over-under pair.
                    options.inputType = VrPanoramaView.Options.TYPE_MONO;
                    mVRPanoramaView.loadImageFromBitmap(image, options);

                    // The click listener is attached only after a bitmap has loaded, and a click
                    // is only logged.
                    mVRPanoramaView.setEventListener(new VrPanoramaEventListener()
                    {
                        @Override
                        public void onClick()
                        {
                            super.onClick();

                            Log.d(TAG, "onClick()");
                        }
                    });
                }
            }

            @Override
            public void onError(int errorType)
            {
                // offline: the image could not be fetched, offer a retry
                if (errorType == MediaModel.ERROR_NO_INTERNET)
                {
                    // Retry calls loadPhotoSphere again, which starts a new bitmap preparation.
                    // Cancel only repeats the offline message. requireNonNull throws if the
                    // fragment is no longer attached to an activity.
                    NoInternetDialog.newInstance(R.string.error_no_internet_connection,
                            () -> {
                                loadPhotoSphere();

                            }, () ->
                            {
                                Toast.makeText(getContext(), R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                            }).show(Objects.requireNonNull(getActivity()).getFragmentManager(), "NoInternetDialog");
                } else
                    Toast.makeText(getContext(), R.string.error_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    // mVRPanoramaView is null when the media could not be loaded, and after its view is destroyed.
    @Override
    public void onPause()
    {
        // Rendering is paused before the superclass pause and resumed after the superclass resume,
        // so each step mirrors the other.
        if (mVRPanoramaView != null) mVRPanoramaView.pauseRendering();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mVRPanoramaView != null) mVRPanoramaView.resumeRendering();
    }

    @Override
    public void onDestroyView()
    {
        // After shutdown the field is cleared, so a bitmap that arrives late is dropped by the
        // null check in onPrepared.
        if (mVRPanoramaView != null) mVRPanoramaView.shutdown();
        mVRPanoramaView = null;
        super.onDestroyView();
    }

    public static MediaFoto360Fragment newInstance(int mediaId)
    {
        Log.d(TAG, "newInstance()");

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_MEDIA_ID, mediaId);

        MediaFoto360Fragment fragment = new MediaFoto360Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The readings are copied because the framework may reuse a SensorEvent's values array
        // after this callback returns.
        if (event.sensor == mAccelerometer)
        {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer)
        {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }
        // The rotation matrix is computed with no inclination matrix (null), once both sensor
        // readings exist.
        if (mLastAccelerometerSet && mLastMagnetometerSet)
        {
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            Log.i(TAG, String.format("Orientation: %f, %f, %f", mOrientation[0], mOrientation[1], mOrientation[2]));
        }

        // Runs on every sensor event and dereferences mVRPanoramaView, so events must only arrive
        // while the panorama view exists.
        mVRPanoramaView.getHeadRotation(mHeadRotation);
        updateReticule();
    }

    private void updateReticule()
    {
        final float rotationY = mHeadRotation[0];
        final float rotationX = mHeadRotation[1];
    }

}
