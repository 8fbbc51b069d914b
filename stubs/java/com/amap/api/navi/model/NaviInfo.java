package com.amap.api.navi.model;

/**
 * Plain stand-in for the map navigation SDK's navigation info: remaining time (seconds) and
 * remaining distance (meters) of the route.
 */
public class NaviInfo {
    private int pathRetainTime;
    private int pathRetainDistance;

    public NaviInfo(int pathRetainTime, int pathRetainDistance) {
        this.pathRetainTime = pathRetainTime;
        this.pathRetainDistance = pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }
}
