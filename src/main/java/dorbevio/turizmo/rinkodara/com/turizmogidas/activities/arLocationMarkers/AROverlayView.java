/*
 * Draws a marker bitmap at the projected screen position of each point and tracks which marker
 * lies near the screen center. The activity passes in a new rotated projection matrix on each
 * sensor event, which invalidates the view. onDraw converts the user and each point from WGS84 to
 * ECEF to ENU, projects them, and draws the markers, then redraws the hit marker with the active
 * bitmap. Changes in which marker is hit are reported through OnMarkerHoverListener.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.opengl.Matrix;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.helper.LocationHelper;

import java.util.List;

public class AROverlayView extends View {
    private static final String TAG              = "AugmentedReality";
    private float[]             rotatedProjectionMatrix    = new float[16];
    private List<VirtualData> arPoints;
    private Bitmap              bitmap;
    private int                 bitmapWidth = 0, bitmapHeight = 0;
    private float[]             cameraCoordinateVector     = new float[4];
    private Location currentLocation;
    private int                 centerX, centerY;
    /**
     * Reused for every point on every draw instead of allocating a new Location.
     */
    private Location            tmpLocation                = new Location("tmp");
    private ShowCardEvent poiCard                   = null;
    /**
     * Index into arPoints of the marker hovered on the last draw, or -1 for none; it lets onDraw
     * report only changes.
     */
    private int activeId               = -1;
    private Bitmap activeBitmap;
    /**
     * Tolerance in pixels on each axis between a marker's center and the screen center.
     */
    private static final int MAX_CENTER_OFFSET = 40;
    private long lastHoverTime              = 0;
    private OnMarkerHoverListener onMarkerHoverListener   = null;

    public AROverlayView(Context context, int centerX, int centerY, List<VirtualData> arPoints, Location currentLocation) {
        super(context);
        Log.d(TAG,"AROverlayView()");
        this.centerX = centerX;
        this.centerY = centerY;
        this.arPoints = arPoints;
        bitmap = ((BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.marker, null)).getBitmap();
        activeBitmap = ((BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.mapblue, null)).getBitmap();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        this.currentLocation = currentLocation;
    }

    public void updateRotatedProjectionMatrix(float[] rotatedProjectionMatrix) {
        this.rotatedProjectionMatrix = rotatedProjectionMatrix;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = 0, y = 0;
        float xHit = 0, yHit = 0;
        int hitId = -1;
        for (int i = 0; i < arPoints.size(); i++) {
            // The user position is the same for every point, so each iteration recomputes the same
            // ECEF value.
            float[] currentLocationInECEF = LocationHelper.WGS84toECEF(currentLocation);

            tmpLocation.setLatitude(arPoints.get(i).getLat());
            tmpLocation.setLongitude(arPoints.get(i).getLng());

            float[] pointInECEF = LocationHelper.WGS84toECEF(tmpLocation);
            float[] pointInENU = LocationHelper.ECEFtoENU(currentLocation, currentLocationInECEF, pointInECEF);

            Matrix.multiplyMV(cameraCoordinateVector, 0, rotatedProjectionMatrix, 0, pointInENU, 0);

            // Only points in front of the camera are drawn
            if (cameraCoordinateVector[2] < 0) {
                // Perspective divide, then shift and scale: for x/w of 0.25 on a 1080-pixel-wide
                // canvas, x is (0.5 + 0.25) × 1080 = 810.
                x = (0.5f + cameraCoordinateVector[0] / cameraCoordinateVector[3]) * canvas.getWidth();
                y = (0.5f - cameraCoordinateVector[1] / cameraCoordinateVector[3]) * canvas.getHeight();

                // When several markers collide, the last one in list order wins.
                if (isCollides(x, y)) {
                    hitId = i;
                    xHit = x;
                    yHit = y;
                }
                // The bitmap's top-left corner sits at (x, y), so isCollides adds half the size to
                // find its center.
                canvas.drawBitmap(bitmap, x, y, null);
            }
        }
        // Drawn after the loop so the active marker covers every plain marker.
        if(hitId != -1) {
            canvas.drawBitmap(activeBitmap, xHit, yHit, null);
        }
        // The listener is called only when the hit changes. Moving straight from one marker to
        // another sends onHover without onHoverLost in between.
        if (hitId != -1 && hitId != activeId) {
            activeId = hitId;
            if (onMarkerHoverListener != null) {
                Log.d(TAG, "onHover returning: " + activeId);
                onMarkerHoverListener.onHover(hitId);
            }
            lastHoverTime = System.currentTimeMillis();
        } else if (activeId != -1 && hitId == -1) {
            if (onMarkerHoverListener != null) {
                onMarkerHoverListener.onHoverLost();
            }
            activeId = -1;
        }
    }

    public void setOnMarkerHoverListener(OnMarkerHoverListener onMarkerHoverListener) {
        this.onMarkerHoverListener = onMarkerHoverListener;
    }

    public interface OnMarkerHoverListener {
        void onHover(int id);
        void onHoverLost();
    }

    // Whether the marker drawn at (x, y) lies near the screen center
    private boolean isCollides(float x, float y) {
        // The extra 20 pixels shift the vertical center down. Example: a 60×80 bitmap at (500,
        // 880) has its center at (530, 940); against a center of (540, 960) the differences are 10
        // and 20, within 40, so it collides.
        float mx = x + bitmapWidth / 2;
        float my = y + 20 + bitmapHeight / 2;
        float diffX = Math.abs(mx - centerX);
        float diffY = Math.abs(my - centerY);
        return ((diffX <= MAX_CENTER_OFFSET) && (diffY <= MAX_CENTER_OFFSET));
    }
}
