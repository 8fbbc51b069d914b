package com.amap.api.navi.model;

/**
 * Plain stand-in for the map navigation SDK's route step: its traffic lights.
 */
public class AMapNaviStep {
    private int trafficLightNumber;

    public AMapNaviStep(int trafficLightNumber) {
        this.trafficLightNumber = trafficLightNumber;
    }

    public int getTrafficLightNumber() {
        return trafficLightNumber;
    }
}
