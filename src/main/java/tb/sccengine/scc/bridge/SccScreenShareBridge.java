/*
 * Declares the native methods for screen-share rendering and subscription. A render handle
 * returned by createRender for a Surface is passed to addOrUpdateCanvas, removeCanvas and
 * destroyRender.
 */
package tb.sccengine.scc.bridge;

import android.view.Surface;

import tb.sccengine.scc.core.screenshare.ISccScreenShareEvHandlerJNI;

public class SccScreenShareBridge {
    /**
     * The returned long is a native handle that stays valid until destroyRender is called.
     */
    public native long createRender(Surface surface);
    public native int destroyRender(long render);
    public native int setSccScreenShareHandler(ISccScreenShareEvHandlerJNI sccScreenShareEvHandlerJNI);
    public native int subscribeScreenShare(int uid, boolean mainStream);
    public native int unsubscribeScreenShare(int uid);
    public native int addOrUpdateCanvas(long render,int uid, int renderMode, String userExtraData);
    public native int removeCanvas(long render);
}
