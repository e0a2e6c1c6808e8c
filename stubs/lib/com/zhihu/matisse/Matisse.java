// Stand-in for Matisse (com.zhihu.matisse): reads the paths of the picked images from a picker's result Intent.
package com.zhihu.matisse;

import android.content.Intent;

import java.util.List;

public final class Matisse {
    /** The picker puts the picked image paths under this key, as a string array list. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
