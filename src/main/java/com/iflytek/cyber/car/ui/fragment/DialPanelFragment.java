/*
 * Shows a full-screen dialog anchored to the bottom of the screen, with a dial pad whose key
 * callbacks edit the number text, and places a call either from the typed number or from a
 * suggested contact. Each change to the number text of two or more characters starts a background
 * contact search. Its result is posted back to the UI thread and used only if the text still
 * equals the string that was searched. Landscape lists all matches through SuggestedAdapter, while
 * portrait shows the first match in one card that fades and grows in or out. Every call path
 * checks the call permission first, then postCall dials, stores a RecentCall through the helper
 * opened in onAttach and closed in onDestroy, and dismisses the dialog.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cyber.car.database.NativeContactsHelper;
import com.iflytek.cyber.car.database.RecentCallHelper;
import com.iflytek.cyber.car.database.entity.Contact;
import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.car.device.phone.PhoneUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.ui.view.DialPanelView;
import com.iflytek.cyber.headset.R;

import java.util.List;

public class DialPanelFragment extends DialogFragment {

    private DialPanelView dialPanelView;
    private TextView numberView;
    private RecyclerView suggestedContacts;
    private SuggestedAdapter adapter;
    /**
     * Portrait-only suggestion card that stays null in landscape, so each use of it is guarded by
     * isLandscape. Its tag holds the Contact currently shown, or null after an empty result.
     */
    private View suggestedContact;
    /**
     * The running show or hide animation, kept so that a new one can cancel it before both write
     * the card's alpha and height.
     */
    private ValueAnimator suggestedContactAnimator;
    private TextView suggestedContactName;
    private TextView suggestedContactPhone;

    /**
     * Created in onAttach and closed in onDestroy; postCall writes each placed call through it.
     */
    private RecentCallHelper recentCallHelper;

    /**
     * Set from the current orientation each time the view is created, and chooses both the layout
     * and which suggestion UI is wired.
     */
    private boolean isLandscape = false;

    private static final int NUMBER_VIEW_MARGIN_NORMAL = ScreenUtils.dpToPx(63);
    private static final int NUMBER_VIEW_MARGIN_SUGGESTED = ScreenUtils.dpToPx(95);
    /**
     * Full height of the portrait card; the update listener scales it by the animated fraction.
     */
    private static final int SUGGESTED_CONTACT_HEIGHT = ScreenUtils.dpToPx(64);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the theme and the
        // title-less style to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        View dialView;
        if (isLandscape) {
            dialView = inflater.inflate(R.layout.dialog_dial_panel_land, container,
                    false);
        } else {
            dialView = inflater.inflate(R.layout.dialog_dial_panel, container, false);
        }
        // The close button and the outer dialog_container set further down both dismiss without
        // calling.
        dialView.findViewById(R.id.close_panel).setOnClickListener((v) -> dismiss());
        dialPanelView = dialView.findViewById(R.id.dial_panel_view);
        numberView = dialView.findViewById(R.id.dial_number);

        if (isLandscape) {
            // 横屏时,显示联系人
            suggestedContacts = dialView.findViewById(R.id.suggested_contacts);
            adapter = new SuggestedAdapter();
            suggestedContacts.setAdapter(adapter);
            // Tapping a listed contact dials that contact's first number. If the call permission
            // is missing, the tap only triggers the request, and nothing in this class repeats the
            // call after a grant.
            adapter.onItemClickListener = (view, position) -> {
                Contact suggestContact = adapter.contacts.get(position);
                if (checkPermission()) {
                    postCall(suggestContact.name, suggestContact.phone[0]);
                }
            };
        } else {
            // 竖屏时,显示联想联系人
            suggestedContact = dialView.findViewById(R.id.suggested_contact);
            // The tag is the Contact shown by the last accepted search; a null tag after an empty
            // result makes the tap do nothing.
            suggestedContact.setOnClickListener(view -> {
                if (view.getTag() != null) {
                    Contact suggestContact = (Contact) view.getTag();
                    if (checkPermission()) {
                        postCall(suggestContact.name, suggestContact.phone[0]);
                    }
                }
            });
            suggestedContactName = dialView.findViewById(R.id.suggested_contact_name);
            suggestedContactPhone = dialView.findViewById(R.id.suggested_contact_phone);
        }

        dialPanelView.setCallback(new DialPanelView.DialPanelCallback() {
            @Override
            public void onDialClick() {
                // The typed number is dialed as it is. A name is attached only when a suggestion's
                // first phone equals the number exactly; otherwise the RecentCall gets an empty
                // name.
                if (checkPermission()) {
                    String number = numberView.getText().toString();
                    String name = "";
                    if (isLandscape) {
                        List<Contact> contacts = adapter.contacts;
                        if (contacts != null && contacts.size() != 0) {
                            // If several listed contacts share the number, each match overwrites
                            // name, so the last one in the list wins.
                            for (Contact contact : contacts) {
                                if (contact.phone[0].equals(number)) {
                                    name = contact.name;
                                }
                            }
                        }
                    } else {
                        if (suggestedContact.getTag() != null) {
                            Contact suggestContact = (Contact) suggestedContact.getTag();
                            if (suggestContact.phone[0].equals(number)) {
                                name = suggestContact.name;
                            }
                        }
                    }
                    postCall(name, number);
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onKeyAppend(String c) {
                String s = numberView.getText().toString();
                numberView.setText(s + c);
            }

            @Override
            public void onKeyDelete() {
                String s = numberView.getText().toString();
                // Delete on empty text does nothing; otherwise one trailing character is dropped,
                // so "1380" becomes "138".
                if (s.length() > 0) {
                    s = s.substring(0, s.length() - 1);
                    numberView.setText(s);
                }
            }

            @Override
            public void onKeyDeleteLongClick() {
                // Clearing the text fires the watcher below with an empty string, which also
                // clears the suggestions.
                numberView.setText("");
            }
        });

        if (isLandscape) {
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }

        numberView.addTextChangedListener(new TextWatcher() {

            // The last search started, kept so that the next edit can interrupt it.
            Thread searchThread = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Interrupting only signals the old thread. The staleness check inside each posted
                // update is what stops older results from overwriting newer ones.
                if (searchThread != null) {
                    searchThread.interrupt();
                    searchThread = null;
                }
                // Searching begins at two characters: "1" clears the suggestions, while "13"
                // starts a search.
                if (s.toString().length() > 1) {
                    searchThread = new Thread(() -> {
                        // The searched text is captured here so that the posted update can compare
                        // it with what the view shows when the update runs.
                        final String matchPhone = s.toString();
                        // The contacts query runs off the UI thread, and its results are applied
                        // inside post so that views are only touched on the UI thread.
                        List<Contact> contacts = NativeContactsHelper.search(getContext(), matchPhone);
                        if (isLandscape) {
                            suggestedContacts.post(() -> {
                                // Drops the result if the user has typed more since this search
                                // began.
                                if (!numberView.getText().toString().equals(matchPhone)) return;
                                adapter.contacts = contacts;
                                adapter.notifyDataSetChanged();
                                adapter.matchPhone = matchPhone;
                            });
                        } else {
                            suggestedContact.post(() -> {
                                if (!numberView.getText().toString().equals(matchPhone)) return;
                                if (contacts != null && contacts.size() > 0) {
                                    showSuggestedContact();
                                    Contact contact = contacts.get(0);
                                    suggestedContactName.setText(contact.name);
                                    String phone = contact.phone[0];
                                    // The matched digits are wrapped in a colored font tag and
                                    // rendered as HTML. For example, phone "13800001234" with
                                    // match "0000" gives index 3, head "138" and tail "1234". With
                                    // no match, the number is shown plain.
                                    int index = phone.indexOf(matchPhone);
                                    if (index >= 0) {
                                        phone = phone.substring(0, index)
                                                + "<font color='#1064fa'>" + matchPhone + "</font>"
                                                + phone.substring(index + matchPhone.length(),
                                                phone.length());
                                        suggestedContactPhone.setText(Html.fromHtml(phone));
                                    } else {
                                        suggestedContactPhone.setText(phone);
                                    }
                                    // The tag lets the card's click listener and onDialClick read
                                    // which contact is on display.
                                    suggestedContact.setTag(contact);
                                } else {
                                    suggestedContact.setTag(null);
                                    hideSuggestedContact();
                                }
                            });
                        }

                    });
                    searchThread.start();
                } else {
                    // Below two characters, the landscape list is emptied and the portrait card is
                    // hidden.
                    if (isLandscape) {
                        adapter.contacts = null;
                        adapter.notifyDataSetChanged();
                    } else {
                        hideSuggestedContact();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialView.findViewById(R.id.dialog_container).setOnClickListener(v -> dismiss());

        return dialView;
    }

    /**
     * Shared by both animators. Each frame sets alpha to the animated value and height to that
     * fraction of SUGGESTED_CONTACT_HEIGHT, so 0.5 gives half opacity and 32dp of height.
     */
    private final ValueAnimator.AnimatorUpdateListener suggestedContactUpdateListener
            = (animation) -> {
        float value = (float) animation.getAnimatedValue();
        suggestedContact.setAlpha(value);
        ViewGroup.LayoutParams layoutParams = suggestedContact.getLayoutParams();
        layoutParams.height = (int) (value * SUGGESTED_CONTACT_HEIGHT);
        suggestedContact.setLayoutParams(layoutParams);
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for contact read access when the panel opens, because the suggestions come from the
        // device contacts.
        checkReadContactsPermission();
    }

    private boolean checkReadContactsPermission() {
        // When access is not granted, shows a toast and requests READ_CONTACTS with code 1001.
        // Returns whether access was already granted.
        boolean hasPermission = PermissionChecker.checkSelfPermission(getContext(),
                Manifest.permission.READ_CONTACTS) == PermissionChecker.PERMISSION_GRANTED;
        if (!hasPermission) {
            Toast.makeText(getContext(), "授予读取通讯录权限可以帮助您进行联系人联想", Toast.LENGTH_SHORT)
                    .show();
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS},
                    1001);
        }
        return hasPermission;
    }

    private void postCall(String name, String phone) {
        // An empty number shows a toast and returns before dialing, so nothing is recorded and the
        // dialog stays open.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入有效的电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneUtils.realCall(getContext(), phone);

        // 成功拨打电话后，插入最近联系人
        RecentCall recentCall = new RecentCall();
        recentCall.name = name;
        recentCall.phone = phone;
        recentCall.time = System.currentTimeMillis();
        recentCallHelper.insert(recentCall);

        dismiss();
    }

    private void showSuggestedContact() {
        // Returns early in landscape, where the card does not exist, and when the card is already
        // fully visible. Starting from the current alpha lets a show that interrupts a
        // half-finished hide continue from where it stopped.
        if (isLandscape || suggestedContact.getAlpha() == 1) return;
        ValueAnimator animator = ValueAnimator.ofFloat(suggestedContact.getAlpha(), 1f);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addUpdateListener(suggestedContactUpdateListener);
        animator.setDuration(250);
        // Cancelling the previous animator first stops two animators from writing the same card at
        // once.
        if (suggestedContactAnimator != null) suggestedContactAnimator.cancel();
        suggestedContactAnimator = animator;
        animator.start();
    }

    private void hideSuggestedContact() {
        // Mirrors showSuggestedContact, with a shorter 200ms run down to zero alpha and zero
        // height.
        if (isLandscape || suggestedContact.getAlpha() == 0) return;
        ValueAnimator animator = ValueAnimator.ofFloat(suggestedContact.getAlpha(), 0f);
        animator.addUpdateListener(suggestedContactUpdateListener);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.setDuration(200);
        if (suggestedContactAnimator != null) suggestedContactAnimator.cancel();
        suggestedContactAnimator = animator;
        animator.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so it exists before any call can be placed; onDestroy closes it.
        recentCallHelper = new RecentCallHelper(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recentCallHelper.close();
    }

    private boolean checkPermission() {
        // Requests CALL_PHONE when it is missing and returns false, so the tap that triggered it
        // places no call; the user has to tap again after granting.
        boolean hasCallPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        if (hasCallPermission) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1001);
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, once the dialog's window exists: transparent background and status
        // bar, a bottom animation style, bottom gravity and full size.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private class SuggestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null until a search result arrives, and reset to null when the text drops below two
         * characters; getItemCount treats null as empty.
         */
        List<Contact> contacts;

        /**
         * The typed string that is highlighted in each bound number.
         */
        String matchPhone;

        /**
         * Set by the fragment in landscape. The holder reads it at click time, so a null listener
         * simply ignores taps.
         */
        OnItemClickListener onItemClickListener;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SuggestedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_suggested_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SuggestedViewHolder) {
                SuggestedViewHolder viewHolder = (SuggestedViewHolder) holder;
                Contact contact = contacts.get(position);
                viewHolder.tvName.setText(contact.name);
                String phone = contact.phone[0];
                // Same highlighting as the portrait card: the first occurrence of matchPhone is
                // colored, and the rest of the number is kept around it.
                int index = phone.indexOf(matchPhone);
                if (index >= 0) {
                    String head = phone.substring(0, index);
                    String tail = phone.substring(index + matchPhone.length(), phone.length());
                    phone = head + "<font color='#1064fa'>" + matchPhone + "</font>" + tail;
                    viewHolder.tvPhone.setText(Html.fromHtml(phone));
                } else {
                    viewHolder.tvPhone.setText(phone);
                }
            }
        }

        @Override
        public int getItemCount() {
            return contacts != null ? contacts.size() : 0;
        }

        class SuggestedViewHolder extends RecyclerView.ViewHolder {

            private TextView tvName;
            private TextView tvPhone;

            SuggestedViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.suggested_contact_name);
                tvPhone = itemView.findViewById(R.id.suggested_contact_phone);

                // The position is read at click time so that it refers to the current contacts
                // list after rebinding.
                itemView.findViewById(R.id.suggested_contact).setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }

    private interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
