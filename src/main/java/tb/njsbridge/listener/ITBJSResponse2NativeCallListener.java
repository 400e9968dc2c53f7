/*
 * Receives the reply data of one bridge call, in either direction.
 */
package tb.njsbridge.listener;

/**
 * 应答回调: 收到一次调用的应答数据
 */
public interface ITBJSResponse2NativeCallListener {
    void TBJSResponse2NativeCall_onResponseCallBack(String data);
}
