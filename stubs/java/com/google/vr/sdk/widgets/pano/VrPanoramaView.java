// Stand-in for Google VR's panorama widget (com.google.vr.sdk.widgets.pano is not served by the package registries
// here); a plain FrameLayout that shows the image flat and reports the load, with no sphere rendering or head tracking.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VrPanoramaView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VrPanoramaEventListener eventListener;

    public static class Options {
        public static final int TYPE_MONO = 1;
        public static final int TYPE_STEREO_OVER_UNDER = 2;

        public int inputType = TYPE_MONO;
    }

    public VrPanoramaView(Context context) {
        super(context);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(VrPanoramaEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The result reaches the listener that is set when the main looper runs the load, so a listener set right after
     * this call is told. A null, recycled or empty bitmap is a load error.
     */
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        handler.post(() -> {
            boolean empty = bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
            if (!empty) setBackground(new BitmapDrawable(getResources(), bitmap));
            if (eventListener == null) return;
            if (empty) {
                eventListener.onLoadError("Empty bitmap");
            } else {
                eventListener.onLoadSuccess();
            }
        });
    }

    /** No head tracking: the view always looks at yaw 0, pitch 0. */
    public void getHeadRotation(float[] yawAndPitchDegrees) {
        yawAndPitchDegrees[0] = 0;
        yawAndPitchDegrees[1] = 0;
    }

    /** No renderer here: pausing, resuming and shutting it down do nothing. */
    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (eventListener != null) eventListener.onClick();
        return true;
    }
}
