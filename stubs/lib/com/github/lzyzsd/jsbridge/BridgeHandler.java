// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.BridgeHandler): app code that answers a page's message.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * data is what the page sent; function answers the page.
     */
    void handler(String data, CallBackFunction function);
}
