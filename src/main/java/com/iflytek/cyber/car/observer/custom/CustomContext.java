/*
 * Builds a JSON snapshot of device state for the voice engine: call permission, navigation status,
 * current location, whether a map activity is in front, zoom levels and recognition language.
 * getContext gathers the values into public fields, getCustomContext serializes them with Gson,
 * and the zoom overload parses that JSON back, fills in the zoom values and serializes again. The
 * post methods only send an action intent to EngineService; the navigation variant adds the map's
 * current, max and min zoom as extras.
 */
package com.iflytek.cyber.car.observer.custom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviLocation;
import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.ui.activity.VoiceBaseActivity;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;

public class CustomContext {

    /**
     * Gson's no-argument construction runs this too and then overwrites the field from JSON;
     * getContext always replaces it with the stored or default language.
     */
    public CustomContext() {
        recognizeLanguage = "zh-yue";
    }

    public static class Permission {
        /**
         * getContext fills exactly one entry, CALL_PHONE.
         */
        public List<PermissionState> permissionState;

        public static class PermissionState {
            public String name;
            public boolean enable;

            public PermissionState(String name, boolean enable) {
                this.name = name;
                this.enable = enable;
            }
        }
    }

    public static class Navigation {
        public String platform;
        public boolean mute;
        /**
         * Set to NAVIGATING or IDLE from the navigation controller.
         */
        public String status;
        public boolean digitalEnabled;
        /**
         * Shares one instance with mapController.location, and Gson writes it out under both keys.
         */
        public ContextLocation location;
        public Data data;

        public static class Data {
            public boolean amapInstalled;
        }
    }

    public static class MapCtrl {
        public boolean usingMap;
        public ContextLocation location;
        /**
         * All zeros unless the zoom overload of getCustomContext replaces them.
         */
        public ZoomLevel zoomLevel;

        public static class ZoomLevel {
            public double current;
            public double max;
            public double min;
        }
    }

    public static class ContextLocation {
        public double lng;
        public double lat;
    }

    public Permission permission;
    public Navigation navigation;
    public MapCtrl mapController;
    public String recognizeLanguage;

    public static CustomContext getContext(Context context, boolean isNaviActivity) {
        CustomContext customContext = new CustomContext();

        boolean callPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PermissionChecker.PERMISSION_GRANTED;
        Permission permission = new Permission();
        List<Permission.PermissionState> permissionStates = new ArrayList<>();
        permissionStates.add(new Permission.PermissionState("CALL_PHONE", callPermission));
        permission.permissionState = permissionStates;

        Navigation navigation = new Navigation();
        AMapLocation aMapLocation = CarApp.from(context).getLocation();
        AMapNaviLocation aMapNaviLocation = RealNaviController.get().getCurrentLocation();
        MapCtrl mapController = new MapCtrl();
        navigation.platform = "Android";
        navigation.mute = false;
        navigation.status = RealNaviController.get().isNavigating() ? "NAVIGATING" : "IDLE";
        // digitalEnabled默认填false
        navigation.digitalEnabled = false;
        navigation.data = new Navigation.Data();
        navigation.data.amapInstalled = true;

        // True for VoiceBaseActivity and any subclass of it in front.
        mapController.usingMap = CarApp.from(context).getCurrentActivity() instanceof VoiceBaseActivity;
        MapCtrl.ZoomLevel zoomLevel = new MapCtrl.ZoomLevel();
        zoomLevel.current = 0;
        zoomLevel.max = 0;
        zoomLevel.min = 0;
        mapController.zoomLevel = zoomLevel;

        ContextLocation location = new ContextLocation();

        // Location comes from the app's last fix first and from the navigation controller second.
        // With neither, a navigation caller gets null; any other caller gets the context with both
        // location fields null, which Gson leaves out of the JSON by default.
        if (aMapLocation != null) {
            location.lat = aMapLocation.getLatitude();
            location.lng = aMapLocation.getLongitude();
            navigation.location = location;
            mapController.location = location;
        } else if (aMapNaviLocation != null) {
            location.lat = aMapNaviLocation.getCoord().getLatitude();
            location.lng = aMapNaviLocation.getCoord().getLongitude();
            navigation.location = location;
            mapController.location = location;
        } else if (isNaviActivity) {
            return null;
        }
        customContext.navigation = navigation;
        customContext.permission = permission;
        customContext.mapController = mapController;

        // Null and empty both count as unset, since TextUtils.isEmpty checks both.
        String languageCode = PreferenceManager.getString(context, "recognize_language");
        if (TextUtils.isEmpty(languageCode)) {
            customContext.recognizeLanguage = "zh";// 默认语言为中文
        } else {
            customContext.recognizeLanguage = languageCode;
        }
        return customContext;
    }

    /**
     * When getContext returns null, Gson writes the text null, so this method returns a string in
     * every case.
     */
    public static String getCustomContext(Context context, boolean isNaviActivity) {
        CustomContext customContext = getContext(context, isNaviActivity);
        String contextJson = new Gson().toJson(customContext);
        L.e("CustomContext:" + contextJson);
        return contextJson;
    }

    /**
     * Always asks for a navigation context, so without a location the result is null. Otherwise
     * zoom 15.5, max 20 and min 3 become current 15.5, max 20.0 and min 3.0 in zoomLevel, widened
     * from float to double.
     */
    public static String getCustomContext(Context context, float zoomLevel, float maxZoomLevel, float minZoomLevel) {
        String contextJson = getCustomContext(context, true);
        if (contextJson != null) {
            CustomContext customContext = new Gson().fromJson(contextJson, CustomContext.class);
            // no location available: the serialized context is the JSON literal "null"
            if (customContext == null) {
                return null;
            }
            if (customContext.mapController != null) {
                customContext.mapController.zoomLevel.current = zoomLevel;
                customContext.mapController.zoomLevel.max = maxZoomLevel;
                customContext.mapController.zoomLevel.min = minZoomLevel;
            }
            contextJson = new Gson().toJson(customContext);
            L.e("CustomContext navi:" + contextJson);
            return contextJson;
        } else {
            return null;
        }
    }

    /**
     * Sends only the action, with no extras.
     */
    public static void post(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_CONTEXT");
        EngineAction.startService(context, intent);
    }

    public static void post(Context context, AMapNaviView view) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_NAVI_CONTEXT");
        // Zoom values are read from the view's map when post is called, not when the service
        // handles the intent.
        intent.putExtra("max", view.getMap().getMaxZoomLevel());
        intent.putExtra("min", view.getMap().getMinZoomLevel());
        intent.putExtra("zoom", view.getMap().getCameraPosition().zoom);
        EngineAction.startService(context, intent);
    }
}
