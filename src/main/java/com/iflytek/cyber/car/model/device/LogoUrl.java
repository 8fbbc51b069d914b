package com.iflytek.cyber.car.model.device;

import com.google.gson.annotations.SerializedName;

/**
 * A headset type: the Bluetooth name prefix it is recognised by and its music type.
 */
public class LogoUrl {
    public String prefix;
    @SerializedName("music_type")
    public String musicType;
}
