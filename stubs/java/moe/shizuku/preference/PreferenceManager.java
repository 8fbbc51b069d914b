/*
 * Plain stand-in for the preference library's PreferenceManager: only the default shared
 * preferences, handed on to android.preference.PreferenceManager.
 */
package moe.shizuku.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
