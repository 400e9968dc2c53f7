/*
 * Carries calls both ways between a WebView page and native code. A page call to
 * TBNJSBridgeNative.callNative runs the handler registered under that name on the UI thread, and
 * the reply goes back through TBNJSBridgeJS.handleResponse with the page's callbackId.
 * callNative2JS sends a native call with a new "native_N" id and keeps its listener until the page
 * returns that id through responseNative2JS.
 */
package tb.njsbridge.core;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tb.njsbridge.listener.ITBJSResponse2NativeCallListener;
import tb.njsbridge.listener.ITBN2JSHandler;

/**
 * WebView与Native之间的桥:
 * 页面通过 window.TBNJSBridgeNative 调用已注册的 native handler 并收到其应答;
 * native 通过页面的 window.TBNJSBridgeJS.handleNative(name, data, callbackId) 调用页面 handler,
 * 页面以 TBNJSBridgeNative.responseNative2JS(callbackId, data) 应答.
 */
public class TBBridgeWebViewModule {
    public static final String NATIVE_INTERFACE_NAME = "TBNJSBridgeNative";
    private static final String TAG = TBBridgeWebViewModule.class.getSimpleName();

    private final WebView mWebView;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ITBN2JSHandler> mHandlers = new HashMap<>();
    private final Map<String, ITBJSResponse2NativeCallListener> mResponseListeners = new HashMap<>();
    /**
     * This counter is pre-incremented, so the first id is native_1. reSet does not clear it, so
     * ids are not reused after a reset.
     */
    private int mCallbackId = 0;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public TBBridgeWebViewModule(WebView webView) {
        mWebView = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new PageInterface(), NATIVE_INTERFACE_NAME);
    }

    /** 清除已注册的 handler 和等待中的应答 */
    public void reSet() {
        // Replies still pending after this are dropped, because responseNative2JS then finds no
        // listener for their id.
        mHandlers.clear();
        mResponseListeners.clear();
    }

    public void registerHandler(String name, ITBN2JSHandler handler) {
        // A second registration under the same name replaces the first.
        mHandlers.put(name, handler);
    }

    public void callNative2JS(String name, String data, ITBJSResponse2NativeCallListener listener) {
        String callbackId = "native_" + (++mCallbackId);
        if (null != listener) {
            // Without a listener the id is still sent, but the page's reply is ignored. A stored
            // listener is removed on its first reply; if no reply comes, it stays until reSet.
            mResponseListeners.put(callbackId, listener);
        }
        // The TBNJSBridgeJS guard makes the script do nothing when the page has not defined that
        // object, and then the listener is never called. quote turns each value into a JavaScript
        // string literal.
        _evaluate("window.TBNJSBridgeJS && window.TBNJSBridgeJS.handleNative("
                + JSONObject.quote(name) + "," + JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ")");
    }

    private void _evaluate(final String script) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must run on the UI thread, and the script's return value is
                // not used.
                mWebView.evaluateJavascript(script, null);
            }
        });
    }

    /** 页面可调用的接口; 调用来自 JavaBridge 线程, 处理转到UI线程 */
    public class PageInterface {

        @JavascriptInterface
        public void callNative(final String name, final String data, final String callbackId) {
            // Calls arrive on the JavaBridge thread, so posting keeps the map lookup and the
            // handler's work on the UI thread.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ITBN2JSHandler handler = mHandlers.get(name);
                    if (null == handler) {
                        Log.w(TAG, "no handler: " + name);
                        return;
                    }
                    handler.TBN2JS_handle(data, new ITBJSResponse2NativeCallListener() {
                        @Override
                        public void TBJSResponse2NativeCall_onResponseCallBack(String response) {
                            _evaluate("window.TBNJSBridgeJS && window.TBNJSBridgeJS.handleResponse("
                                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(response) + ")");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void responseNative2JS(final String callbackId, final String data) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove lets each id be answered once, so a repeated or unknown id is
                    // ignored.
                    ITBJSResponse2NativeCallListener listener = mResponseListeners.remove(callbackId);
                    if (null != listener) {
                        listener.TBJSResponse2NativeCall_onResponseCallBack(data);
                    }
                }
            });
        }
    }
}
