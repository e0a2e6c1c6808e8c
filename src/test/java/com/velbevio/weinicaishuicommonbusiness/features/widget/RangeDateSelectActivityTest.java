/*
 * Opens the range date picker under Robolectric with its same-day and limit flags, taps days
 * through its CalendarView, presses confirm and checks what a subscriber on the default EventBus
 * received. Posted calendar days become LocalDates so they compare with dates counted from today,
 * and the toast and isFinishing show the refused cases.
 */
package com.velbevio.weinicaishuicommonbusiness.features.widget;

import android.content.Intent;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.velbevio.weinicaishuicommonbusiness.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** RangeDateSelectActivity posts the picked day or range, within its limits, on EventBus. */
public class RangeDateSelectActivityTest extends RoboTest {

    /**
     * Keeps every list posted on EventBus, in the order the lists arrive.
     */
    public static class Ranges {
        final List<List<Calendar>> got = new ArrayList<>();

        /**
         * EventBus matches on the parameter's erased type, so any posted List reaches this method.
         */
        @Subscribe
        public void on(List<Calendar> days) {
            got.add(days);
        }
    }

    /**
     * Replaced by each open(), so got belongs to the latest activity; the earlier subscriber stays
     * registered until RoboTest clears EventBus after the test.
     */
    private Ranges ranges;

    private RangeDateSelectActivity open(boolean sameDay, boolean limit) {
        ranges = new Ranges();
        EventBus.getDefault().register(ranges);
        Intent intent = new Intent(app, RangeDateSelectActivity.class).putExtra("extra:mode", RangeDateSelectActivity.MODEL_RANGE)
                .putExtra("extra:title", "选择日期").putExtra("canSelectedTheSameDay", sameDay).putExtra("CAN_LIMIT", limit);
        // setup() takes the activity through create, start and resume, so its views exist before a
        // tap.
        return Robolectric.buildActivity(RangeDateSelectActivity.class, intent).setup().get();
    }

    private static void tap(RangeDateSelectActivity a, LocalDate d) {
        ((CalendarView) a.findViewById(R.id.calendarView)).selectDay(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private static List<LocalDate> days(List<Calendar> days) {
        List<LocalDate> out = new ArrayList<>();
        // Calendar months run from 1 to 12, as LocalDate.of requires.
        for (Calendar c : days) out.add(LocalDate.of(c.getYear(), c.getMonth(), c.getDay()));
        return out;
    }

    @Test
    public void postsTheRangeFromTodayOnAndRefusesAnEmptyOne() throws Exception {
        LocalDate today = LocalDate.now();
        RangeDateSelectActivity a = open(false, true);
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择日期范围", lastToast());
        assertFalse(a.isFinishing());

        Thread.sleep(1100); // the confirm button drops taps within a second of the last one
        // With the limit on, the tap on yesterday must not count: the expected range starts at
        // today.
        tap(a, today.minusDays(1));
        tap(a, today);
        tap(a, today.plusDays(2));
        a.findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList(today, today.plusDays(1), today.plusDays(2)), days(ranges.got.get(0)));
    }

    @Test
    public void aSingleDayCountsOnlyWhenAllowedAndPastDaysOnlyWithoutTheLimit() {
        LocalDate lastWeek = LocalDate.now().minusDays(7);
        RangeDateSelectActivity a = open(true, false);
        tap(a, lastWeek);
        tap(a, lastWeek);
        a.findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList(lastWeek), days(ranges.got.get(0)));

        // A second activity registers a new Ranges, so get(0) below is this activity's first post,
        // not the earlier one.
        RangeDateSelectActivity limited = open(true, true);
        tap(limited, lastWeek);
        limited.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList(LocalDate.now()), days(ranges.got.get(0)));
    }
}
