// Stand-in for CalendarView's day-grid base (com.haibin.calendarview): lays days out seven to a row, draws each through the subclass's hooks and turns a tap into a day selection.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {

    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    /** Offset from a cell's top to the baseline that centres a day number in it. */
    protected float mTextBaseLine;

    CalendarView mCalendarView;
    List<Calendar> mItems = new ArrayList<>();
    private final int mRows;

    BaseView(Context context, int rows) {
        super(context);
        mRows = rows;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        Paint[] textPaints = {mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSelectTextPaint};
        int[] colors = {0xFF333333, 0xFFBBBBBB, 0xFFE53935, 0xFFFFFFFF};
        for (int i = 0; i < textPaints.length; i++) {
            textPaints[i].setTextSize(textSize);
            textPaints[i].setTextAlign(Paint.Align.CENTER);
            textPaints[i].setColor(colors[i]);
        }
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF2196F3);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    void setup(CalendarView calendarView, List<Calendar> items) {
        mCalendarView = calendarView;
        mItems = items;
        invalidate();
    }

    /**
     * Called before each drawing pass, once mItemWidth, mItemHeight and mTextBaseLine are set.
     */
    protected void onPreviewHook() {
    }

    /**
     * Draws the selection mark of a selected day in the cell whose top-left corner is (x, y).
     * isSelectedPre and isSelectedNext tell whether the day before and the day after are selected
     * too, so a range can be drawn as one band.
     */
    protected abstract void onDrawSelected(Canvas canvas, Calendar calendar, int x, int y,
                                           boolean isSelectedPre, boolean isSelectedNext);

    /**
     * Draws the day number of the cell whose top-left corner is (x, y), after any selection mark.
     */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    /** Whether the day lies within the limits set by CalendarView.setRange. */
    protected boolean isInRange(Calendar calendar) {
        return mCalendarView.isInRange(calendar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mItemHeight * 7 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mItemHeight * mRows);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        onPreviewHook();
        for (int i = 0; i < mItems.size() && i < mRows * 7; i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean selected = mCalendarView.isSelected(calendar);
            if (selected) {
                onDrawSelected(canvas, calendar, x, y, mCalendarView.isSelected(calendar.offset(-1)),
                        mCalendarView.isSelected(calendar.offset(1)));
            }
            onDrawText(canvas, calendar, x, y, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int index = (int) (event.getY() / mItemHeight) * 7 + column;
            if (index >= 0 && index < mItems.size()) {
                Calendar calendar = mItems.get(index);
                mCalendarView.selectDay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
            }
            performClick();
        }
        return true;
    }
}
