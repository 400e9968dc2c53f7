/*
 * Wraps a TBBridgeWebViewModule built around the given WebView and passes reset, handler
 * registration and native-to-page calls through to it. registerHandler and callHandler return true
 * once they have forwarded the call.
 */
package tb.njsbridge.sdk;

import android.support.annotation.NonNull;
import android.webkit.WebView;

import tb.njsbridge.core.TBBridgeWebViewModule;
import tb.njsbridge.listener.ITBJSResponse2NativeCallListener;
import tb.njsbridge.listener.ITBN2JSHandler;

public final class TBNJSBridge {
    public TBNJSBridge(final WebView webview) {
        mTBBridgeWebViewModule = new TBBridgeWebViewModule(webview);
    }

    private TBBridgeWebViewModule mTBBridgeWebViewModule;

    public boolean reSet() {
        // This guard makes reSet the only method here that can return false; the other two methods
        // call the module without checking it.
        if (mTBBridgeWebViewModule == null) {
            return false;
        }
        mTBBridgeWebViewModule.reSet();
        return true;
    }

    /**
     * 注册方法
     * @param name Native方法的名称
     * @param iHandler native收到call的处理函数
     */
    public boolean registerHandler(final String name, @NonNull final ITBN2JSHandler iHandler) {
        mTBBridgeWebViewModule.registerHandler(name, iHandler);
        return true;
    }

    /**
     * webview的方法调用
     */
    public boolean callHandler(String name, String data, ITBJSResponse2NativeCallListener iResponse) {
        // Forwards to callNative2JS, so the call runs from native code to the page, and the page's
        // response comes back through iResponse.
        mTBBridgeWebViewModule.callNative2JS(name, data, iResponse);
        return true;
    }
}
