package tb.mtgengine.mtg.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tb.mtgengine.mtg.bridge.MtgLiveBridge;
import tb.mtgengine.mtg.core.live.IMtgLiveEvHandlerJNI;

import static tb.mtgengine.mtg.shadows.StandInMeeting.*;

/**
 * Stand-in for the native side of MtgLiveBridge (Robolectric shadow): the meeting's live broadcast
 * on {@link StandInMeeting}.
 */
@Implements(value = MtgLiveBridge.class, isInAndroidSdk = false)
public class ShadowMtgLiveBridge {
    @Implementation
    protected int setMtgLiveHandler(IMtgLiveEvHandlerJNI handler) {
        sLive = handler;
        return 0;
    }

    @Implementation
    protected int start(String url) {
        return setLive(true);
    }

    @Implementation
    protected int stop() {
        return setLive(false);
    }

    @Implementation
    protected int setLayoutType(int layoutType) {
        return liveLayoutType(layoutType);
    }

    @Implementation
    protected int setLayoutInfo(String layout) {
        return liveLayoutInfo(layout);
    }
}
