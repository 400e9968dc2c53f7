/*
 * Java side of the native server recording module; SvrRecordKitImpl calls these methods only once
 * its created flag is set.
 */
package tb.mtgengine.mtg.bridge;

import tb.mtgengine.mtg.core.svrrecord.IMtgSvrRecordEvHandlerJNI;

/**
 * 服务器录制模块jni接口
 */
public class MtgSvrRecordBridge {

    public native int setMtgSvrRecordHandler(IMtgSvrRecordEvHandlerJNI handler);

    public native int start(String bucketName, int flags);

    public native int pause();

    public native int resume();

    public native int stop();

    public native int setLayout(String layout);
}
