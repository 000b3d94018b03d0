// Stand-in for the Mapbox MapboxMap (the SDK's map needs native libraries that cannot load on the JVM).
// It keeps markers, polylines and the camera in memory and draws the markers' icons; performMarkerClick plays a tap on a marker.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    private static final double MAXIMUM_ZOOM = 25.5;
    // Mapbox vector tiles are 512 density-independent pixels wide.
    private static final double TILE_SIZE = 512;

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMarkerClickListener onMarkerClickListener;
    private final UiSettings uiSettings = new UiSettings();

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        Polyline polyline = polylineOptions.getPolyline();
        polylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        mapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
        mapView.invalidate();
    }

    /**
     * Nothing is drawn, so the animation ends at once in its final position.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Centre of the bounds, at the largest zoom that shows them inside the view less the padding
     * (left, top, right, bottom, in pixels) on the Web Mercator projection.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        float density = mapView.getResources().getDisplayMetrics().density;
        // A view not yet laid out counts as one tile square.
        double width = mapView.getWidth() > 0 ? mapView.getWidth() / density : TILE_SIZE;
        double height = mapView.getHeight() > 0 ? mapView.getHeight() / density : TILE_SIZE;
        width = Math.max(1, width - (padding[0] + padding[2]) / density);
        height = Math.max(1, height - (padding[1] + padding[3]) / density);

        double spanX = (bounds.getLonEast() - bounds.getLonWest()) / 360.0;
        double spanY = mercatorY(bounds.getLatSouth()) - mercatorY(bounds.getLatNorth());
        double zoom = Math.min(Math.log(width / (TILE_SIZE * spanX)), Math.log(height / (TILE_SIZE * spanY))) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), Math.max(0, Math.min(MAXIMUM_ZOOM, zoom)));
    }

    /**
     * Each marker's icon, its bottom centre on the marker's point, on the Web Mercator projection
     * around the camera's target.
     */
    void drawMarkers(Canvas canvas) {
        double scale = TILE_SIZE * Math.pow(2, cameraPosition.zoom) * mapView.getResources().getDisplayMetrics().density;
        LatLng target = cameraPosition.target;
        for (Marker marker : markers) {
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon == null) continue;
            double x = mapView.getWidth() / 2.0 + (marker.getPosition().getLongitude() - target.getLongitude()) / 360.0 * scale;
            double y = mapView.getHeight() / 2.0 + (mercatorY(marker.getPosition().getLatitude()) - mercatorY(target.getLatitude())) * scale;
            canvas.drawBitmap(icon, (float) x - icon.getWidth() / 2f, (float) y - icon.getHeight(), null);
        }
    }

    // 0 at the north edge of the projection, 1 at the south edge.
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /**
     * Plays a tap on a marker of this map: the registered listener gets it and its answer is
     * returned; false when the marker is not on the map or no listener is set.
     */
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && markers.contains(marker)
                && onMarkerClickListener.onMarkerClick(marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
