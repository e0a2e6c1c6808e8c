// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.BridgeWebView): a WebView that trades JSON
// messages with its page.
//
// Page to app: the page opens  jsbridge://message/<URI-encoded JSON>  (PAGE_SCRIPT does it from
// an iframe); BridgeWebViewClient hands the JSON to handleMessage. A call is
// {"handlerName":..,"data":..,"callbackId":..}; an answer to an app call is
// {"responseId":..,"responseData":..}.
// App to page: the same JSON shapes go to the page function
// WebViewJavascriptBridge._handleMessageFromNative(json); getMessagesToPage() lists them.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BridgeWebView extends WebView {

    public static final String MESSAGE_URL = "jsbridge://message/";

    /** Page side of the bridge: window.WebViewJavascriptBridge with registerHandler and callHandler. */
    public static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0;"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + MESSAGE_URL + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.remove();},0);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){m.callbackId='page_'+(++seq);callbacks[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var h=handlers[m.handlerName];if(h)h(m.data,function(r){if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private static final String TAG = "BridgeWebView";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> waitingAnswers = new ConcurrentHashMap<>();
    private final List<String> messagesToPage = new ArrayList<>();
    private BridgeHandler defaultHandler;
    private final AtomicLong lastCallbackId = new AtomicLong();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Takes the page's calls whose name has no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Calls the page's handler handlerName with data; the page's answer goes to function.
     */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (function != null) {
                String callbackId = "native_" + lastCallbackId.incrementAndGet();
                waitingAnswers.put(callbackId, function);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendToPage(message);
    }

    /**
     * The entry for a message from the page (a JSON text, see the top of this file).
     */
    public void handleMessage(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "not a bridge message: " + json);
            return;
        }
        String responseId = message.optString("responseId");
        if (!responseId.isEmpty()) {
            CallBackFunction function = waitingAnswers.remove(responseId);
            if (function != null) {
                function.onCallBack(message.isNull("responseData") ? null : message.optString("responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId");
        CallBackFunction answer = data -> {
            if (callbackId.isEmpty()) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", data);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            sendToPage(response);
        };
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(message.isNull("data") ? null : message.optString("data"), answer);
        }
    }

    /** The messages sent to the page so far, oldest first, as JSON texts. */
    public List<String> getMessagesToPage() {
        synchronized (messagesToPage) {
            return new ArrayList<>(messagesToPage);
        }
    }

    private void sendToPage(JSONObject message) {
        String json = message.toString();
        synchronized (messagesToPage) {
            messagesToPage.add(json);
        }
        final String script = "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(json) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }
}
