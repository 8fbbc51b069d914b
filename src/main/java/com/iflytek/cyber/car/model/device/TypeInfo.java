package com.iflytek.cyber.car.model.device;

import com.google.gson.annotations.SerializedName;

/**
 * The device type of this client.
 */
public class TypeInfo {
    @SerializedName("type_id")
    public String typeId;
    public String name;
}
