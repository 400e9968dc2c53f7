package tb.sccengine.scc.shadows;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tb.sccengine.scc.bridge.SccScreenShareBridge;
import tb.sccengine.scc.core.screenshare.ISccScreenShareEvHandlerJNI;

/**
 * Stand-in for the native screen-share part behind SccScreenShareBridge: keeps the handler, the
 * renders made from surfaces and the canvases bound to them, and the screens subscribed to. The
 * sharing itself is the room server's part, {@link ShadowSccEngineBridge#shareStart} and
 * {@link ShadowSccEngineBridge#shareStop}; their callbacks are posted to the main looper.
 */
@Implements(SccScreenShareBridge.class)
public class ShadowSccScreenShareBridge {
    /** Shared screens subscribed to, uid to main stream. */
    static final Map<Integer, Boolean> sSubscribed = new HashMap<>();
    /** Render handle to the uid drawn in it (0 while bound to no one). */
    static final Map<Long, Integer> sRenders = new HashMap<>();
    private static final Set<ShadowSccScreenShareBridge> sBridges = new HashSet<>();
    private static long sNextRender = 0x8000;

    private ISccScreenShareEvHandlerJNI mHandler;

    @Implementation
    protected int setSccScreenShareHandler(ISccScreenShareEvHandlerJNI handler) {
        mHandler = handler;
        sBridges.add(this);
        return 0;
    }

    @Implementation
    protected long createRender(Surface surface) {
        long render = ++sNextRender;
        sRenders.put(render, 0);
        return render;
    }

    @Implementation
    protected int destroyRender(long render) {
        sRenders.remove(render);
        return 0;
    }

    @Implementation
    protected int subscribeScreenShare(int uid, boolean mainStream) {
        if (!ShadowSccEngineBridge.sSharers.containsKey(uid)) {
            return 6;
        }
        sSubscribed.put(uid, mainStream);
        return 0;
    }

    @Implementation
    protected int unsubscribeScreenShare(int uid) {
        sSubscribed.remove(uid);
        return 0;
    }

    @Implementation
    protected int addOrUpdateCanvas(long render, int uid, int renderMode, String extra) {
        if (!sRenders.containsKey(render)) {
            return 3;
        }
        sRenders.put(render, uid);
        return 0;
    }

    @Implementation
    protected int removeCanvas(long render) {
        if (sRenders.containsKey(render)) {
            sRenders.put(render, 0);
        }
        return 0;
    }

    /** Whether the screen of uid is subscribed to. */
    public static boolean isSubscribed(int uid) {
        return sSubscribed.containsKey(uid);
    }

    /** How many renders draw the screen of uid. */
    public static int canvasCount(int uid) {
        int n = 0;
        for (int u : sRenders.values()) {
            if (u == uid) {
                n++;
            }
        }
        return n;
    }

    static void postStart(int uid, String name) {
        final long start = System.currentTimeMillis();
        post(h -> h.onScreenShareStart(uid, name, start));
    }

    static void postStop(int uid) {
        post(h -> h.onScreenShareStop(uid));
    }

    private static void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ShadowSccScreenShareBridge b : sBridges) {
                ISccScreenShareEvHandlerJNI handler = b.mHandler;
                if (handler != null) {
                    event.send(handler);
                }
            }
        });
    }

    interface Event {
        void send(ISccScreenShareEvHandlerJNI handler);
    }

    @Resetter
    public static void reset() {
        sSubscribed.clear();
        sRenders.clear();
    }
}
