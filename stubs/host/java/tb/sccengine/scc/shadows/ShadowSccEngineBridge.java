package tb.sccengine.scc.shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import tb.sccengine.scc.bridge.SccEngineBridge;
import tb.sccengine.scc.core.ISccEngineEvHandlerJNI;
import tb.sccengine.scc.core.config.SccEngineConfigJNI;
import tb.sccengine.scc.dataformat.SccVideoFormat;

/**
 * Stand-in for the native communication engine (sccengine-lib and the libraries it loads) behind
 * SccEngineBridge, together with the room server it talks to. It keeps the engine's state (created,
 * joined, what is published, subscribed, previewed, the renders and the canvases bound to them)
 * and answers each call with the return value and the callbacks the real engine would send, posted
 * to the main looper. The room server's part is the static methods: another user joins with audio
 * and video ({@link #userJoin}), leaves, shares a screen ({@link #shareStart}), the connection drops
 * ({@link #disconnect}); {@link #member} tells what the room knows of a user.
 */
@Implements(SccEngineBridge.class)
public class ShadowSccEngineBridge {
    private static final String TAG = "SccEngineStandIn";
    public static final String VERSION = "scc-standin-1.0";

    /** A user of the room as the server knows it. */
    public static final class Member {
        public String name;
        public String extendedData = "";
        public boolean audio;
        public final Set<String> videos = new HashSet<>();
        /** Messages this user was sent. */
        public final java.util.List<byte[]> messages = new java.util.ArrayList<>();

        Member(String name) {
            this.name = name;
        }
    }

    /** The room: users by uid (the own user while joined), and the screens being shared. */
    private static final Map<Integer, Member> sMembers = new LinkedHashMap<>();
    static final Map<Integer, String> sSharers = new LinkedHashMap<>();
    /** The engine that create made, until destroy. */
    static ShadowSccEngineBridge sCurrent;

    private static long sNextRender = 0x1000;

    boolean created;
    /** What create was given. */
    public SccEngineConfigJNI config;
    private ISccEngineEvHandlerJNI mHandler;
    private final Map<Integer, Object> mOptions = new HashMap<>();
    private int mLogLevel;
    boolean joined;
    private String mRoomId;
    int selfUid;
    private String mUserName;
    private boolean mAudio;
    private final Set<String> mVideos = new HashSet<>();
    private final Set<String> mPreviews = new HashSet<>();
    private final Set<Integer> mAudioSubscribed = new HashSet<>();
    private final Set<String> mVideoSubscribed = new HashSet<>();
    /** Render handle to its view, and to what is drawn in it ("preview:dev" or "uid:stream"). */
    private final Map<Long, SurfaceView> mRenders = new HashMap<>();

