/*
 * Checks what `PhoneTabAdapter` puts in each recent call row. The first line shows the name, or
 * the number when the name is empty or null. The second line shows only the time for a call from
 * today, "昨天" and the time for a call from yesterday, and the date for older calls. An empty call
 * list gives a single placeholder row whose view is itself a `TextView`.
 */
package com.iflytek.cyber.car.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.headset.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneTabAdapterTest {

    private final FrameLayout parent = new FrameLayout(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void rowsShowNameOrNumberAndTodayYesterdayOlderDates() {
        // Today's call is pinned at 09:05 so its expected time text does not depend on when the
        // test runs.
        DateTime today = new DateTime().withTime(9, 5, 0, 0);
        PhoneTabAdapter adapter = new PhoneTabAdapter();
        // The three calls cover a non-empty name, an empty name and a null name.
        adapter.setRecentCalls(Arrays.asList(
                call("张三", "13800138000", today.getMillis()),
                call("", "10086", today.minusDays(1).withTime(21, 30, 0, 0).getMillis()),
                call(null, "95555", new DateTime(2020, 3, 4, 12, 0).getMillis())));

        assertEquals(3, adapter.getItemCount());
        assertRow(adapter, 0, "张三", "09:05");
        assertRow(adapter, 1, "10086", "昨天 21:30");
        assertRow(adapter, 2, "95555", "2020/03/04");
    }

    @Test
    public void noCallsGiveOneEmptyRow() {
        PhoneTabAdapter adapter = new PhoneTabAdapter();
        adapter.setRecentCalls(new ArrayList<>());
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        assertEquals("暂无通话记录", ((TextView) holder.itemView).getText().toString());
    }

    private void assertRow(PhoneTabAdapter adapter, int position, String firstLine, String secondLine) {
        // Creates and binds the holder by calling the adapter directly, with no `RecyclerView`
        // needed.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        assertEquals(firstLine, ((TextView) holder.itemView.findViewById(R.id.recent_call_first_line)).getText().toString());
        assertEquals(secondLine, ((TextView) holder.itemView.findViewById(R.id.recent_call_second_line)).getText().toString());
    }

    private static RecentCall call(String name, String phone, long time) {
        RecentCall call = new RecentCall();
        call.name = name;
        call.phone = phone;
        call.time = time;
        return call;
    }
}
