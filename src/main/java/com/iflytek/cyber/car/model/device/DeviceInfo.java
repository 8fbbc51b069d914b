package com.iflytek.cyber.car.model.device;

import com.google.gson.annotations.SerializedName;

/**
 * Basic information of a device type.
 */
public class DeviceInfo {
    @SerializedName("type_id")
    public String typeId;
    public String name;
    public String description;
}