    /**
     * Robolectric runs this empty method in place of SccEngineBridge's own static initializer, so
     * none of the code in that initializer runs while this shadow is active.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void TBLOG(int logType, String strMsg) {
        Log.println(logType == 0 ? Log.ERROR : Log.DEBUG, TAG, strMsg);
    }

    @Implementation
    protected static void TBLOGSVR(int logType, String strMsg) {
        Log.println(logType == 0 ? Log.ERROR : Log.DEBUG, TAG, "[svr] " + strMsg);
    }

    @Implementation
    protected String getVersion() {
        return VERSION;
    }

    @Implementation
    protected void setEngineHandler(ISccEngineEvHandlerJNI handler) {
        mHandler = handler;
    }

    @Implementation
    protected int create(Context context, String appKey) {
        SccEngineConfigJNI config = new SccEngineConfigJNI();
        config.appKey = appKey;
        return create(context, config);
    }

    @Implementation
    protected int create(Context context, SccEngineConfigJNI config) {
        if (created) {
            return 8;
        }
        created = true;
        this.config = config;
        sCurrent = this;
        return 0;
    }

    @Implementation
    protected int destroy() {
        if (!created) {
            return 6;
        }
        if (joined) {
            leaveRoom();
        }
        created = false;
        config = null;
        mHandler = null;
        mOptions.clear();
        mAudio = false;
        mVideos.clear();
        mPreviews.clear();
        mRenders.clear();
        ShadowSccVideoDeviceMgrBridge.sStreamDevices.clear();
        if (sCurrent == this) {
            sCurrent = null;
        }
        return 0;
    }

    // ---- room ----

    @Implementation
    protected int joinRoom(String token, String roomId, int uid, String userName, String extraInfo) {
        if (!created || joined) {
            return 6;
        }
        if (roomId == null || roomId.isEmpty() || uid == 0) {
            return 3;
        }
        mRoomId = roomId;
        selfUid = uid;
        mUserName = userName;
        enterRoom();
        return 0;
    }

    @Implementation
    protected int rejoinRoom() {
        if (!created || joined || mRoomId == null) {
            return 6;
        }
        enterRoom();
        return 0;
    }

    private void enterRoom() {
        final long start = SystemClock.uptimeMillis();
        joined = true;
        Member self = new Member(mUserName);
        self.audio = mAudio;
        self.videos.addAll(mVideos);
        sMembers.put(selfUid, self);
        final int uid = selfUid;
        post(h -> h.onJoinRoom(SystemClock.uptimeMillis() - start, uid, 0));
        post(h -> h.onRoomReady());
        for (Map.Entry<Integer, Member> e : sMembers.entrySet()) {
            if (e.getKey() != selfUid) {
                announce(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<Integer, String> e : sSharers.entrySet()) {
            ShadowSccScreenShareBridge.postStart(e.getKey(), e.getValue());
        }
    }

    @Implementation
    protected int leaveRoom() {
        if (!joined) {
            return 6;
        }
        dropRoom();
        post(h -> h.onLeaveRoom(0));
        return 0;
    }

    private void dropRoom() {
        joined = false;
        sMembers.remove(selfUid);
        mAudioSubscribed.clear();
        mVideoSubscribed.clear();
        ShadowSccScreenShareBridge.sSubscribed.clear();
    }

    @Implementation
    protected int modifyDisplayName(String name) {
        if (!joined) {
            return 6;
        }
        mUserName = name;
        sMembers.get(selfUid).name = name;
        return 0;
    }

    @Implementation
    protected int sendExtendedUserData(String message) {
        if (!joined) {
            return 6;
        }
        sMembers.get(selfUid).extendedData = message;
        return 0;
    }

    @Implementation
    protected int sendMessage(int uid, byte[] data, int length) {
        Member to = sMembers.get(uid);
        if (!joined || to == null) {
            return 6;
        }
        if (data == null || length < 0 || length > data.length) {
            return 3;
        }
        to.messages.add(java.util.Arrays.copyOf(data, length));
        return 0;
    }

    // ---- local audio and video ----

    @Implementation
    protected int startAudio() {
        mAudio = true;
        publish();
        return 0;
    }

    @Implementation
    protected int stopAudio() {
        mAudio = false;
        publish();
        return 0;
    }

    @Implementation
    protected int startVideo(String streamId, int profile) {
        if (streamId == null || streamId.isEmpty()) {
            return 3;
        }
        mVideos.add(streamId);
        publish();
        return 0;
    }

    @Implementation
    protected int stopVideo(String streamId) {
        mVideos.remove(streamId);
        publish();
        return 0;
    }

    private void publish() {
        Member self = joined ? sMembers.get(selfUid) : null;
        if (self != null) {
            self.audio = mAudio;
            self.videos.clear();
            self.videos.addAll(mVideos);
        }
    }

    @Implementation
    protected int startPreview(String deviceId, int profile) {
        if (ShadowSccVideoDeviceMgrBridge.cameraIndex(deviceId) < 0) {
            return 3;
        }
        if (mPreviews.add(deviceId)) {
            final long start = SystemClock.uptimeMillis();
            post(h -> h.onVideoDeviceStateChange(deviceId, 1, 0));
            post(h -> h.onFirstVideoFrame(deviceId, 640, 480, (int) (SystemClock.uptimeMillis() - start)));
            post(h -> h.onVideoSizeChanged(deviceId, 640, 480, 0));
        }
        return 0;
    }

    @Implementation
    protected int stopPreview(String deviceId) {
        if (mPreviews.remove(deviceId)) {
            post(h -> h.onVideoDeviceStateChange(deviceId, 0, 0));
        }
        return 0;
    }

    @Implementation
    protected int videodevicesCount() {
        return ShadowSccVideoDeviceMgrBridge.CAMERAS.length;
    }

    /** Moves the default stream to the next camera. */
    @Implementation
    protected boolean switchVideoDevice() {
        String[][] cameras = ShadowSccVideoDeviceMgrBridge.CAMERAS;
        if (cameras.length < 2) {
            return false;
        }
        int i = ShadowSccVideoDeviceMgrBridge.cameraIndex(ShadowSccVideoDeviceMgrBridge.deviceOf("video-default"));
        ShadowSccVideoDeviceMgrBridge.sStreamDevices.put("video-default", cameras[(i + 1) % cameras.length][1]);
        return true;
    }

    /**
     * A snapshot of a user whose picture this engine has: the own preview, a subscribed video or
     * a subscribed screen share.
     */
    @Implementation
    protected int snapshot(int uid, String path) {
        boolean hasPicture = (uid == 0 || uid == selfUid) ? !mPreviews.isEmpty()
                : isVideoSubscribed(uid) || ShadowSccScreenShareBridge.isSubscribed(uid);
        if (!hasPicture) {
            return 6;
        }
        post(h -> h.onSnapshot(0, path, null, 0, new SccVideoFormat()));
        return 0;
    }

    // ---- remote users ----

