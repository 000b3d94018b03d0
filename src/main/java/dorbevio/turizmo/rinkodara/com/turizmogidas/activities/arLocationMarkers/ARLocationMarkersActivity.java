/*
 * Shows a camera preview with markers for nearby points of interest and a card describing the
 * marker nearest the screen center. onCreate checks for the camera and magnetic field sensors,
 * then waits for one location fix. That fix turns the nearest POIs into VirtualData and builds an
 * AROverlayView, which is added to the camera container. onResume opens the camera once permission
 * is granted and registers the rotation vector sensor; each reading is combined with the camera
 * projection and passed to the overlay. The overlay calls onHover and onHoverLost, which fade the
 * card in or out through two Runnables posted on the card view.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ARLocationMarkersActivity extends BaseActivity implements SensorEventListener, AROverlayView.OnMarkerHoverListener {
    private static final String TAG                = "ARTestActivity";
    public static final  String DATA_LIST          = "data_list";
    /**
     * Caps how many of the distance-sorted POIs become markers.
     */
    private static final int    MAX_OBJECTS        = 20; // increase/decrease according to your need

    /**
     * Delay in milliseconds before the card shows a newly hovered marker when another marker was
     * already active.
     */
    private static final int CARD_CHANGE_DELAY = 300;
    /**
     * Delay in milliseconds before the card fades out after hover is lost or the activity resumes.
     */
    private static final int CARD_HIDE_DELAY = 500;

    private              SensorManager sensorManager;

    // Camera preview surface and its container.
    private SurfaceView         surfaceView;
    private FrameLayout         cameraContainerLayout;

    private AROverlayView arOverlayView;
    private ARCamera      arCamera;

    // Views for card
    private CardView cardView;
    private TextView objName;
    private TextView category;
    private TextView objDistance;
    private TextView unit;
    private ImageView objImg;

    /**
     * Starts as an empty location and is replaced by the first fix in the location callback.
     */
    private Location userLocation = new Location("CurrentPos");

    /**
     * Position in dataList of the hovered marker, read by makeVisible when it fills the card.
     */
    private int                 index   = 0;
    /**
     * Id of the POI the card describes, or -1 when no marker is hovered; gates both the card click
     * and makeVisible.
     */
    private int activeId                = -1;
    private int changeDelay             = 0;
    private Camera camera;
    private static final int REQUEST_CAMERA_PERMISSIONS_CODE = 11;

    private List<VirtualData> dataList;

    /**
     * Runs after a delay, so hover may have been lost meanwhile; activeId of -1 then makes it do
     * nothing. Removing both pending callbacks cancels any hide still queued, so the card stays
     * shown.
     */
    private Runnable makeVisible = new Runnable() {
        @Override
        public void run() {
            if (activeId == -1) {
                return;
            }
            Log.d(TAG, "View.VISIBLE " + activeId);
            objName.setText(Html.fromHtml(dataList.get(index).getName()));
            objDistance.setText(Utils.formatDistance(dataList.get(index).getDistance()));
            // An empty thumbnail URL, including the one set for POIs without thumbnail media,
            // loads the no_photo drawable instead.
            if(!Utils.isEmpty(dataList.get(index).getThumbAnyUrl())){
                Glide.with(getApplicationContext()).load(dataList.get(index).getThumbAnyUrl()).into(objImg);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.no_photo).into(objImg);
            }
            cardView.removeCallbacks(makeVisible);
            cardView.removeCallbacks(makeInvisible);
            cardView.animate().alpha(1);
        }
    };
    /**
     * Fades the card out and drops any queued show or hide, so a show posted before the hover was
     * lost cannot bring the card back.
     */
    private Runnable makeInvisible = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "View.INVISIBLE");
            cardView.removeCallbacks(makeVisible);
            cardView.removeCallbacks(makeInvisible);
            cardView.animate().alpha(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.ar_act);

        // Both sensors must be present; otherwise the activity closes and return skips all view,
        // sensor and location setup.
        if(!Utils.checkCameraSensor(this, true) || !Utils.checkMagneticfieldSensor(this, true)) {
            finish();
            onBackPressed();
            return;
        }

        sensorManager = (SensorManager) getSystemService(Context
                .SENSOR_SERVICE);
        cameraContainerLayout=findViewById(R.id.camera_container_layout);
        surfaceView=findViewById(R.id.surface_view);
        // The screen center is the point the overlay compares markers against to decide which one
        // is hovered.
        int centerX = getResources().getDisplayMetrics().widthPixels / 2;
        int centerY = getResources().getDisplayMetrics().heightPixels / 2;

        cardView = findViewById(R.id.card);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeId != -1) {
                    Intent intent = PoisnewDetailActivity.newInstance(getApplicationContext(), activeId);
                    startActivity(intent);
                }
            }
        });
        // The card stays laid out as VISIBLE, and only its alpha shows or hides it, starting fully
        // transparent.
        cardView.setVisibility(View.VISIBLE);
        cardView.setAlpha(0);
        objName = cardView.findViewById(R.id.poi_name);
        category = cardView.findViewById(R.id.poi_category);
        objDistance = cardView.findViewById(R.id.distance_to_user);
        objImg = cardView.findViewById(R.id.poi_img);

        // Only the first fix matters, because the callback stops updates at its end.
        requestLocationUpdates(new LocationUpdateCallback() {

            @Override
            public void onLocationChanged(Location newLocation) {
                Log.d(TAG, "onLocationChanged()");
                userLocation = newLocation;
                PoiListModel poiList = new PoiListModel();
                poiList.updateDistances(newLocation);
                poiList.sortByDistanceToUser();

                dataList = new ArrayList<>();
                int count = 0;

                for(PoiModel2 poi : poiList.getPoiList()) {
                    // The check happens before incrementing, so with MAX_OBJECTS at 20 the first
                    // 20 POIs pass and the 21st ends the loop.
                    if(count++ >= MAX_OBJECTS)
                        break;
                    Log.d(TAG, "distas " + poi.getDistanceToUser());
                    String thumbMediaUrl = poi.getThumbMedia() == null ? "" : poi.getThumbMedia().getAnyUrl();
                    VirtualData virtualData = new VirtualData(poi.getId(), poi.getName(), thumbMediaUrl, poi.getLat(), poi.getLon(), poi.getDistanceToUser());

                    dataList.add(virtualData);
                }

                // The overlay exists only after a fix, so arOverlayView is null until then;
                // onResume and onSensorChanged check for that.
                arOverlayView = new AROverlayView(getApplicationContext(), centerX, centerY, dataList, userLocation);
                arOverlayView.setOnMarkerHoverListener(ARLocationMarkersActivity.this);

                initAROverlayView();

                // Markers are therefore placed relative to this single location for the life of
                // the overlay.
                stopLocationUpdates(this);
            }

            @Override
            public void onPermissionsRefused() {
                Log.d(TAG, "onPermissionsRefused()");
                Toast.makeText(getApplicationContext(), getString(R.string.error_gps_not_accessible), Toast.LENGTH_LONG).show();
                finish();
            }

        }, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When permission still has to be requested, the camera is not opened in this call.
        requestCameraPermission();
        registerSensors();
        // Re-adding the overlay after the surface and ARCamera were re-added keeps it last in the
        // container, above the preview.
        if (arOverlayView != null) {
            initAROverlayView();
        }
        // Hides the card at 500 and again at 3000 ms; a makeVisible running in between removes
        // both pending posts.
        cardView.postDelayed(makeInvisible, CARD_HIDE_DELAY);
        cardView.postDelayed(makeInvisible, CARD_HIDE_DELAY + 2500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume opens the camera and registers the sensor again
        releaseCamera();
        // The rotation sensor is registered again in onResume, so it does not run while the
        // activity is paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onHover(int index) {
        // Indices outside the list are ignored.
        if (dataList.size() > index) {
            this.index = index;
            // Switching directly between markers delays the card update by 300 ms, while a first
            // hover shows it immediately.
            if (activeId != -1) {
                changeDelay = CARD_CHANGE_DELAY;
            } else {
                changeDelay = 0;
            }
            activeId = dataList.get(index).getId();
            Log.d(TAG, "showCardEvent() show " + activeId);
            cardView.postDelayed(makeVisible, changeDelay);
        }
    }

    @Override
    public void onHoverLost() {
        // Clearing activeId disables the card click and makes any makeVisible still pending do
        // nothing.
        activeId = -1;

        Log.d(TAG, "showCardEvent() hide");
        cardView.postDelayed(makeInvisible, CARD_HIDE_DELAY);
        cardView.postDelayed(makeInvisible, CARD_HIDE_DELAY + 2500);
    }

    /**
     * Checks the camera permission and call to open the camera
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSIONS_CODE);
        } else {
            initARCameraView();
        }
    }

    // Function to add the elements on the AROverlayView
    public void initAROverlayView() {
        Log.d(TAG, "initiate()");
        // addView throws for a child that still has a parent, so the overlay is detached first;
        // this also lets it be re-added on each resume.
        if (arOverlayView.getParent() != null) {
            ((ViewGroup) arOverlayView.getParent()).removeView(arOverlayView);
        }
        cameraContainerLayout.addView(arOverlayView);
    }

    // Function to add the elements on the ARCameraView
    public void initARCameraView() {
        // The surface is added before ARCamera, so the container stacks surface, ARCamera, then
        // the overlay added in onResume.
        reloadSurfaceView();
        if (arCamera == null) {
            arCamera = new ARCamera(this, surfaceView);
        }
        if (arCamera.getParent() != null) {
            ((ViewGroup) arCamera.getParent()).removeView(arCamera);
        }
        cameraContainerLayout.addView(arCamera);
        arCamera.setKeepScreenOn(true);
        initCamera();
    }

    /**
     * Opens the default camera with Camera.open and starts its preview before handing it to
     * ARCamera. If opening fails, a toast is shown and camera stays null, so releaseCamera later
     * does nothing.
     */
    private void initCamera() {
        int numCams = Camera.getNumberOfCameras();
        if(numCams > 0){
            try{
                camera = Camera.open();
                camera.startPreview();
                arCamera.setCamera(camera);
            } catch (RuntimeException ex){
                Toast.makeText(this, "Camera not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Function to initialize the elements on the surfaceView
    private void reloadSurfaceView() {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        cameraContainerLayout.addView(surfaceView);
    }

    // Function to release the elements on the Preview Camera
    private void releaseCamera() {
        // Clears the callback and stops the preview before release, and detaches the camera from
        // ARCamera so it no longer refers to a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            arCamera.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    // Function for adding the sensors
    private void registerSensors() {
        // Fastest delivery means the overlay is redrawn for every rotation reading.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings that arrive before the overlay exists are dropped.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR && arOverlayView != null) {
            float[] rotationMatrixFromVector = new float[16];
            float[] projectionMatrix = new float[16];
            float[] rotatedProjectionMatrix = new float[16];

            SensorManager.getRotationMatrixFromVector(rotationMatrixFromVector,
                    event.values);

            if (arCamera != null) {
                projectionMatrix = arCamera.getProjectionMatrix();
            }

            // Projection times rotation maps East-North-Up vectors straight to the clip
            // coordinates that AROverlayView.onDraw divides by w.
            Matrix.multiplyMM(rotatedProjectionMatrix, 0, projectionMatrix,
                    0, rotationMatrixFromVector, 0);
            arOverlayView.updateRotatedProjectionMatrix(rotatedProjectionMatrix);
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
