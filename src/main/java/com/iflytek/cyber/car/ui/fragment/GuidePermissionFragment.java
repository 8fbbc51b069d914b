/*
 * Runs the guide's permission step, with one row each for fine location and audio recording and a
 * Continue button that calls GuideActivity.startIntro. Tapping a row requests its permission. A
 * grant shows the row's checkmark, disables the row and rechecks Continue, which is clickable only
 * while both permissions are held. A refusal opens a dialog that either sends the user to the
 * app's system settings or finishes the activity, and onStart re-reads both grants when the user
 * returns. After the first permission result, one follow-up audio request is made.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.headset.R;

public class GuidePermissionFragment extends Fragment implements View.OnClickListener {
    private GuideActivity guide;
    /**
     * Separate request codes tell onRequestPermissionsResult which row's request is being
     * answered.
     */
    private static final int REQUEST_LOCATION_CODE = 11001;
    private static final int REQUEST_RECORD_CODE = 11002;
    private Button continueBtn;
    private ImageView locationConfirm;
    private ImageView microConfirm;
    private RelativeLayout locationLayout;
    private RelativeLayout microLayout;
    /**
     * Set after the first permission result, so the follow-up audio request is made only once.
     */
    private boolean hasRequest = false;

    /**
     * Built in onCreateView so that onStart, which dismisses it, and the result callback, which
     * shows it, can rely on it existing.
     */
    AlertDialog permissionDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires a GuideActivity host, which also serves as the Context for permission checks
        // and dialogs.
        guide = (GuideActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        permissionDialog = new AlertDialog.Builder(guide)
                .setMessage("获取权限失败，将导致部分功能无法正常使用，需要到设置页面手动打开权限。")
                .setPositiveButton("去授权", (dialog, which) -> {
                    openAppDetailSettings(guide);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    guide.finish();
                })
                .create();

        return inflater.inflate(R.layout.fragment_permission_request, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        continueBtn = view.findViewById(R.id.btn_continue);
        locationConfirm = view.findViewById(R.id.iv_location_selected);
        microConfirm = view.findViewById(R.id.iv_micro_selected);
        locationLayout = view.findViewById(R.id.layout_location);
        microLayout = view.findViewById(R.id.layout_micro);
        locationLayout.setOnClickListener(this);
        microLayout.setOnClickListener(this);
        continueBtn.setOnClickListener(this);

        startHint();
        // Has to come after the setOnClickListener calls, because setting a listener makes the
        // button clickable; checkEnable then sets its real state.
        checkEnable();
    }

    private void checkEnable() {
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(guide, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasRecordPermission = ContextCompat.checkSelfPermission(guide, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        // Both permissions have to be granted; with either one missing, the button is made
        // unclickable and gray.
        if (hasLocationPermission && hasRecordPermission) {
            continueBtn.setClickable(true);
            continueBtn.setBackgroundResource(R.color.colorAccent);
        } else {
            continueBtn.setClickable(false);
            continueBtn.setBackgroundResource(R.color.gray_600);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back from settings restarts the fragment. The denial dialog is closed, and the
        // checkmarks and Continue are refreshed from the current grants.
        permissionDialog.dismiss();
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(guide, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (hasLocationPermission) {
            locationConfirm.setVisibility(View.VISIBLE);
            locationLayout.setClickable(false);
        } else {
            locationConfirm.setVisibility(View.GONE);
        }

        boolean hasRecordPermission = ContextCompat.checkSelfPermission(guide, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        if (hasRecordPermission) {
            microConfirm.setVisibility(View.VISIBLE);
            microLayout.setClickable(false);
        } else {
            microConfirm.setVisibility(View.GONE);
        }
        checkEnable();
    }

    private void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK together with a package URI opens the system details page for this app, where
        // permissions can be switched on by hand.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", guide.getPackageName(), null));
        startActivity(intent);
    }

    private void startHint() {
        View view = View.inflate(guide, R.layout.dialog_hint, null);
        TextView content = view.findViewById(R.id.message);
        // LinkMovementMethod makes links in the hint text tappable. The hint is shown each time
        // the view is created.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(R.string.guide_hint_content);
        new android.app.AlertDialog.Builder(guide)
                .setTitle(R.string.guide_hint_title)
                .setView(view)
                .setPositiveButton("我知道了", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //判断回调情况
        if (permissions.length == 0 || grantResults.length == 0) return;
        final String permission = permissions[0];
        final int grantResult = grantResults[0];

        // Any location result other than a grant, including a denial, shows the settings dialog;
        // the audio block below works the same way.
        if (requestCode == REQUEST_LOCATION_CODE
                && TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)
                && grantResult == PackageManager.PERMISSION_GRANTED) {
            locationConfirm.setVisibility(View.VISIBLE);
            locationLayout.setClickable(false);
            checkEnable();
        } else if (requestCode == REQUEST_LOCATION_CODE) {
            permissionDialog.show();
        }
        if (requestCode == REQUEST_RECORD_CODE
                && TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)
                && grantResult == PackageManager.PERMISSION_GRANTED) {
            microConfirm.setVisibility(View.VISIBLE);
            microLayout.setClickable(false);
            checkEnable();
        } else if (requestCode == REQUEST_RECORD_CODE) {
            permissionDialog.show();
        }

        // Whatever the first result was, one more RECORD_AUDIO request follows, so a location
        // answer leads straight on to the microphone prompt.
        if (!hasRequest) {
            hasRequest = true;
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == locationLayout) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
        } else if (v == microLayout) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_CODE);
        } else if (v == continueBtn) {
            guide.startIntro();
        }
    }
}
