package com.iflytek.cyber.car.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviPath;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.observer.custom.CustomContext;
import com.iflytek.cyber.car.observer.custom.navigation.NavigationObserver;
import com.iflytek.cyber.car.ui.adapter.RouteListAdapter;
import com.iflytek.cyber.car.ui.view.RoutePreferenceLayout;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.util.Map;

/**
 * The navigation screen: the map view, the routes planned to the destination, the route
 * preference panel and a start button. It takes the navigation directives while it is in front.
 */
public class RealNavigationActivity extends VoiceBaseActivity implements NavigationObserver.OnNavigationListener,
        RealNaviController.OnRouteListener {
    private static final String EXTRA_POI = "poi";
    private static final String EXTRA_TOKEN = "token";

    private AMapNaviView naviView;
    private TextView tvDestination;
    private RecyclerView routeList;
    private RoutePreferenceLayout routePreference;
    private View startNavi;
    private RouteListAdapter adapter;

    private PoiResult poiResult;
    private String token;
    private int[] routeIds;

    private NavigationObserver navigationObserver;
    private EngineService engineService;
    private boolean bound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof EngineService.EngineBinder) {
                engineService = ((EngineService.EngineBinder) service).getService();
                engineService.addObserver(navigationObserver);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            engineService = null;
        }
    };

    private final BroadcastReceiver preferenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            calculateRoute();
        }
    };

    public static void start(Context context, PoiResult poiResult, String token) {
        Intent intent = new Intent(context, RealNavigationActivity.class);
        intent.putExtra(EXTRA_POI, poiResult);
        intent.putExtra(EXTRA_TOKEN, token);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_navigation);

        naviView = findViewById(R.id.navi_view);
        tvDestination = findViewById(R.id.destination);
        routeList = findViewById(R.id.route_list);
        routePreference = findViewById(R.id.route_preference);
        startNavi = findViewById(R.id.start_navi);

        naviView.setNightMode(PreferenceManager.getBoolean(this, PreferenceManager.KEY_NAVIGATION_NIGHT));
        naviView.setNaviMode(PreferenceManager.getInt(this, PreferenceManager.KEY_NAVIGATION_MODE,
                AMapNaviView.CAR_UP_MODE));

        adapter = new RouteListAdapter();
        routeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        routeList.setAdapter(adapter);
        startNavi.setOnClickListener(v -> {
            if (routeIds != null && RealNaviController.get().startNavi(routeIds[adapter.getSelectPosition()])) {
                showNavigating(true);
                CustomContext.post(this, naviView);
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(preferenceReceiver,
                new IntentFilter("ACTION_UPDATE_PREFERENCE"));

        RealNaviController.get().init(this);
        RealNaviController.get().setOnRouteListener(this);

        navigationObserver = new NavigationObserver(this, this);
        bound = bindService(new Intent(this, EngineService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        startNavigation((PoiResult) getIntent().getSerializableExtra(EXTRA_POI), getIntent().getStringExtra(EXTRA_TOKEN));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomContext.post(this, naviView);
    }

    private void calculateRoute() {
        if (poiResult != null) {
            RealNaviController.get().calculateRoute(this, poiResult);
        }
    }

    private void showNavigating(boolean navigating) {
        int visibility = navigating ? View.GONE : View.VISIBLE;
        routeList.setVisibility(visibility);
        routePreference.setVisibility(visibility);
        startNavi.setVisibility(visibility);
    }

    @Override
    public void onRouteSuccess(Map<Integer, AMapNaviPath> paths, int[] routeIds) {
        this.routeIds = routeIds;
        adapter.setData(paths, routeIds);
        adapter.notifyDataSetChanged();
        // A new plan while navigating (another destination or preference) goes on along its first route.
        if (RealNaviController.get().isNavigating()) {
            RealNaviController.get().startNavi(routeIds[0]);
        }
    }

    @Override
    public void onRouteFailure(int errorCode) {
        Toast.makeText(this, R.string.navi_route_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startNavigation(PoiResult poiResult, String token) {
        if (poiResult == null) {
            return;
        }
        this.poiResult = poiResult;
        this.token = token;
        tvDestination.setText(TextUtils.isEmpty(poiResult.getAddress()) ? poiResult.getName()
                : poiResult.getName() + "\n" + poiResult.getAddress());
        calculateRoute();
    }

    @Override
    public void stopNavigation(String token) {
        if (TextUtils.equals(token, this.token)) {
            RealNaviController.get().stopNavi();
            finish();
        } else {
            L.e("导航 token 不匹配：" + token);
        }
    }

    @Override
    public void setAllView() {
        naviView.displayOverview();
        CustomContext.post(this, naviView);
    }

    /**
     * "DAY" / "NIGHT" switch the night mode, "CAR_UP" / "NORTH_UP" the map's direction.
     */
    @Override
    public void setUiMode(String mode) {
        if ("DAY".equals(mode) || "NIGHT".equals(mode)) {
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_NAVIGATION_NIGHT, "NIGHT".equals(mode));
            naviView.setNightMode("NIGHT".equals(mode));
        } else if ("CAR_UP".equals(mode) || "NORTH_UP".equals(mode)) {
            int naviMode = "NORTH_UP".equals(mode) ? AMapNaviView.NORTH_UP_MODE : AMapNaviView.CAR_UP_MODE;
            PreferenceManager.putInt(this, PreferenceManager.KEY_NAVIGATION_MODE, naviMode);
            naviView.setNaviMode(naviMode);
        }
    }

    /**
     * Turns the named preference on with the panel's exclusions (an avoid option clears high
     * speed, high speed clears both avoid options), shows it and plans again.
     */
    @Override
    public void setStrategy(String strategy) {
        if ("CONGESTION".equals(strategy)) {
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_CONGESTION, true);
        } else if ("AVOID_SPEED".equals(strategy)) {
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_AVOID_SPEED, true);
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_HIGHT_SPEED, false);
        } else if ("AVOID_COST".equals(strategy)) {
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_AVOID_COST, true);
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_HIGHT_SPEED, false);
        } else if ("HIGH_SPEED".equals(strategy)) {
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_HIGHT_SPEED, true);
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_AVOID_SPEED, false);
            PreferenceManager.putBoolean(this, PreferenceManager.KEY_ROUTE_PREFERENCE_AVOID_COST, false);
        } else {
            return;
        }
        routePreference.setupPreference();
        calculateRoute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(preferenceReceiver);
        RealNaviController.get().removeOnRouteListener(this);
        RealNaviController.get().stopNavi();
        if (engineService != null) {
            engineService.deleteObserver(navigationObserver);
            engineService = null;
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }
}
