// Stand-in for QMUI's QMUIKeyboardHelper (com.qmuiteam.qmui): shows the soft keyboard for an EditText.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class QMUIKeyboardHelper {

    private static final int SHOW_DELAY_MILLIS = 200;

    /**
     * Focuses the EditText and asks for the keyboard; with delay the request waits until a
     * dialog that was just shown has its window.
     */
    public static void showKeyboard(final EditText editText, boolean delay) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        Runnable show = () -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        if (delay) {
            editText.postDelayed(show, SHOW_DELAY_MILLIS);
        } else {
            show.run();
        }
    }
}
