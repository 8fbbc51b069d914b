package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Plain stand-in for the map navigation SDK's navigator. It has no routing engine and no GPS: a
 * drive route is one straight line between the start and the end point, its length the
 * great-circle distance and its time that length at a fixed speed. Navigating reports the start
 * point and the whole route as what is left. Callbacks are posted to the main thread.
 */
public class AMapNavi {
    public static final int GPSNaviMode = 1;

    /** Error code of a route that can't be planned (a missing point). */
    public static final int ERROR_NO_POINT = 6;

    /** The fixed speed the route time is computed with, km/h. */
    public static final float SPEED = 40f;

    private static final double EARTH_RADIUS = 6371000d;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private int nextRouteId = 1;
    private int selectedRouteId = -1;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Folds the route preferences into one strategy value (a bit each). The stand-in's straight
     * line doesn't depend on it.
     */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean avoidCost, boolean highSpeed,
                               boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (avoidCost ? 4 : 0) | (highSpeed ? 8 : 0)
                | (multipleRoute ? 16 : 0);
    }

    /**
     * Plans from the first start point to the last end point; way points are ignored. Returns false
     * (and reports a failure) when a point is missing.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            post(() -> {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteFailure(ERROR_NO_POINT);
                }
            });
            return false;
        }
        NaviLatLng start = from.get(0);
        NaviLatLng end = to.get(to.size() - 1);
        int length = (int) Math.round(distance(start, end));
        int time = (int) Math.round(length / (SPEED / 3.6f));
        List<AMapNaviStep> steps = Collections.singletonList(new AMapNaviStep(0));
        int routeId = nextRouteId++;
        paths.clear();
        paths.put(routeId, new AMapNaviPath("推荐", start, length, time, steps));
        selectedRouteId = routeId;
        final int[] routeIds = new int[]{routeId};
        post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onCalculateRouteSuccess(routeIds);
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public boolean selectRouteId(int routeId) {
        if (!paths.containsKey(routeId)) {
            return false;
        }
        selectedRouteId = routeId;
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return paths.get(selectedRouteId);
    }

    /**
     * Starts along the selected route: reports its start point and the whole route as left.
     */
    public boolean startNavi(int naviType) {
        final AMapNaviPath path = getNaviPath();
        if (path == null) {
            return false;
        }
        post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChange(new AMapNaviLocation(path.getStartPoint(), SPEED));
                listener.onNaviInfoUpdate(new NaviInfo(path.getAllTime(), path.getAllLength()));
            }
        });
        return true;
    }

    /**
     * The stand-in reports once when navigation starts and keeps nothing running.
     */
    public void stopNavi() {
    }

    /**
     * Spoken guidance on or off; the stand-in speaks nothing either way.
     */
    public void setUseInnerVoice(boolean useInnerVoice) {
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Great-circle distance in meters (haversine). */
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
