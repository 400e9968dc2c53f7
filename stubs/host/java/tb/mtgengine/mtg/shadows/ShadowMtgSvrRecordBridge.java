package tb.mtgengine.mtg.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tb.mtgengine.mtg.bridge.MtgSvrRecordBridge;
import tb.mtgengine.mtg.core.svrrecord.IMtgSvrRecordEvHandlerJNI;

import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorNotJoinedRoom;
import static tb.mtgengine.mtg.shadows.StandInMeeting.*;

/**
 * Stand-in for the native side of MtgSvrRecordBridge (Robolectric shadow): the meeting's server
 * recording on {@link StandInMeeting}.
 */
@Implements(value = MtgSvrRecordBridge.class, isInAndroidSdk = false)
public class ShadowMtgSvrRecordBridge {
    @Implementation
    protected int setMtgSvrRecordHandler(IMtgSvrRecordEvHandlerJNI handler) {
        sRecord = handler;
        return 0;
    }

    @Implementation
    protected int start(String bucketName, int flags) {
        return recordStep(0);
    }

    @Implementation
    protected int pause() {
        return recordStep(1);
    }

    @Implementation
    protected int resume() {
        return recordStep(2);
    }

    @Implementation
    protected int stop() {
        return recordStep(3);
    }

    @Implementation
    protected int setLayout(String layout) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        return 0;
    }
}
