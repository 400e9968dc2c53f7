/*
 * Java side of the native live-streaming module; each method is implemented in native code and
 * returns its int result.
 */
package tb.mtgengine.mtg.bridge;

import tb.mtgengine.mtg.core.live.IMtgLiveEvHandlerJNI;

/**
 * 直播模块jni接口
 */
public class MtgLiveBridge {

    public native int setMtgLiveHandler(IMtgLiveEvHandlerJNI handler);

    public native int start(String url);

    public native int stop();

    public native int setLayoutType(int layoutType);

    public native int setLayoutInfo(String layout);
}
