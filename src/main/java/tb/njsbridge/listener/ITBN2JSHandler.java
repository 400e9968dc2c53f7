package tb.njsbridge.listener;

/**
 * Native端的处理函数: 页面按名称调用时执行, 通过 responseCallback 把应答交回页面
 */
public interface ITBN2JSHandler {
    void TBN2JS_handle(String msgData, ITBJSResponse2NativeCallListener responseCallback);
}
