// Stand-in for CalendarView's Calendar (com.haibin.calendarview): one Gregorian day (month 1..12), with its Chinese lunar date from the served lunar package.
package com.haibin.calendarview;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.GregorianCalendar;

public class Calendar implements Comparable<Calendar> {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final int year;
    private final int month;
    private final int day;
    private boolean currentMonth;
    private boolean currentDay;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * True when the day belongs to the month the view shows, false for the neighbours' days that
     * fill its first and last rows.
     */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    /** True for today. */
    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * The lunar month and day, e.g. "正月初一" or "闰二月十一".
     */
    public String getLunar() {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }

    /** Local midnight at the start of the day. */
    private long getTimeInMillis() {
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    /** The day that is the given number of days later (earlier when negative). */
    Calendar offset(int days) {
        GregorianCalendar c = new GregorianCalendar(year, month - 1, day);
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Days from this day to other: 0 for the same day, negative when other is earlier. */
    int daysTo(Calendar other) {
        return (int) Math.round((other.getTimeInMillis() - getTimeInMillis()) / (double) DAY_MILLIS);
    }

    @Override
    public int compareTo(Calendar other) {
        if (year != other.year) {
            return Integer.compare(year, other.year);
        }
        if (month != other.month) {
            return Integer.compare(month, other.month);
        }
        return Integer.compare(day, other.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && compareTo((Calendar) o) == 0;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }
}
