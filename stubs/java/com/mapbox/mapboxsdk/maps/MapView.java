// Stand-in for the Mapbox MapView, whose renderer needs native libraries that cannot load on the JVM.
// It draws no tiles: the map area is a plain fill with the markers' icons over it. It owns one MapboxMap and hands it
// out asynchronously on the main looper, as the real view does.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int MAP_FILL = 0xFFE3EAD8;

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private boolean destroyed = false;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(MAP_FILL);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mapboxMap.drawMarkers(canvas);
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
