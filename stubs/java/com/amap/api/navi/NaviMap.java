package com.amap.api.navi;

/**
 * Plain stand-in for the map that the navigation view shows: its zoom range and camera position.
 */
public class NaviMap {
    private static final float MAX_ZOOM = 19f;
    private static final float MIN_ZOOM = 3f;

    private CameraPosition cameraPosition = new CameraPosition(17f);

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void moveCamera(float zoom) {
        cameraPosition = new CameraPosition(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    public static class CameraPosition {
        public final float zoom;

        public CameraPosition(float zoom) {
            this.zoom = zoom;
        }
    }
}
