/*
 * Package and process queries for the app: whether a package is installed, whether this app's
 * process is in the foreground, and bringing its task to the front. setTopApp checks
 * isRunningForeground first and searches running tasks only when the app is in the background.
 */
package com.iflytek.cyber.car.device.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.iflytek.cyber.car.util.logger.L;

import java.util.List;

public class SystemUtils {

    /**
     * 通过包名判断应用是否存在
     *
     * @param context context
     * @param packageName packageName
     * @return boolean
     */
    public static boolean appIsExist(final Context context, String packageName) {
        // A blank name such as "  " returns false; a null name throws when trimmed, and the scan
        // below compares the untrimmed name.
        if ("".equals(packageName.trim())) {
            return false;
        }

        PackageInfo packageInfo;
        PackageManager manager = context.getPackageManager();
        // This flag also lists packages that were removed with their data kept, so those count as
        // existing.
        List<PackageInfo> packageInfoList = manager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < packageInfoList.size(); i++) {
            packageInfo = packageInfoList.get(i);
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 切换至前台
     *
     * @param context
     */
    public static void setTopApp(final Context context) {
        if (isRunningForeground(context)) {
            return;
        }
        //获取ActivityManager
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得当前运行的task(任务)
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            //找到本应用的 task，并将它切换到前台
            if (taskInfo.baseActivity.toShortString().contains("com.iflytek.cyber.headset")) {
                L.e("切换至前台:" + taskInfo.id + " " + taskInfo.topActivity.getPackageName());
                activityManager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        }
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取到运行的栈的信息
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // A null process list is treated as not being in the foreground.
        if (appProcesses == null) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            //找到当前运行应用栈的信息，判断状态
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(
                    context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

}
