package com.iflytek.cyber.car.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.cyber.headset.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a server error. Error bodies are JSON like {"message": "..."}.
 */
public class MessageHandler {

    public static void showError(Context context, String body) {
        String message = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject json = new JSONObject(body);
                message = json.isNull("message") ? null : json.optString("message");
            } catch (JSONException e) {
                // Not JSON: the plain failure text is shown.
            }
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.request_failed);
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
