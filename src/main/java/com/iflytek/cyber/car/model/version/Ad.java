package com.iflytek.cyber.car.model.version;

import com.google.gson.annotations.SerializedName;

/**
 * An advertisement picture for the screen width it was asked for, and the page it links to.
 */
public class Ad {
    public int id;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("link_url")
    public String linkUrl;
}
