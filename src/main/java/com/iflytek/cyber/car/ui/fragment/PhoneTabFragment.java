/*
 * Lists the recent calls kept by RecentCallHelper and opens DialPanelFragment as a child dialog.
 * The helper lives from onAttach to onDestroy and the adapter from onCreateView. loadRecentCalls
 * reloads the whole list from the helper on resume, after a redial, and whenever a
 * DialPanelFragment child is destroyed. A tapped row goes through callAgain, which places the call
 * through PhoneUtils and records it.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.cyber.car.database.RecentCallHelper;
import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.car.device.phone.PhoneUtils;
import com.iflytek.cyber.car.ui.adapter.PhoneTabAdapter;
import com.iflytek.cyber.headset.R;

/**
 * Phone tab: the recent calls, newest first, and a button that opens the dial panel. Tapping a
 * call dials that number again.
 */
public class PhoneTabFragment extends TabBaseFragment {

    /**
     * Looked up before showing, so repeated taps on the dial button never stack a second panel.
     */
    private static final String TAG_DIAL_PANEL = "dial_panel";

    private RecyclerView recyclerView;
    private PhoneTabAdapter adapter;
    private RecentCallHelper recentCallHelper;

    /**
     * The dial panel records its call before it closes, so the list reloads once it is gone.
     */
    private final FragmentManager.FragmentLifecycleCallbacks dialPanelCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                    // The panel can be destroyed while this fragment is being removed; isAdded
                    // stops a reload then.
                    if (f instanceof DialPanelFragment && isAdded()) {
                        loadRecentCalls();
                    }
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here and closed in onDestroy, so it is ready before onCreate registers the
        // callbacks.
        recentCallHelper = new RecentCallHelper(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false keeps the callbacks to direct children of this child manager, which is where the
        // panel is shown.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(dialPanelCallbacks, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_phone, container, false);
        recyclerView = view.findViewById(R.id.recent_calls);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PhoneTabAdapter();
        adapter.setOnItemClickListener((clickedView, position, recentCall) -> callAgain(recentCall));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.dial).setOnClickListener(v -> {
            if (getChildFragmentManager().findFragmentByTag(TAG_DIAL_PANEL) == null) {
                new DialPanelFragment().show(getChildFragmentManager(), TAG_DIAL_PANEL);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up calls recorded while this tab was not visible.
        loadRecentCalls();
    }

    private void loadRecentCalls() {
        // The adapter exists only after onCreateView, so a reload before the view is built does
        // nothing.
        if (adapter == null) {
            return;
        }
        adapter.setRecentCalls(recentCallHelper.query());
        adapter.notifyDataSetChanged();
    }

    /**
     * Same steps as a call from the dial panel: an empty number is refused, CALL_PHONE is asked
     * for when missing, and a placed call is recorded.
     */
    private void callAgain(RecentCall call) {
        if (TextUtils.isEmpty(call.phone)) {
            Toast.makeText(getContext(), "请输入有效的电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns without calling; this method does not retry after the permission is granted,
            // so the row must be tapped again.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1001);
            return;
        }
        PhoneUtils.realCall(getContext(), call.phone);

        // A new row with the current time is inserted rather than updating the tapped one.
        RecentCall recentCall = new RecentCall();
        recentCall.name = call.name;
        recentCall.phone = call.phone;
        recentCall.time = System.currentTimeMillis();
        recentCallHelper.insert(recentCall);
        loadRecentCalls();
    }

    @Override
    public void scrollTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getScrollY() {
        // 0 before the view exists, matching the base default.
        return recyclerView != null ? recyclerView.computeVerticalScrollOffset() : 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered before the helper closes, so no late callback queries a closed helper.
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(dialPanelCallbacks);
        recentCallHelper.close();
    }
}
