/*
 * Draws a range-selection month grid in which selected days form one continuous band. The radius
 * is set in onPreviewHook from the cell size. Each selected cell paints its own slice of the band
 * through the shared drawRange helper, and day numbers get a paint chosen from selection, today
 * and month membership. The week view calls the same drawRange, so changing it changes both views.
 */
package com.velbevio.weinicaishuicommonbusiness.features.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

/**
 * 范围选择的月视图：选中的日期连成一条带，起止日为半圆
 */
public class CustomRangeMonthView extends RangeMonthView {

    /**
     * Half the band's height and the radius of its end caps.
     */
    private int mRadius;

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Integer arithmetic on the smaller side: a 100x80 cell gives 80*2/5 = 32.
        mRadius = Math.min(mItemWidth, mItemHeight) * 2 / 5;
    }

    @Override
    protected void onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelectedPre, boolean isSelectedNext) {
        drawRange(canvas, mSelectedPaint, x, y, mItemWidth, mItemHeight, mRadius, isSelectedPre, isSelectedNext);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        Paint paint;
        // Selection wins over today, and today wins over in-range current-month days; every other
        // day, including out-of-range ones, uses the other-month paint.
        if (isSelected) {
            paint = mSelectTextPaint;
        } else if (calendar.isCurrentDay()) {
            paint = mCurDayTextPaint;
        } else if (calendar.isCurrentMonth() && isInRange(calendar)) {
            paint = mCurMonthTextPaint;
        } else {
            paint = mOtherMonthTextPaint;
        }
        // Centred horizontally in the cell and placed on the shared text baseline.
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
    }

    /**
     * 中间的日期画满整格高度为 2*radius 的矩形，起止日在矩形的一端画圆
     */
    static void drawRange(Canvas canvas, Paint paint, int x, int y, int width, int height, int radius,
                          boolean isSelectedPre, boolean isSelectedNext) {
        float cx = x + width / 2f;
        float cy = y + height / 2f;
        // The left neighbour is selected: fill from the left edge to the centre, or across the
        // whole cell when the right neighbour is selected too.
        if (isSelectedPre) {
            canvas.drawRect(x, cy - radius, isSelectedNext ? x + width : cx, cy + radius, paint);
        }
        // Only the right neighbour is selected: fill from the centre to the right edge.
        if (isSelectedNext && !isSelectedPre) {
            canvas.drawRect(cx, cy - radius, x + width, cy + radius, paint);
        }
        // Every cell that is not inside a run gets a circle, so a lone day is a dot and each end
        // is rounded; a start day (pre false, next true) gets the right half-rectangle plus the
        // circle.
        if (!isSelectedPre || !isSelectedNext) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