    @Implementation
    protected int subscribeVideo(int uid, int quality, String streamId) {
        Member m = joined ? sMembers.get(uid) : null;
        if (m == null || !m.videos.contains(streamId)) {
            return 6;
        }
        if (mVideoSubscribed.add(uid + ":" + streamId)) {
            final long start = SystemClock.uptimeMillis();
            post(h -> h.onUserFirstVideoFrame(uid, streamId, 640, 360, (int) (SystemClock.uptimeMillis() - start)));
            post(h -> h.onUserVideoSizeChanged(uid, streamId, 640, 360, 0));
        }
        return 0;
    }

    @Implementation
    protected int unsubscribeVideo(int uid, String streamId) {
        mVideoSubscribed.remove(uid + ":" + streamId);
        return 0;
    }

    @Implementation
    protected int subscribeAudio(int uid) {
        Member m = joined ? sMembers.get(uid) : null;
        if (m == null || !m.audio) {
            return 6;
        }
        mAudioSubscribed.add(uid);
        return 0;
    }

    @Implementation
    protected int unsubscribeAudio(int uid) {
        mAudioSubscribed.remove(uid);
        return 0;
    }

    // ---- renders and canvases ----

    @Implementation
    protected long createRender(SurfaceView view) {
        long render = ++sNextRender;
        mRenders.put(render, view);
        return render;
    }

    @Implementation
    protected int destroyRender(long render) {
        mRenders.remove(render);
        return 0;
    }

    @Implementation
    protected int addOrUpdateVideoCanvas(long render, int uid, int renderMode, String backgroundColor, String streamId) {
        if (!mRenders.containsKey(render)) {
            return 3;
        }
        return 0;
    }

    @Implementation
    protected int removeVideoCanvas(long render) {
        return 0;
    }

    @Implementation
    protected int addOrUpdatePreviewCanvas(String deviceId, long render, int renderMode, String backgroundColor) {
        if (!mRenders.containsKey(render) || ShadowSccVideoDeviceMgrBridge.cameraIndex(deviceId) < 0) {
            return 3;
        }
        return 0;
    }

    @Implementation
    protected int removePreviewCanvas(long render) {
        return 0;
    }

    // ---- settings ----

    @Implementation
    protected int setOption(int key, Object value) {
        mOptions.put(key, value);
        return 0;
    }

    @Implementation
    protected int setLogLevel(int level) {
        mLogLevel = level;
        return 0;
    }

    // ---- what the tests and the example read ----

    public boolean isAudioSubscribed(int uid) {
        return mAudioSubscribed.contains(uid);
    }

    public boolean isVideoSubscribed(int uid) {
        for (String s : mVideoSubscribed) {
            if (s.startsWith(uid + ":")) {
                return true;
            }
        }
        return false;
    }

    public boolean isPreviewing(String deviceId) {
        return mPreviews.contains(deviceId);
    }

    public int renderCount() {
        return mRenders.size();
    }

    public Object option(int key) {
        return mOptions.get(key);
    }

    public int logLevel() {
        return mLogLevel;
    }

    /** The created engine, or null. */
    public static ShadowSccEngineBridge current() {
        return sCurrent;
    }

    // ---- the room server ----

    /** Another user joins the room with audio and the default video stream. */
    public static void userJoin(int uid, String name) {
        Member m = new Member(name);
        m.audio = true;
        m.videos.add("video-default");
        sMembers.put(uid, m);
        if (sCurrent != null && sCurrent.joined) {
            sCurrent.announce(uid, m);
        }
    }

    /** Another user shares a screen. */
    public static void shareStart(int uid, String name) {
        sSharers.put(uid, name);
        if (sCurrent != null && sCurrent.joined) {
            ShadowSccScreenShareBridge.postStart(uid, name);
        }
    }

    public static void shareStop(int uid) {
        if (sSharers.remove(uid) != null) {
            ShadowSccScreenShareBridge.sSubscribed.remove(uid);
            if (sCurrent != null && sCurrent.joined) {
                ShadowSccScreenShareBridge.postStop(uid);
            }
        }
    }

    /** The connection to the server drops: the engine is out of the room. */
    public static void disconnect(int reason) {
        ShadowSccEngineBridge e = sCurrent;
        if (e != null && e.joined) {
            e.dropRoom();
            e.post(h -> h.onDisconnect(reason));
        }
    }

    /** What the room knows of a user, or null when the user is not in it. */
    public static Member member(int uid) {
        return sMembers.get(uid);
    }

    @Resetter
    public static void reset() {
        sMembers.clear();
        sSharers.clear();
    }

    private void announce(int uid, Member m) {
        post(h -> h.onUserJoin(uid, m.name, m.extendedData));
        if (m.audio) {
            post(h -> h.onUserAudioStart(uid));
        }
        for (String stream : m.videos) {
            post(h -> h.onUserVideoStart(uid, stream));
        }
    }

    interface Event {
        void send(ISccEngineEvHandlerJNI handler);
    }

    /** Posts an event to the main looper; it goes to the handler set when it runs. */
    void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ISccEngineEvHandlerJNI handler = mHandler;
            if (handler != null) {
                event.send(handler);
            }
        });
    }
}
