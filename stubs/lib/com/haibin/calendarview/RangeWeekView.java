// Stand-in for CalendarView's RangeWeekView (com.haibin.calendarview): the base of a one-week row whose subclass draws range selections.
package com.haibin.calendarview;

import android.content.Context;

public abstract class RangeWeekView extends BaseView {

    public RangeWeekView(Context context) {
        super(context, 1);
    }
}
