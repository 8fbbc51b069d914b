package com.amap.api.navi.model;

/**
 * Plain stand-in for the map navigation SDK's route step: its length, time and traffic lights.
 */
public class AMapNaviStep {
    private int length;
    private int time;
    private int trafficLightNumber;

    public AMapNaviStep(int length, int time, int trafficLightNumber) {
        this.length = length;
        this.time = time;
        this.trafficLightNumber = trafficLightNumber;
    }

    public int getTrafficLightNumber() {
        return trafficLightNumber;
    }
}
