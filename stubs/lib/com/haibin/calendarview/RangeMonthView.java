// Stand-in for CalendarView's RangeMonthView (com.haibin.calendarview): the base of a month grid (six weeks) whose subclass draws range selections.
package com.haibin.calendarview;

import android.content.Context;

public abstract class RangeMonthView extends BaseView {

    public RangeMonthView(Context context) {
        super(context, 6);
    }
}
