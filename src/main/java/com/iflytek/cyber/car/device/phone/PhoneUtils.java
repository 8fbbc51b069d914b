/*
 * Starts a phone call for a number through the system dialer.
 */
package com.iflytek.cyber.car.device.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.cyber.car.util.logger.L;

public class PhoneUtils {

    /**
     * Places the call at once (ACTION_CALL), so the caller must hold CALL_PHONE.
     */
    public static void realCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            // A context that is not an Activity needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            L.e("拨打电话失败：" + e.getMessage());
        }
    }
}
