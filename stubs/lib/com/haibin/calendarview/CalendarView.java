// Stand-in for CalendarView (com.haibin.calendarview): a month calendar that holds today, the allowed span and a single-day or range selection, and reports taps to its listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        /** A tap on a day outside the limits of setRange, in single mode. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        /** A tap on a day outside the limits of setRange, in range mode. */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** A range end that would make the range shorter than the minimum (true) or longer than the maximum (false). */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /** The range got a new start (isEnd false) or its end (isEnd true). */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnCalendarInterceptListener {
        /** True keeps the day from being selected. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK_BAR = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar mToday;
    private Calendar mMinDate = new Calendar(1900, 1, 1);
    private Calendar mMaxDate = new Calendar(2099, 12, 31);
    private boolean mRangeMode;
    private int mMinSelectRange = -1;
    private int mMaxSelectRange = -1;
    private Calendar mSelected;
    private Calendar mRangeStart;
    private Calendar mRangeEnd;
    private int mShownYear;
    private int mShownMonth;

    private final LinearLayout mContent;
    private final TextView mTitle;
    private BaseView mMonthView;

    private OnCalendarSelectListener mSelectListener;
    private OnCalendarRangeSelectListener mRangeSelectListener;
    private OnCalendarInterceptListener mInterceptListener;
    private OnYearChangeListener mYearChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mToday = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        mSelected = mToday;

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        TextView previous = headerText("<");
        previous.setOnClickListener(v -> showMonth(mShownMonth == 1 ? mShownYear - 1 : mShownYear, mShownMonth == 1 ? 12 : mShownMonth - 1));
        mTitle = headerText("");
        TextView next = headerText(">");
        next.setOnClickListener(v -> showMonth(mShownMonth == 12 ? mShownYear + 1 : mShownYear, mShownMonth == 12 ? 1 : mShownMonth + 1));
        header.addView(previous);
        header.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        mContent.addView(header);
        LinearLayout weekBar = new LinearLayout(context);
        for (String name : WEEK_BAR) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setText(name);
            weekBar.addView(day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mContent.addView(weekBar);
        addView(mContent);
        setMonthViewInstance(new DefaultMonthView(context));
        mShownYear = mToday.getYear();
        showMonth(mToday.getYear(), mToday.getMonth());
    }

    private TextView headerText(String text) {
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    public int getCurYear() {
        return mToday.getYear();
    }

    public int getCurMonth() {
        return mToday.getMonth();
    }

    public int getCurDay() {
        return mToday.getDay();
    }

    /** From now on a tap sets a range's start or end; the range starts empty. */
    public void setSelectRangeMode() {
        mRangeMode = true;
        mRangeStart = null;
        mRangeEnd = null;
        mMonthView.invalidate();
    }

    /**
     * The allowed length of a range in days, its two ends included; -1 leaves a side open.
     */
    public void setSelectRange(int minRange, int maxRange) {
        mMinSelectRange = minRange;
        mMaxSelectRange = maxRange;
    }

    /** The first and last day that can be selected. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMinDate = new Calendar(minYear, minYearMonth, minYearDay);
        mMaxDate = new Calendar(maxYear, maxYearMonth, maxYearDay);
        mMonthView.invalidate();
    }

    /** Every day of the selected range, both ends included; empty while the range has no end. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> days = new ArrayList<>();
        if (mRangeStart == null || mRangeEnd == null) {
            return days;
        }
        int count = mRangeStart.daysTo(mRangeEnd);
        for (int i = 0; i <= count; i++) {
            days.add(mRangeStart.offset(i));
        }
        return days;
    }

    /** The last day a tap selected; today before any. */
    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Shows the month through an instance of the class, a RangeMonthView with a (Context) constructor. */
    public void setMonthView(Class<?> cls) {
        try {
            setMonthViewInstance((BaseView) cls.getConstructor(Context.class).newInstance(getContext()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create month view " + cls, e);
        }
        showMonth(mShownYear, mShownMonth);
    }

    /** The week view would show a collapsed calendar, which this stand-in does not have. */
    public void setWeekView(Class<?> cls) {
    }

    /**
     * In single mode the listener is told at once of the day selected so far, as no click.
     */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
        if (listener != null && !mRangeMode) {
            listener.onCalendarSelect(mSelected, false);
        }
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        mRangeSelectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearChangeListener = listener;
    }

    /**
     * Selects a day as a tap on its cell does (month 1..12): a day outside setRange's limits or
     * one the intercept listener keeps is reported and not selected. In single mode the day is
     * selected. In range mode the first tap starts a range, the next one on a later or the same
     * day ends it when the length fits setSelectRange, and one on an earlier day or after the
     * end starts a new range.
     */
    public void selectDay(int year, int month, int day) {
        Calendar calendar = mark(new Calendar(year, month, day));
        if (!isInRange(calendar)) {
            if (mRangeMode) {
                if (mRangeSelectListener != null) {
                    mRangeSelectListener.onCalendarSelectOutOfRange(calendar);
                }
            } else if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        if (year != mShownYear || month != mShownMonth) {
            showMonth(year, month);
        }
        if (!mRangeMode) {
            mSelected = calendar;
            mMonthView.invalidate();
            if (mSelectListener != null) {
                mSelectListener.onCalendarSelect(calendar, true);
            }
            return;
        }
        if (mRangeStart == null || mRangeEnd != null || calendar.compareTo(mRangeStart) < 0) {
            mRangeStart = calendar;
            mRangeEnd = null;
            mSelected = calendar;
            mMonthView.invalidate();
            if (mRangeSelectListener != null) {
                mRangeSelectListener.onCalendarRangeSelect(calendar, false);
            }
            return;
        }
        int length = mRangeStart.daysTo(calendar) + 1;
        if (mMinSelectRange != -1 && length < mMinSelectRange) {
            if (mRangeSelectListener != null) {
                mRangeSelectListener.onSelectOutOfRange(calendar, true);
            }
            return;
        }
        if (mMaxSelectRange != -1 && length > mMaxSelectRange) {
            if (mRangeSelectListener != null) {
                mRangeSelectListener.onSelectOutOfRange(calendar, false);
            }
            return;
        }
        mRangeEnd = calendar;
        mSelected = calendar;
        mMonthView.invalidate();
        if (mRangeSelectListener != null) {
            mRangeSelectListener.onCalendarRangeSelect(calendar, true);
        }
    }

    boolean isInRange(Calendar calendar) {
        return calendar.compareTo(mMinDate) >= 0 && calendar.compareTo(mMaxDate) <= 0;
    }

    boolean isSelected(Calendar calendar) {
        if (!mRangeMode) {
            return calendar.equals(mSelected);
        }
        if (mRangeStart == null) {
            return false;
        }
        if (mRangeEnd == null) {
            return calendar.equals(mRangeStart);
        }
        return calendar.compareTo(mRangeStart) >= 0 && calendar.compareTo(mRangeEnd) <= 0;
    }

    private Calendar mark(Calendar calendar) {
        calendar.setCurrentDay(calendar.equals(mToday));
        calendar.setCurrentMonth(calendar.getYear() == mShownYear && calendar.getMonth() == mShownMonth);
        return calendar;
    }

    private void setMonthViewInstance(BaseView view) {
        if (mMonthView != null) {
            mContent.removeView(mMonthView);
        }
        mMonthView = view;
        mContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the six weeks from the Sunday on or before the month's first day; a move into another
     * year is told to the year listener.
     */
    private void showMonth(int year, int month) {
        boolean yearChanged = year != mShownYear;
        mShownYear = year;
        mShownMonth = month;
        mTitle.setText(year + "年" + month + "月");
        Calendar first = new Calendar(year, month, 1);
        java.util.GregorianCalendar firstDay = new java.util.GregorianCalendar(year, month - 1, 1);
        Calendar start = first.offset(1 - firstDay.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            items.add(mark(start.offset(i)));
        }
        mMonthView.setup(this, items);
        if (yearChanged && mYearChangeListener != null) {
            mYearChangeListener.onYearChange(year);
        }
    }
}
