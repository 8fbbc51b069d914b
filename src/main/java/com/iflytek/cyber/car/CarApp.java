/*
 * Holds process-wide state for the app: one shared Retrofit client, extra Retrofit instances for
 * other hosts, a cache of generated API proxies keyed by interface class, tone and ring managers,
 * a count of started activities, and connection, reconnect and location values. Other code reaches
 * it through from(context), which casts the application context, so that call only works while the
 * manifest names this class as the application. onCreate must run before createApi or the manager
 * getters are used, since it builds the shared Retrofit and both managers; attachBaseContext
 * installs MultiDex earlier still.
 */
package com.iflytek.cyber.car;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.amap.api.location.AMapLocation;
import com.iflytek.cyber.car.device.phone.RingManager;
import com.iflytek.cyber.car.device.phone.ToneManager;
import com.iflytek.cyber.car.net.OkHttpFactory;
import com.iflytek.cyber.car.net.api.AuthApi;
import com.iflytek.cyber.car.net.api.DeviceApi;
import com.iflytek.cyber.car.net.api.NaviTtsApi;
import com.iflytek.cyber.car.net.api.VersionApi;
import com.iflytek.cyber.car.util.logger.L;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarApp extends Application {
    private String TAG = CarApp.class.getSimpleName();
    private Activity currentActivity;

    private Retrofit retrofit;
    /**
     * Started-minus-stopped activity count kept by the lifecycle callbacks below; zero means no
     * activity is currently started.
     */
    private int mActivityCount = 0;
    /**
     * Proxy cache read by createApi; the createXxxApi factories also write here and replace any
     * earlier entry for the same interface.
     */
    private Map<Class, Object> apis = new HashMap<>();
    private ToneManager toneManager;

    private RingManager ringManager;

    /**
     * Static, like the two fields below, so every instance and caller shares one value even though
     * the getters and setters are instance methods.
     */
    private static String state = "";

    private static int reconnectState = 2;

    private static AMapLocation location;

    public static CarApp from(Context context) {
        return (CarApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        toneManager = new ToneManager(this);
        ringManager = new RingManager(this);

        // Only start and stop change the count: starting a second activity gives 1+1=2, and
        // stopping the first brings it back to 1.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @SuppressWarnings("unchecked")
    public <T> T createApi(Class<T> apiClass) {
        if (!apis.containsKey(apiClass)) {
            Object api = retrofit.create(apiClass);
            apis.put(apiClass, api);
        }
        return (T) apis.get(apiClass);
    }

    /**
     * Unlike createApi, every call builds a new Retrofit on its own base URL and a new proxy, then
     * stores it in the cache so later createApi calls get this one; the version, device and auth
     * factories below follow the same pattern.
     */
    public NaviTtsApi createTtsApi() {
        NaviTtsApi api = new Retrofit.Builder()
                .baseUrl("https://speech.example")
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NaviTtsApi.class);
        apis.put(NaviTtsApi.class, api);
        return api;
    }

    public VersionApi createVersionApi() {
        VersionApi api = new Retrofit.Builder()
                .baseUrl("https://updates.example")
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VersionApi.class);
        apis.put(VersionApi.class, api);
        return api;
    }

    /**
     * Shares the update host with createVersionApi but still builds a Retrofit instance of its
     * own.
     */
    public DeviceApi createDeviceApi() {
        DeviceApi api = new Retrofit.Builder()
                .baseUrl("https://updates.example")
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DeviceApi.class);
        apis.put(DeviceApi.class, api);
        return api;
    }

    public AuthApi createAuthApi() {
        AuthApi api = new Retrofit.Builder()
                .baseUrl("https://login.example")
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AuthApi.class);
        apis.put(AuthApi.class, api);
        return api;
    }

    /**
     * Reads versionCode through the package manager; any failure is printed and 0 is returned, so
     * a result of 0 cannot be told apart from a failed lookup.
     */
    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public ToneManager getToneManager() {
        return toneManager;
    }

    public RingManager getRingManager() {
        return ringManager;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        L.e("网络连接：" + state);
        CarApp.state = state;
    }

    public int getReconnectState() {
        return reconnectState;
    }

    public void setReconnectState(int reconnectState) {
        CarApp.reconnectState = reconnectState;
    }

    public AMapLocation getLocation() {
        return location;
    }

    public void setLocation(AMapLocation location) {
        CarApp.location = location;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes kept in secondary dex files can load by the time
        // onCreate builds Retrofit and the managers.
        MultiDex.install(base);
    }
}
