package com.iflytek.cyber.car.ui.view.navigation;

import java.io.Serializable;

/**
 * A navigation destination: name, address and coordinates. Serializable so it travels in the
 * intent that opens the navigation screen.
 */
public class PoiResult implements Serializable {
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
