package com.cydavio.library.webview;

/**
 * 功能描述: 承载网页文件选择的 activity，收到 UploadHandler.FILE_SELECTED 的 onActivityResult 后交给设置的 WebViewFileInterface
 */
public interface WebViewFileHost {
    void setWebViewFileInterface(WebViewFileInterface webViewFileInterface);
}
