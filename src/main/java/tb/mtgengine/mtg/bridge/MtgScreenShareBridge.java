/*
 * Native interface for screen sharing, built like MtgEngineBridge: renders are created from an
 * Android Surface and held as long handles, and events return through the handler given to
 * setMtgScreenShareHandler.
 */
package tb.mtgengine.mtg.bridge;

import android.view.Surface;

import tb.mtgengine.mtg.core.screenshare.IMtgScreenShareEvHandlerJNI;

/**
 * 屏幕共享模块jni接口
 */
public class MtgScreenShareBridge {


    public native long createRender(Surface v);

    public native int destroyRender(long render);

    public native int setMtgScreenShareHandler(IMtgScreenShareEvHandlerJNI handler);

    public native int addOrUpdateCanvas(long render, int userId, int scale,
                                        String extra);

    public native int removeCanvas(long render);

    public native int subscribeScreenShare(int userId, boolean open);

    public native int unsubscribeScreenShare(int userId);
}
