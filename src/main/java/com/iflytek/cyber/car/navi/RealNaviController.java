/*
 * Wraps the AMap navigation singleton and two location sources behind one lazily created instance.
 * init attaches this object as the navigator's listener; calculateRoute calls it itself, while
 * startNavi returns false before it has run. Route results arrive asynchronously through
 * onCalculateRouteSuccess or onCalculateRouteFailure and go to the single OnRouteListener, and
 * startNavi then selects one of its route IDs. Fixes come from AMapLocationClient, with the system
 * LocationManager filling CarApp's location only until AMap reports its first successful fix.
 */
package com.iflytek.cyber.car.navi;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.PermissionChecker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One navigator for the app: plans routes from the current location, starts and stops
 * navigation and keeps the last navigation location and info. It also feeds CarApp's location.
 */
public class RealNaviController implements AMapNaviListener {
    private static RealNaviController instance;

    private AMapNavi aMapNavi;
    private AMapNaviLocation currentLocation;
    private NaviInfo currentInfo;
    /**
     * Set from startNavi's result and cleared by stopNavi; it gates navigation info updates and
     * the reported speed.
     */
    private boolean navigating = false;
    /**
     * Kept so that spoken guidance chosen before init is applied when init creates the navigator.
     */
    private boolean report = true;
    private OnRouteListener onRouteListener;

    private AMapLocationClient locationClient;
    /**
     * Set on the first successful AMap fix and never cleared, so system fixes are ignored from
     * then on.
     */
    private boolean aMapLocated = false;
    /**
     * Stored once the system listeners are registered, so a repeated start that gets the same
     * manager registers nothing again.
     */
    private LocationManager systemLocationManager;

