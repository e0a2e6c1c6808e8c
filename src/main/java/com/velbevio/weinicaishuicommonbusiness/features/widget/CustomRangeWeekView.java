/*
 * Week-row counterpart of the month view: it computes the same radius and hands band drawing to
 * CustomRangeMonthView.drawRange.
 */
package com.velbevio.weinicaishuicommonbusiness.features.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeWeekView;

/**
 * 范围选择的周视图，画法同 CustomRangeMonthView
 */
public class CustomRangeWeekView extends RangeWeekView {

    private int mRadius;

    public CustomRangeWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Same 2/5 of the smaller side as the month view, so band heights match across the two
        // views.
        mRadius = Math.min(mItemWidth, mItemHeight) * 2 / 5;
    }

    @Override
    protected void onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelectedPre, boolean isSelectedNext) {
        CustomRangeMonthView.drawRange(canvas, mSelectedPaint, x, y, mItemWidth, mItemHeight, mRadius, isSelectedPre, isSelectedNext);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        // Unlike the month view, there is no in-range or other-month case: unselected days other
        // than today use the current-month paint.
        Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
    }
}
