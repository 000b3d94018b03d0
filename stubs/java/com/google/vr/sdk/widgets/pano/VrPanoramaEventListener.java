// Stand-in for Google VR's panorama widget (com.google.vr.sdk.widgets.pano is not served by the package registries
// here); the callbacks VrPanoramaView sends.
package com.google.vr.sdk.widgets.pano;

public class VrPanoramaEventListener {
    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }
}
