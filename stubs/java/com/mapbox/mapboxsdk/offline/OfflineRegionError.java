// Stand-in for the Mapbox offline region error (the SDK's offline manager needs native libraries that cannot load on the JVM).
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {

    private final String reason;
    private final String message;

    OfflineRegionError(String reason, String message) {
        this.reason = reason;
        this.message = message;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
