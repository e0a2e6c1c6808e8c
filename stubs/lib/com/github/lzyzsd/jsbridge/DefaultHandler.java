// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.DefaultHandler): takes page messages that no
// registered handler is named for, and answers them with an empty string.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("");
    }
}
