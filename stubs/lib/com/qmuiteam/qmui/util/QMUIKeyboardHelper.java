// Stand-in for QMUI's QMUIKeyboardHelper (com.qmuiteam.qmui): shows the soft keyboard for an EditText.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class QMUIKeyboardHelper {

    private static final int SHOW_DELAY_MILLIS = 200;

    /**
     * Focuses the EditText and asks for the keyboard; the request waits until a dialog that was
     * just shown has its window (the app always asks with delay).
     */
    public static void showKeyboard(final EditText editText, boolean delay) {
        editText.requestFocus();
        editText.postDelayed(() -> ((InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT), SHOW_DELAY_MILLIS);
    }
}
