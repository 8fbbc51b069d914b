/*
 * Shows the guide's intro screen and passes its start button to the hosting GuideActivity, which
 * opens the login activity.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.headset.R;

public class GuideIntroFragment extends Fragment {
    private GuideActivity guide;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast means the fragment can only be attached to a GuideActivity; startLoginActivity
        // is called on it when the button is tapped.
        guide = (GuideActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_intro, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_start_guide).setOnClickListener(v -> {
            guide.startLoginActivity();
        });
    }
}
