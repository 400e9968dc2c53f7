package tb.mtgengine.mtg.shadows;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tb.mtgengine.mtg.bridge.MtgScreenShareBridge;
import tb.mtgengine.mtg.core.screenshare.IMtgScreenShareEvHandlerJNI;

import static tb.mtgengine.mtg.shadows.StandInMeeting.*;

/**
 * Stand-in for the native side of MtgScreenShareBridge (Robolectric shadow): viewing the screens
 * that others share on {@link StandInMeeting}.
 */
@Implements(value = MtgScreenShareBridge.class, isInAndroidSdk = false)
public class ShadowMtgScreenShareBridge {
    @Implementation
    protected long createRender(Surface v) {
        return StandInMeeting.createRender();
    }

    @Implementation
    protected int destroyRender(long render) {
        return StandInMeeting.destroyRender(render);
    }

    @Implementation
    protected int setMtgScreenShareHandler(IMtgScreenShareEvHandlerJNI handler) {
        sShare = handler;
        return 0;
    }

    @Implementation
    protected int addOrUpdateCanvas(long render, int userId, int scale, String extra) {
        return canvas(render);
    }

    @Implementation
    protected int removeCanvas(long render) {
        return 0;
    }

    @Implementation
    protected int subscribeScreenShare(int userId, boolean open) {
        return subscribeShare(userId);
    }

    @Implementation
    protected int unsubscribeScreenShare(int userId) {
        return unsubscribeShare(userId);
    }
}
