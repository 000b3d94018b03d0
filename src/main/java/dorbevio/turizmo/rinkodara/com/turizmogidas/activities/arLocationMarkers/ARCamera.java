package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Holds the camera: shows its preview on the given SurfaceView, and gives the projection matrix
 * AROverlayView uses to place points from the device's axes onto the screen.
 * The screen is portrait while the camera's picture is landscape, so the preview is turned a
 * quarter and the screen's width spans the camera's vertical view angle.
 */
public class ARCamera extends View implements SurfaceHolder.Callback {
    private static final String TAG = "ARCamera";
    // A usual phone camera's angles, used until the camera reports its own
    private static final float DEFAULT_HORIZONTAL_VIEW_ANGLE = 60f;
    private static final float DEFAULT_VERTICAL_VIEW_ANGLE = 45f;

    private SurfaceHolder surfaceHolder;
    private boolean isSurfaceReady = false;
    private Camera camera;
    private float[] projectionMatrix = new float[16];

    public ARCamera(Context context, SurfaceView surfaceView) {
        super(context);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        generateProjectionMatrix(DEFAULT_HORIZONTAL_VIEW_ANGLE, DEFAULT_VERTICAL_VIEW_ANGLE);
    }

    /**
     * Null when the camera is released.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera == null) {
            return;
        }
        camera.setDisplayOrientation(90);
        if (isSurfaceReady) {
            showPreview();
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            generateProjectionMatrix(parameters.getHorizontalViewAngle(), parameters.getVerticalViewAngle());
        } catch (RuntimeException e) {
            // Not every camera reports its view angles; the usual ones stay
            Log.d(TAG, "No view angles: " + e.getMessage());
        }
    }

    /**
     * 4x4, column-major as android.opengl.Matrix expects. For a point in the device's axes it
     * gives w = the distance in front of the camera and z < 0 when the point is in front, and
     * x / w, y / w from -0.5 to 0.5 across the view, as AROverlayView maps them onto the screen.
     */
    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    private void generateProjectionMatrix(float horizontalViewAngle, float verticalViewAngle) {
        float[] matrix = new float[16];
        matrix[0] = (float) (0.5 / Math.tan(Math.toRadians(verticalViewAngle) / 2));
        matrix[5] = (float) (0.5 / Math.tan(Math.toRadians(horizontalViewAngle) / 2));
        matrix[10] = 1;
        matrix[11] = -1;
        projectionMatrix = matrix;
    }

    private void showPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Preview failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        if (camera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
