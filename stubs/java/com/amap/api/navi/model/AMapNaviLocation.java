package com.amap.api.navi.model;

/**
 * Plain stand-in for the map navigation SDK's navigation location: a coordinate and a speed in
 * km/h.
 */
public class AMapNaviLocation {
    private NaviLatLng coord;
    private float speed;

    public AMapNaviLocation(NaviLatLng coord, float speed) {
        this.coord = coord;
        this.speed = speed;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getSpeed() {
        return speed;
    }
}
