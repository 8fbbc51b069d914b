package com.iflytek.cyber.car.model.version;

import com.google.gson.annotations.SerializedName;

/**
 * The latest released version of the app.
 */
public class VersionInfo {
    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("version_name")
    public String versionName;
    public String url;
    public String description;
}
