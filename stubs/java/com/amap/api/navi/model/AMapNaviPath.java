package com.amap.api.navi.model;

import java.util.List;

/**
 * Plain stand-in for the map navigation SDK's planned route: label, start point, total length
 * (meters), total time (seconds) and its steps.
 */
public class AMapNaviPath {
    private String labels;
    private NaviLatLng startPoint;
    private int allLength;
    private int allTime;
    private List<AMapNaviStep> steps;

    public AMapNaviPath(String labels, NaviLatLng startPoint, int allLength, int allTime,
                        List<AMapNaviStep> steps) {
        this.labels = labels;
        this.startPoint = startPoint;
        this.allLength = allLength;
        this.allTime = allTime;
        this.steps = steps;
    }

    public String getLabels() {
        return labels;
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }
}
