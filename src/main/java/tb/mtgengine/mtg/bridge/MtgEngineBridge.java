/*
 * Declares the native entry points of the meeting engine. The static initializer loads the native
 * libraries, and every other member is a native method with no Java body or state. create takes
 * the Android Context and an app id, and engine events and media statistics return through the
 * objects given to setEngineHandler and setStatsObserver.
 */
package tb.mtgengine.mtg.bridge;

import android.content.Context;
import android.view.SurfaceView;

import tb.mtgengine.mtg.core.IMtgEngineEvHandlerJNI;
import tb.mtgengine.mtg.core.IMtgEngineMediaStatsObserverJNI;

public class MtgEngineBridge {
    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("network-lib");
        System.loadLibrary("rtcengine");
        System.loadLibrary("sdemp-lib");
        System.loadLibrary("sccengine-lib");
        System.loadLibrary("mtgengine-lib");
    }

    public native String getVersion();

    public native int setLogLevel(int level);

    public native int create(final Context context, final String appId);

    public native int destroy();

    public native void setEngineHandler(IMtgEngineEvHandlerJNI handler);

    public native int createMeeting(
            final String meetId,
            final String meetPwd,
            final String userName,
            final String sanJoseCmd);

    /**
     * Unlike createMeeting, this takes both the string meetId and a long numerical id (the type
     * onCreateMeeting reports), plus a role.
     */
    public native int joinMeeting(
            final String meetId,
            long numericalMeetId,
            int role,
            final String meetPwd,
            final String userName,
            final String sanJoseCmd);

    public native int leaveMeeting();

    public native int closeMeeting();

    public native int rejoinMeeting();

    /**
     * val is typed Object so that one native method can accept a value of a different type for
     * each option; which type each option needs is settled on the native side.
     */
    public native int setOption(int option, Object val);

    public native int setStatsObserver(IMtgEngineMediaStatsObserverJNI observer);

    /*本地设备*/
    public native int videodevicesCount();

    public native boolean switchVideoDevice();

    public native boolean isFrontDevice();

    /**
     * 打开/关闭摄像头
     */
    public native int startPreview(int profileid);

    public native int stopPreview();

    public native int openVideo(int profileid, final String extra);

    public native int closeVideo(final String streamId);

    /**
     * 打开/关闭麦克风
     */
    public native int openAudio();

    public native int closeAudio();

    /**
     * 订阅打开/关闭 远端流
     */

    public native int subscribeVideo(final int userId, int profile, final String streamId);

    public native int unsubscribeVideo(final int userId, final String streamId);

    public native int subscribeAudio(final int userId);

    public native int unsubscribeAudio(final int userId);

    public native int openRemoteVideo(final int userId, final String streamId, int profileid);

    public native int closeRemoteVideo(final int userId, final String streamId);

    public native int openRemoteAudio(final int userId);

    public native int closeRemoteAudio(final int userId);

    /**
     * Takes a handle returned by createRender; the same handle is later passed to
     * removePreviewCanvas to detach it.
     */
    public native int addOrUpdatePreviewCanvas(long render, int scale, final String streamId);

    public native int addOrUpdateVideoCanvas(long render, int userId, int scale,
                                             final String streamId, final String extra);

    public native int removePreviewCanvas(long render);

    public native int removeVideoCanvas(long render);

    public native int sendMessage(int mode, final byte[] buf, int size);

    /**
     * Returns the native render as a long, which is the only reference Java keeps. That number is
     * passed unchanged to the canvas methods and finally to destroyRender.
     */
    public native long createRender(SurfaceView v);

    public native int destroyRender(long render);
}
