// Stand-in for CalendarView's default month view (com.haibin.calendarview): a filled circle behind each selected day.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws each day's number, over a filled circle when selected; unlike the library's default month
 * view, this stub draws no lunar date.
 */
class DefaultMonthView extends RangeMonthView {

    DefaultMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onDrawSelected(Canvas canvas, Calendar calendar, int x, int y,
                                  boolean isSelectedPre, boolean isSelectedNext) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f,
                Math.min(mItemWidth, mItemHeight) * 0.4f, mSelectedPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        Paint paint;
        if (isSelected) {
            paint = mSelectTextPaint;
        } else if (calendar.isCurrentDay()) {
            paint = mCurDayTextPaint;
        } else if (calendar.isCurrentMonth() && isInRange(calendar)) {
            paint = mCurMonthTextPaint;
        } else {
            paint = mOtherMonthTextPaint;
        }
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
    }
}
