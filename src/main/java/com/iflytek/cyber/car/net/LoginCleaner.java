/*
 * Signs the user out: it shows a long toast, closes and deletes the search history database files,
 * removes the stored token fields from preferences, and then sends the foreground activity back to
 * the login screen. clearData drives this sequence and calls deleteDbFile only after the database
 * helper is closed.
 */
package com.iflytek.cyber.car.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.ui.activity.LoginActivity;
import com.iflytek.cyber.headset.R;

import java.io.File;

public class LoginCleaner {
    /**
     * 删除db文件
     */
    public static void deleteDbFile(Context context) {
        // The parent of the search_history path is the app's database directory; every plain file
        // there whose name contains search_history is deleted, so companion files beside the main
        // database go with it.
        File databaseDir = context.getDatabasePath("search_history").getParentFile();
        if (databaseDir.isDirectory()) {
            File[] files = databaseDir.listFiles();
            for (File file : files) {
                if (file.getName().contains("search_history") && file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static void clearData(Context context) {
        Toast.makeText(context, context.getString(R.string.refresh_token_failed), Toast.LENGTH_LONG).show();
        SharedPreferences sp = PreferenceManager.from(context);
        // Closed before the delete so no open handle remains on the files being removed.
        SearchHistoryOpenHelper.getInstance(context).close();
        LoginCleaner.deleteDbFile(context);

        // apply writes these removals asynchronously, so the call returns before they reach disk.
        sp.edit().remove("access_token")
                .remove("refresh_token")
                .remove("expires_in")
                .remove("created_at")
                .apply();
        CarApp app = CarApp.from(context);
        // Finishes the current activity and those below it in its task; that same activity then
        // launches login if it is not yet destroyed. With no current activity only the data goes.
        if (app.getCurrentActivity() != null) {
            app.getCurrentActivity().finishAffinity();
        }
        Activity activity = CarApp.from(context).getCurrentActivity();
        if (activity != null && !activity.isDestroyed()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
