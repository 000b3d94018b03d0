// Stand-in for the Mapbox maps SDK entry point: the real one loads native libraries that cannot run on the JVM.
// It only keeps the access token the app hands over.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;
    private String accessToken;

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox();
        }
        instance.accessToken = accessToken;
        return instance;
    }
}
