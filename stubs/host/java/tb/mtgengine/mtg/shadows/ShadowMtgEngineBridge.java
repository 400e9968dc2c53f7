package tb.mtgengine.mtg.shadows;

import android.content.Context;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tb.mtgengine.mtg.bridge.MtgEngineBridge;
import tb.mtgengine.mtg.core.IMtgEngineEvHandlerJNI;
import tb.mtgengine.mtg.core.IMtgEngineMediaStatsObserverJNI;

import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorNotJoinedRoom;
import static tb.mtgengine.mtg.shadows.StandInMeeting.*;

/**
 * Stand-in for the native side of MtgEngineBridge (Robolectric shadow): no library is loaded, each
 * native call goes to {@link StandInMeeting}.
 */
@Implements(value = MtgEngineBridge.class, isInAndroidSdk = false)
public class ShadowMtgEngineBridge {
    /**
     * Robolectric runs this empty method in place of MtgEngineBridge's own static initializer, so
     * nothing in that initializer runs under this shadow, unlike the real class, whose static
     * initializer runs when the class is first initialized.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String getVersion() {
        return "standin";
    }

    @Implementation
    protected int setLogLevel(int level) {
        return 0;
    }

    @Implementation
    protected int create(Context context, String appId) {
        return 0;
    }

    @Implementation
    protected int destroy() {
        reset();
        return 0;
    }

    @Implementation
    protected void setEngineHandler(IMtgEngineEvHandlerJNI handler) {
        sEngine = handler;
    }

    @Implementation
    protected int createMeeting(String meetId, String meetPwd, String userName, String sanJoseCmd) {
        return StandInMeeting.createMeeting();
    }

    @Implementation
    protected int joinMeeting(String meetId, long numericalMeetId, int role, String meetPwd, String userName, String sanJoseCmd) {
        // the caller hands the display name 4th and the user name 5th
        return join(meetPwd, userName);
    }

    @Implementation
    protected int leaveMeeting() {
        return leave();
    }

    @Implementation
    protected int closeMeeting() {
        return close();
    }

    @Implementation
    protected int rejoinMeeting() {
        return rejoin();
    }

    @Implementation
    protected int setOption(int option, Object val) {
        return 0;
    }

    @Implementation
    protected int setStatsObserver(IMtgEngineMediaStatsObserverJNI observer) {
        sStats = observer;
        return 0;
    }

    @Implementation
    protected int videodevicesCount() {
        return 2;
    }

    @Implementation
    protected boolean switchVideoDevice() {
        return switchCamera();
    }

    @Implementation
    protected boolean isFrontDevice() {
        return sFront;
    }

    @Implementation
    protected int startPreview(int profileid) {
        sPreview = true;
        return 0;
    }

    @Implementation
    protected int stopPreview() {
        sPreview = false;
        return 0;
    }

    @Implementation
    protected int openVideo(int profileid, String extra) {
        return StandInMeeting.openVideo(extra);
    }

    @Implementation
    protected int closeVideo(String streamId) {
        return StandInMeeting.closeVideo(streamId);
    }

    @Implementation
    protected int openAudio() {
        return StandInMeeting.openAudio();
    }

    @Implementation
    protected int closeAudio() {
        return StandInMeeting.closeAudio();
    }

    @Implementation
    protected int subscribeVideo(int userId, int profile, String streamId) {
        return StandInMeeting.subscribeVideo(userId, streamId);
    }

    @Implementation
    protected int unsubscribeVideo(int userId, String streamId) {
        return StandInMeeting.unsubscribeVideo(userId, streamId);
    }

    @Implementation
    protected int subscribeAudio(int userId) {
        return StandInMeeting.subscribeAudio(userId);
    }

    @Implementation
    protected int unsubscribeAudio(int userId) {
        return StandInMeeting.unsubscribeAudio(userId);
    }

    @Implementation
    protected int openRemoteVideo(int userId, String streamId, int profileid) {
        return remoteVideo(userId, streamId, true);
    }

    @Implementation
    protected int closeRemoteVideo(int userId, String streamId) {
        return remoteVideo(userId, streamId, false);
    }

    @Implementation
    protected int openRemoteAudio(int userId) {
        return remoteAudio(userId, true);
    }

    @Implementation
    protected int closeRemoteAudio(int userId) {
        return remoteAudio(userId, false);
    }

    @Implementation
    protected int addOrUpdatePreviewCanvas(long render, int scale, String streamId) {
        return canvas(render);
    }

    @Implementation
    protected int addOrUpdateVideoCanvas(long render, int userId, int scale, String streamId, String extra) {
        return canvas(render);
    }

    @Implementation
    protected int removePreviewCanvas(long render) {
        return 0;
    }

    @Implementation
    protected int removeVideoCanvas(long render) {
        return 0;
    }

    @Implementation
    protected int sendMessage(int mode, byte[] buf, int size) {
        return sJoined ? 0 : kErrorNotJoinedRoom;
    }

    @Implementation
    protected long createRender(SurfaceView v) {
        return StandInMeeting.createRender();
    }

    @Implementation
    protected int destroyRender(long render) {
        return StandInMeeting.destroyRender(render);
    }
}