    public static synchronized RealNaviController get() {
        if (instance == null) {
            instance = new RealNaviController();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first call sets up; the application context is used so that the navigator keeps
        // no activity alive.
        if (aMapNavi == null) {
            aMapNavi = AMapNavi.getInstance(context.getApplicationContext());
            aMapNavi.addAMapNaviListener(this);
            aMapNavi.setUseInnerVoice(report);
        }
    }

    public void setOnRouteListener(OnRouteListener onRouteListener) {
        this.onRouteListener = onRouteListener;
    }

    public void removeOnRouteListener(OnRouteListener onRouteListener) {
        // Clears only the listener that is still set, so an older screen removing itself cannot
        // drop a newer one.
        if (this.onRouteListener == onRouteListener) {
            this.onRouteListener = null;
        }
    }

    /**
     * Plans from CarApp's location, else the last navigation location, to the destination, with
     * the strategy of the four route preferences. Without a start point the plan fails.
     */
    public boolean calculateRoute(Context context, PoiResult poiResult) {
        init(context);
        List<NaviLatLng> from = new ArrayList<>();
        // The location-package fix is preferred; if neither it nor a navigation location exists,
        // from stays empty.
        AMapLocation location = CarApp.from(context).getLocation();
        if (location != null) {
            from.add(new NaviLatLng(location.getLatitude(), location.getLongitude()));
        } else if (currentLocation != null) {
            from.add(currentLocation.getCoord());
        }
        List<NaviLatLng> to = Collections.singletonList(new NaviLatLng(poiResult.getLatitude(), poiResult.getLongitude()));
        // The four route preferences map in order onto the conversion's flags. The last argument
        // asks for several routes, so success may report more than one route ID.
        int strategy = aMapNavi.strategyConvert(
                PreferenceManager.getBoolean(context, PreferenceManager.KEY_ROUTE_PREFERENCE_CONGESTION),
                PreferenceManager.getBoolean(context, PreferenceManager.KEY_ROUTE_PREFERENCE_AVOID_SPEED),
                PreferenceManager.getBoolean(context, PreferenceManager.KEY_ROUTE_PREFERENCE_AVOID_COST),
                PreferenceManager.getBoolean(context, PreferenceManager.KEY_ROUTE_PREFERENCE_HIGHT_SPEED),
                true);
        L.e("规划路线：" + poiResult.getName() + " 策略：" + strategy);
        // True only means the request was accepted; the planned routes or the error code arrive
        // later through the route callbacks.
        return aMapNavi.calculateDriveRoute(from, to, null, strategy);
    }

    public boolean startNavi(int routeId) {
        // routeId should be one of those passed to onRouteSuccess; before init, or with an ID the
        // navigator rejects, this returns false.
        if (aMapNavi == null || !aMapNavi.selectRouteId(routeId)) {
            return false;
        }
        // Clearing the last report makes getCurrentInfo show the whole selected route until the
        // first update arrives.
        currentInfo = null;
        navigating = aMapNavi.startNavi(AMapNavi.GPSNaviMode);
        return navigating;
    }

    public void stopNavi() {
        if (aMapNavi != null) {
            aMapNavi.stopNavi();
        }
        navigating = false;
        currentInfo = null;
    }

    public boolean isNavigating() {
        return navigating;
    }

    public AMapNaviLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * What is left of the route: the navigation's last report, else the whole selected route,
     * else nothing (zeros).
     */
    public NaviInfo getCurrentInfo() {
        if (currentInfo != null) {
            return currentInfo;
        }
        AMapNaviPath path = aMapNavi != null ? aMapNavi.getNaviPath() : null;
        if (path != null) {
            return new NaviInfo(path.getAllTime(), path.getAllLength());
        }
        return new NaviInfo(0, 0);
    }

    /**
     * km/h while navigating, else 0.
     */
    public int getCurrentSpeed() {
        if (navigating && currentLocation != null) {
            // The fix's speed is rounded to a whole number; for example, 42.6 gives 43.
            return Math.round(currentLocation.getSpeed());
        }
        return 0;
    }

    /**
     * Spoken guidance on or off.
     */
    public void setReport(boolean report) {
        this.report = report;
        if (aMapNavi != null) {
            aMapNavi.setUseInnerVoice(report);
        }
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // Without a listener the planned routes are dropped; the map from getNaviPaths is keyed by
        // the same route IDs.
        if (onRouteListener != null) {
            onRouteListener.onRouteSuccess(aMapNavi.getNaviPaths(), routeIds);
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        L.e("路线规划失败：" + errorCode);
        if (onRouteListener != null) {
            onRouteListener.onRouteFailure(errorCode);
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        currentLocation = location;
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Reports that arrive outside navigation are dropped, so a late update cannot undo
        // stopNavi's clearing.
        if (navigating) {
            currentInfo = naviInfo;
        }
    }

    /**
     * Feeds CarApp.setLocation from the location package; until that gives a fix (where it can't
     * run, never), the system LocationManager's fixes are used.
     */
    public void startLocation(Context context) {
        final Context appContext = context.getApplicationContext();
        // Only the first call creates the client; later calls go straight to the system location.
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(appContext);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setInterval(5000);
                locationClient.setLocationOption(option);
                locationClient.setLocationListener(location -> {
                    // A failed fix leaves aMapLocated unchanged, so system fixes keep flowing
                    // until AMap first succeeds.
                    if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        aMapLocated = true;
                        CarApp.from(appContext).setLocation(location);
                    } else {
                        L.e("定位失败：" + (location != null ? location.getErrorInfo() : null));
                    }
                });
                locationClient.startLocation();
            } catch (Throwable t) {
                L.e("定位服务不可用：" + t);
            }
        }
        startSystemLocation(appContext);
    }

    private void startSystemLocation(Context context) {
        // Either permission is enough. With both denied nothing is stored, so a later call made
        // after a grant tries again.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PermissionChecker.PERMISSION_GRANTED) {
            L.e("没有定位权限");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || locationManager == systemLocationManager) {
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!aMapLocated) {
                    CarApp.from(context).setLocation(new AMapLocation(location));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : locationManager.getProviders(true)) {
                // The passive provider only relays fixes that other apps asked for, so it is
                // skipped.
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                // A last known fix seeds CarApp only while neither AMap nor anything else has
                // given a location.
                if (last != null && !aMapLocated && CarApp.from(context).getLocation() == null) {
                    CarApp.from(context).setLocation(new AMapLocation(last));
                }
                // Updates come at most every 5000 ms with no minimum distance, delivered on the
                // main looper so the calling thread needs no looper of its own.
                locationManager.requestLocationUpdates(provider, 5000, 0, listener, Looper.getMainLooper());
            }
            // Set only after the loop, so a SecurityException leaves it unset and a later call
            // registers again.
            systemLocationManager = locationManager;
        } catch (SecurityException e) {
            L.e("定位失败：" + e.getMessage());
        }
    }

    /**
     * Receives calculateRoute's asynchronous result; only one listener is held at a time.
     */
    public interface OnRouteListener {
        void onRouteSuccess(Map<Integer, AMapNaviPath> paths, int[] routeIds);

        void onRouteFailure(int errorCode);
    }
}
