/*
 * Shows the static user-agreement layout; it keeps no state and makes no requests.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.headset.R;

/**
 * 用户协议，正文来自字符串资源 protocol_content，可滚动查看。
 */
public class ProtocolFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager places the returned view in the container.
        return inflater.inflate(R.layout.fragment_protocol, container, false);
    }
}
