/*
 * An AppCompatEditText that shows a clear icon as the right compound drawable while it has focus
 * and holds text. A tap inside that icon's area empties the field. The focus listener and the text
 * watcher both call setClearIconVisible, so the icon follows focus and content.
 */
package com.cydavio.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 */
public class ClearEditText extends AppCompatEditText {

    private final Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the bounds as given, so the intrinsic size is set here.
        // Without it the icon would have empty bounds and not show.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // This takes the view's focus listener slot. Setting another one from outside would stop
        // the icon from reacting to focus.
        setOnFocusChangeListener((v, hasFocus) -> setClearIconVisible(hasFocus && length() > 0));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hasFocus is checked so text set in code while unfocused does not show the icon.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the start of the right drawable area to the right padding edge.
        // With width 500, padding 10 and a 48 px icon, totalPaddingRight is 58, so 442 < x < 490
        // clears.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // Clearing fires onTextChanged, which hides the icon. Returning true consumes the tap,
            // so the cursor does not move.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept. Only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
