package tb.sccengine.scc.shadows;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import tb.sccengine.scc.bridge.SccSvrRecordBridge;
import tb.sccengine.scc.core.svrrecord.ISccSvrRecordEvHandlerJNI;

/**
 * Stand-in for the native server-recording part behind SccSvrRecordBridge: the recording of the
 * joined room, kept by the room server, goes idle, recording, paused and back; each change is answered by its callback,
 * posted to the main looper. A call that the state does not allow answers 6.
 */
@Implements(SccSvrRecordBridge.class)
public class ShadowSccSvrRecordBridge {
    public static final int IDLE = 0;
    public static final int RECORDING = 1;
    public static final int PAUSED = 2;

    private ISccSvrRecordEvHandlerJNI mHandler;
    /** The room's recording, kept by the server. */
    private static int sState = IDLE;
    private static String sBucketName;
    private static String sLayout;

    @Implementation
    protected int setSccSvrRecordHandler(ISccSvrRecordEvHandlerJNI handler) {
        mHandler = handler;
        return 0;
    }

    @Implementation
    protected int start(String bucketName, int flags) {
        ShadowSccEngineBridge engine = ShadowSccEngineBridge.current();
        if (engine == null || !engine.joined || sState != IDLE) {
            return 6;
        }
        sBucketName = bucketName;
        return change(RECORDING, ISccSvrRecordEvHandlerJNI::onSvrRecordStart);
    }

    @Implementation
    protected int pause() {
        return sState != RECORDING ? 6 : change(PAUSED, ISccSvrRecordEvHandlerJNI::onSvrRecordPause);
    }

    @Implementation
    protected int resume() {
        return sState != PAUSED ? 6 : change(RECORDING, ISccSvrRecordEvHandlerJNI::onSvrRecordResume);
    }

    @Implementation
    protected int stop() {
        return sState == IDLE ? 6 : change(IDLE, ISccSvrRecordEvHandlerJNI::onSvrRecordStop);
    }

    @Implementation
    protected int setLayout(String layoutLua) {
        if (layoutLua == null || layoutLua.isEmpty()) {
            return 3;
        }
        sLayout = layoutLua;
        return 0;
    }

    public static int state() {
        return sState;
    }

    public static String bucketName() {
        return sBucketName;
    }

    public static String layout() {
        return sLayout;
    }

    @Resetter
    public static void reset() {
        sState = IDLE;
        sBucketName = null;
        sLayout = null;
    }

    interface Event {
        void send(ISccSvrRecordEvHandlerJNI handler);
    }

    private int change(int state, Event event) {
        sState = state;
        new Handler(Looper.getMainLooper()).post(() -> {
            ISccSvrRecordEvHandlerJNI handler = mHandler;
            if (handler != null) {
                event.send(handler);
            }
        });
        return 0;
    }
}
