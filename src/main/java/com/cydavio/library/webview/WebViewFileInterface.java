package com.cydavio.library.webview;

import android.content.Intent;

/**
 * 功能描述: 把 activity 的 onActivityResult 结果传给 webview 文件选择
 */

public interface WebViewFileInterface {
    void onActivityResult(int resultCode, Intent data);
}
