/*
 * Wraps the default shared preferences file, opened through the moe.shizuku preference library,
 * behind static typed getters and setters, and names the keys the app stores there. Each put opens
 * a fresh editor and applies it on its own, so writing several keys means several separate
 * applies. The getters fill in a default when a key is missing: false for booleans, null for
 * strings, 0 for longs, and a caller-given value for ints.
 */
package com.iflytek.cyber.car.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public static final String DEVICE_TYPE = "device_type";
    public static final String AD_INFO = "ad_info";

    // auth related
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_EXPIRESIN = "expires_in";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_DEVICE_ACCESS_TOKEN = "app_access_token";
    public static final String KEY_USERNAME = "username";

    public static final String LANGUAGE_DEFAULT = "zh";
    public static final String LANGUAGE_YUE = "zh-yue";

    public static final String KEY_RECOGNIZE_LANGUAGE = "recognize_language";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    public static final String KEY_FIRST_ENTER = "first";

    public static final String KEY_EMULATOR_ENABLE = "emulator_enable";
    public static final String KEY_EMULATOR_SPEED = "emulator_speed";
    /**
     * Numeric default kept beside KEY_EMULATOR_SPEED; getInt only uses it when a caller passes it
     * in.
     */
    public static final int DEFAULT_EMULATOR_SPEED = 40;
    public static final String PERMISSION_READ_CONTACTS = "permission_read_contacts";

    public final static String KEY_NAVIGATION_NIGHT = "navigation_night";
    public final static String KEY_NAVIGATION_MODE = "navigation_mode";
    public final static String KEY_ROUTE_PREFERENCE_AVOID_COST = "route_preference_cost";
    public final static String KEY_ROUTE_PREFERENCE_AVOID_SPEED = "route_preference_avoid_speed";
    public final static String KEY_ROUTE_PREFERENCE_HIGHT_SPEED = "route_preference_hight_speed";
    public final static String KEY_ROUTE_PREFERENCE_CONGESTION = "route_preference_congestion";
    public final static String KEY_ELECTRONIC_EYE = "electronic_eye";

    public final static String KEY_AIMLESS_MODE= "aimless_mode";

    /**
     * Every read and write goes through this method, so changing the file or library here moves
     * all stored values at once.
     */
    public static SharedPreferences from(Context context) {
        return moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor edit(Context context) {
        return from(context).edit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value, but the disk write may not have finished yet.
        edit(context).putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return from(context).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        edit(context).putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key gives null here, so callers must check before using the string.
        return from(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return from(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        edit(context).putInt(key, value).apply();
    }

    /**
     * There is no two-argument form for ints, so the caller always chooses the default.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return from(context).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        edit(context).putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return from(context).getLong(key, 0);
    }
}
