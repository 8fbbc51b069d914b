/*
 * A cancelable progress dialog fragment built as an AlertDialog. Its title and message come from
 * the "title" and "message" arguments, with fixed Chinese fallback text when either is missing or
 * empty. The message is set on the builder and also shown in the inflated layout's message view. A
 * listener given through setOnDismissListener is called after the fragment's own dismiss handling.
 */
package com.iflytek.cyber.car.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.headset.R;

public class ProgressDialog extends DialogFragment {
    private OnDismissListener onDismissListener;

    /**
     * The listener lives only in this field, not in the arguments, so it must be set again on a
     * fragment the system recreates.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        // TextUtils.isEmpty treats null and "" alike, so both missing arguments and empty strings
        // get the default.
        title = TextUtils.isEmpty(title) ? "请稍候" : title;
        builder.setTitle(title);

        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
        message = TextUtils.isEmpty(message) ? "加载中" : message;
        builder.setMessage(message);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_progress,
                null);
        TextView messageView = contentView.findViewById(R.id.message);
        messageView.setText(message);

        builder.setView(contentView);
        builder.setCancelable(true);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment finishes its own dismissal before the optional listener
        // is called; a null listener is skipped.
        super.onDismiss(dialog);
        if(onDismissListener != null){
            onDismissListener.onDismiss(dialog);
        }
    }

    public interface OnDismissListener{
        void onDismiss(DialogInterface dialog);
    }

}
