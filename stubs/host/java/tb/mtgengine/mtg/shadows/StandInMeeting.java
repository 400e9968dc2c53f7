/*
 * Simulates a meeting by keeping all of its state in static fields and answering each call with a
 * return code, while the matching callbacks are queued on the Android main looper. Every queued
 * callback records the generation counter when it is queued, so a later reset() throws away
 * callbacks that have not run yet. A successful join first replays the participants already
 * present, then the control state and the devices they have open, then sends onMeetingReady. After
 * that it starts a statistics ticker that fires once a second until we are no longer joined or a
 * newer join restarts it. sendJoin reads selfUid, joinResult and userType when join or rejoin is
 * called, so a caller must change them before that call.
 */
package tb.mtgengine.mtg.shadows;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import tb.mtgengine.mtg.core.IMtgEngineEvHandlerJNI;
import tb.mtgengine.mtg.core.IMtgEngineMediaStatsObserverJNI;
import tb.mtgengine.mtg.core.live.IMtgLiveEvHandlerJNI;
import tb.mtgengine.mtg.core.mtgctrl.IMtgControlEvHandlerJNI;
import tb.mtgengine.mtg.core.screenshare.IMtgScreenShareEvHandlerJNI;
import tb.mtgengine.mtg.core.svrrecord.IMtgSvrRecordEvHandlerJNI;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineSystemStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendStats;
import tb.mtgengine.mtg.sync.MtgSyncLayout;

import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorDisconnectServer;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorInvalidCanvas;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorInvalidDeviceSourceID;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorInvalidUserID;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorKickOutByHost;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorNoPermission;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorNotJoinedRoom;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorRepeatedlyJoinRoom;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorServerBusy;
import static tb.mtgengine.mtg.macros.MtgErrorType.kErrorServerConnectFailed;

/**
 * Stand-in for the meeting engine's native side and the meeting server behind it (the native
 * libraries cannot run on the JVM). The bridge shadows in this package hand every native call
 * here. It keeps the meeting's state (participants with their names, roles, device status,
 * permissions, requests and hands up) and answers each call with its return value and the
 * callbacks that the real engine sends, posted to the main looper in call order; a posted callback
 * reads the handler when it runs. The public static methods that are not bridge calls are the
 * server's part: another participant joins, leaves, opens devices, requests, shares a screen, the
 * connection drops, the host removes us. Device status: 0 none, 1 closed, 3 open. Permission
 * bits: 1 audio, 2 video.
 */
public final class StandInMeeting {
    /** Settings a test or run may change before joining; destroy() puts them back. */
    public static int selfUid;
    public static String hostPwd;
    public static int joinResult;
    public static int countDown;
    /** Our user type as the server gives it (3: the live user). */
    public static byte userType;
    public static final Map<String, Object> params = new HashMap<>();
    /** How many of the next canvases the engine refuses (600). */
    public static int canvasRefusals;
    /** The users whose shared screen we are subscribed to. */
    public static final Set<Integer> shareSubscriptions = new HashSet<>();
    /** The one local camera source; the camera switch keeps it. */
    public static final String CAMERA = "cam0";

    static IMtgEngineEvHandlerJNI sEngine;
    static IMtgEngineMediaStatsObserverJNI sStats;
    static IMtgControlEvHandlerJNI sControl;
    static IMtgScreenShareEvHandlerJNI sShare;
    static IMtgLiveEvHandlerJNI sLive;
    static IMtgSvrRecordEvHandlerJNI sRecord;

    /** One participant as the server knows it. */
    static final class User {
        final int uid;
        String displayName;
        String userName;
        int audio = 1;
        final Map<String, Integer> videos = new LinkedHashMap<>();
        int permission;
        int request;
        final Map<String, Integer> videoPermission = new HashMap<>();
        final Map<String, Integer> videoRequest = new HashMap<>();
        boolean handsUp;

        User(int uid, String displayName, String userName) {
            this.uid = uid;
            this.displayName = displayName;
            this.userName = userName;
            videos.put(CAMERA, 1);
        }
    }

    static final Map<Integer, User> sUsers = new LinkedHashMap<>();
    static boolean sJoined;
    /** The last join's display name and user name; kept until the meeting is left, for rejoin. */
    static String[] sSession;
    static int sHost, sPresenter, sGlobalPermission, sGlobalPresenterPermission, sGlobalControl;
    static boolean sSynchr, sFollow, sFront, sPreview, sLiveOn, sRecording, sRecordPaused;
    static MtgSyncLayout sSyncLayout;
    static long sOpenTs;
    static final Set<String> sVideoSubscriptions = new HashSet<>();
    static final Set<Integer> sAudioSubscriptions = new HashSet<>();
    static final Set<Integer> sSharing = new HashSet<>();
    static final Set<Long> sRenders = new HashSet<>();
    static long sNextRender;
    static int sNextMeeting;
    static int sGeneration, sTicker, sTicks;

    static {
        reset();
    }

    /** Engine destroyed: the meeting, the handlers and the settings go back to the start. */
    public static void reset() {
        sGeneration++;
        selfUid = 10001;
        hostPwd = "123456";
        joinResult = 0;
        countDown = -1;
        userType = 0;
        params.clear();
        canvasRefusals = 0;
        shareSubscriptions.clear();
        sEngine = null;
        sStats = null;
        sControl = null;
        sShare = null;
        sLive = null;
        sRecord = null;
        sUsers.clear();
        sJoined = false;
        sSession = null;
        sHost = sPresenter = sGlobalPermission = sGlobalPresenterPermission = sGlobalControl = 0;
        sSynchr = sFollow = sPreview = sLiveOn = sRecording = sRecordPaused = false;
        sFront = true;
        sSyncLayout = null;
        sOpenTs = 0;
        sVideoSubscriptions.clear();
        sAudioSubscriptions.clear();
        sSharing.clear();
        sRenders.clear();
    }

    interface Call<T> {
        void to(T handler);
    }

    /** Posts to the main looper; dropped if the engine is destroyed before it runs. */
    static void post(Runnable r, long delayMs) {
        final int generation = sGeneration;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (generation == sGeneration) {
                r.run();
            }
        }, delayMs);
    }

    /** The handler is read when the callback runs; a cleared handler drops it. */
    static <T> void post(Supplier<T> handler, Call<T> c) {
        post(handler, c, 0);
    }

    static <T> void post(Supplier<T> handler, Call<T> c, long delayMs) {
        post(() -> {
            T h = handler.get();
            if (h != null) {
                c.to(h);
            }
        }, delayMs);
    }

    static void engine(Call<IMtgEngineEvHandlerJNI> c) {
        post(() -> sEngine, c);
    }

    /** Control events only reach a joined member. */
    static void control(Call<IMtgControlEvHandlerJNI> c) {
        if (sJoined) {
            post(() -> sControl, c);
        }
    }

    static void share(Call<IMtgScreenShareEvHandlerJNI> c) {
        post(() -> sShare, c);
    }

    static void live(Call<IMtgLiveEvHandlerJNI> c) {
        post(() -> sLive, c);
    }

    static void record(Call<IMtgSvrRecordEvHandlerJNI> c) {
        post(() -> sRecord, c);
    }

    static void observer(Call<IMtgEngineMediaStatsObserverJNI> c) {
        post(() -> sStats, c);
    }

    static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    /** What a call on a participant answers before acting: 203 out of the meeting, 201 for an unknown uid, else 0. */
    static int check(int uid) {
        return !sJoined ? kErrorNotJoinedRoom : sUsers.containsKey(uid) ? 0 : kErrorInvalidUserID;
    }

    static User self() {
        return sUsers.get(selfUid);
    }

    // ---------------------------------------------------------------- meeting

    static int join(String displayName, String userName) {
        if (sJoined) {
            return kErrorRepeatedlyJoinRoom;
        }
        sSession = new String[]{displayName, userName};
        sendJoin();
        return 0;
    }

    static int rejoin() {
        if (sJoined) {
            return kErrorRepeatedlyJoinRoom;
        }
        if (sSession == null) {
            return kErrorNotJoinedRoom;
        }
        sendJoin();
        return 0;
    }

    private static void sendJoin() {
        final String displayName = sSession[0];
        final String userName = sSession[1];
        final int result = joinResult;
        final int uid = selfUid;
        final byte type = userType;
        // busy (205, 206): the server answers after a second and keeps the meeting, so a rejoin may follow
        final boolean busy = result == kErrorServerConnectFailed || result == kErrorServerBusy;
        post(() -> sEngine, h -> h.onJoinMeeting(uid, (byte) 3, displayName, userName, type, result), busy ? 1000 : 0);
        if (result != 0) {
            if (!busy) {
                sSession = null;
            }
            return;
        }
        sJoined = true;
        if (sOpenTs == 0) {
            sOpenTs = nowSec();
        }
        if (sHost == 0) {
            sHost = uid;
        }
        User self = self();
        if (self == null) {
            self = new User(uid, displayName, userName);
            self.permission = sHost == uid ? 3 : sGlobalPermission;
            if ((self.permission & 2) != 0) {
                self.videoPermission.put(CAMERA, 2);
            }
            sUsers.put(uid, self);
        }
        // a (re)joined member starts with its devices closed
        self.audio = 1;
        self.videos.put(CAMERA, 1);
        engine(h -> h.onLocalAudioStatus(1));
        engine(h -> h.onLocalVideoStatus(CAMERA, 1));
        for (User u : sUsers.values()) {
            if (u.uid != uid) {
                announceUser(u);
            }
        }
        final int host = sHost, presenter = sPresenter, global = sGlobalPermission;
        if (host != 0) {
            control(h -> h.onModifyHost(0, host));
        }
        if (presenter != 0) {
            control(h -> h.onModifyPresenter(0, presenter));
        }
        if (global != 0) {
            control(h -> h.onModifyGlobalPermission(0, global));
        }
        for (User u : sUsers.values()) {
            announceControl(u);
        }
        if (sSynchr) {
            control(h -> h.onModifyMeetingSynchr(true));
        }
        if (sFollow) {
            control(h -> h.onModifyFollowPresenter(true));
        }
        for (User u : sUsers.values()) {
            if (u.uid != uid) {
                announceOpen(u);
            }
        }
        engine(h -> h.onMeetingReady());
        startTicker();
    }

    /** A participant appears with its devices present but closed. */
    private static void announceUser(final User u) {
        engine(h -> {
            h.onUserJoin(u.uid, (byte) 3, u.displayName, u.userName, (byte) 0);
            h.onRemoteAudioStatus(u.uid, u.audio == 0 ? 0 : 1);
        });
        for (final Map.Entry<String, Integer> v : u.videos.entrySet()) {
            final int status = v.getValue() == 0 ? 0 : 1;
            engine(h -> h.onRemoteVideoStatus(u.uid, v.getKey(), status));
        }
    }

    private static void announceControl(final User u) {
        final int permission = u.permission, request = u.request;
        if (permission != 0) {
            control(h -> h.onModifyPermission(u.uid, 0, permission));
        }
        for (Map.Entry<String, Integer> v : u.videoPermission.entrySet()) {
            final String sid = v.getKey();
            final int bits = v.getValue();
            if (bits != 0) {
                control(h -> h.onModifyVideoPermission(u.uid, sid, 0, bits));
            }
        }
        if (request != 0) {
            control(h -> h.onModifyReqPermission(u.uid, 0, request));
        }
        for (Map.Entry<String, Integer> v : u.videoRequest.entrySet()) {
            final String sid = v.getKey();
            final int bits = v.getValue();
            if (bits != 0) {
                control(h -> h.onModifyReqVideoPermission(u.uid, sid, 0, bits));
            }
        }
        if (u.handsUp) {
            final long ts = nowSec();
            control(h -> h.onHandsUpStatus(u.uid, true, ts));
        }
    }

    /** The devices a participant has open. */
    private static void announceOpen(final User u) {
        for (final Map.Entry<String, Integer> v : u.videos.entrySet()) {
            if (v.getValue() == 3) {
                engine(h -> h.onRemoteVideoStatus(u.uid, v.getKey(), 3));
            }
        }
        if (u.audio == 3) {
            engine(h -> h.onRemoteAudioStatus(u.uid, 3));
        }
    }

    /** We leave; the others stay. */
    static int leave() {
        if (sSession == null) {
            return kErrorNotJoinedRoom;
        }
        dropSelf();
        engine(h -> h.onLeaveMeeting(0));
        return 0;
    }

    private static void dropSelf() {
        sJoined = false;
        sSession = null;
        sUsers.remove(selfUid);
        if (sHost == selfUid) {
            sHost = 0;
        }
        if (sPresenter == selfUid) {
            sPresenter = 0;
        }
        sVideoSubscriptions.clear();
        sAudioSubscriptions.clear();
    }

    /** The host ends the meeting for all. */
    static int close() {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        if (sHost != selfUid) {
            return kErrorNoPermission;
        }
        dropSelf();
        sUsers.clear();
        sSharing.clear();
        sOpenTs = 0;
        engine(h -> h.onCloseMeeting(0));
        return 0;
    }

    /** Server: the connection drops with a code (300 lost, may rejoin; 301 same uid elsewhere; 302 closed). */
    public static void disconnect(final int code) {
        if (!sJoined) {
            return;
        }
        sJoined = false;
        sVideoSubscriptions.clear();
        sAudioSubscriptions.clear();
        if (code != kErrorDisconnectServer) {
            dropSelf();
        }
        engine(h -> h.onDisconnect(code));
    }

    /** Server: another participant joins, with its microphone and camera open or closed. */
    public static void addPeer(int uid, String name, boolean audio, boolean camera) {
        User u = new User(uid, name, name);
        u.audio = audio ? 3 : 1;
        u.videos.put(CAMERA, camera ? 3 : 1);
        u.permission = (audio ? 1 : 0) | (camera ? 2 : 0);
        if (camera) {
            u.videoPermission.put(CAMERA, 2);
        }
        sUsers.put(uid, u);
        if (sJoined) {
            announceUser(u);
            announceControl(u);
            announceOpen(u);
        }
    }

    /** Server: another participant leaves. */
    public static void removePeer(int uid) {
        if (uid != selfUid && sUsers.containsKey(uid)) {
            dropPeer(uid, 0);
        }
    }

    private static void dropPeer(final int uid, final int reason) {
        sUsers.remove(uid);
        if (sSharing.contains(uid)) {
            shareStop(uid);
        }
        if (sHost == uid) {
            sHost = 0;
        }
        if (sPresenter == uid) {
            sPresenter = 0;
        }
        sAudioSubscriptions.remove(uid);
        for (String sid : new ArrayList<>(sVideoSubscriptions)) {
            if (sid.startsWith(uid + "/")) {
                sVideoSubscriptions.remove(sid);
            }
        }
        if (sJoined) {
            engine(h -> h.onUserLeave(uid, reason));
        }
    }

    /** Server: a participant's microphone status changes (0 none, 1 closed, 3 open). */
    public static int peerAudio(final int uid, final int status) {
        User u = sUsers.get(uid);
        if (u == null || uid == selfUid) {
            return kErrorInvalidUserID;
        }
        u.audio = status;
        if (sJoined) {
            engine(h -> h.onRemoteAudioStatus(uid, status));
        }
        return 0;
    }

    /** Server: a participant's video source appears or changes status. */
    public static int peerVideo(final int uid, final String sid, final int status) {
        User u = sUsers.get(uid);
        if (u == null || uid == selfUid) {
            return kErrorInvalidUserID;
        }
        u.videos.put(sid, status);
        if (sJoined) {
            engine(h -> h.onRemoteVideoStatus(uid, sid, status));
        }
        return 0;
    }

    /** Server: the host opens or closes our camera. */
    public static void hostSwitchesMyVideo(final String sid, final boolean open) {
        final int host = sHost;
        control(h -> {
            if (open) {
                h.onLocalVideoToOpenByHost(host, sid);
            } else {
                h.onLocalVideoToCloseByHost(host, sid);
            }
        });
    }

    /** Server: the presenter's synchronised layout arrives. */
    public static void syncLayout(final MtgSyncLayout layout) {
        sSyncLayout = layout;
        control(h -> h.onModifyMeetingSyncLayout(layout));
    }

    static int createMeeting() {
        final long id = 100000 + (++sNextMeeting);
        engine(h -> h.onCreateMeeting(id, 0));
        return 0;
    }

    // ---------------------------------------------------------------- local devices

    static int openAudio() {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        User self = self();
        if (self.audio != 3) {
            self.audio = 3;
            engine(h -> {
                h.onLocalOpenAudioResult(0);
                h.onLocalAudioStatus(3);
            });
        }
        return 0;
    }

    static int closeAudio() {
        User self = self();
        if (sJoined && self.audio == 3) {
            self.audio = 1;
            engine(h -> h.onLocalAudioStatus(1));
        }
        return 0;
    }

    static int openVideo(final String sid) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        User self = self();
        Integer status = self.videos.get(sid);
        if (status == null) {
            return kErrorInvalidDeviceSourceID;
        }
        if (status != 3) {
            self.videos.put(sid, 3);
            engine(h -> {
                h.onLocalOpenVideoResult(sid, 0);
                h.onLocalVideoStatus(sid, 3);
            });
        }
        return 0;
    }

    static int closeVideo(final String sid) {
        User self = self();
        if (sJoined && self.videos.containsKey(sid) && self.videos.get(sid) == 3) {
            self.videos.put(sid, 1);
            engine(h -> h.onLocalVideoStatus(sid, 1));
        }
        return 0;
    }

    static boolean switchCamera() {
        sFront = !sFront;
        return sFront;
    }

    // ---------------------------------------------------------------- remote media

    static int subscribeVideo(final int uid, final String sid) {
        int answer = check(uid);
        if (answer != 0) {
            return answer;
        }
        User u = sUsers.get(uid);
        if (!u.videos.containsKey(sid)) {
            return kErrorInvalidDeviceSourceID;
        }
        if (sVideoSubscriptions.add(uid + "/" + sid)) {
            engine(h -> {
                h.onRemoteOpenVideoResult(uid, sid, 0);
                h.onUserFirstVideoFrame(uid, sid, 640, 480, 0);
            });
        }
        return 0;
    }

    static int unsubscribeVideo(int uid, String sid) {
        sVideoSubscriptions.remove(uid + "/" + sid);
        return 0;
    }

    static int subscribeAudio(final int uid) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        if (!sUsers.containsKey(uid)) {
            return kErrorInvalidUserID;
        }
        if (sAudioSubscriptions.add(uid)) {
            engine(h -> h.onRemoteOpenAudioResult(uid, 0));
        }
        return 0;
    }

    static int unsubscribeAudio(int uid) {
        sAudioSubscriptions.remove(uid);
        return 0;
    }

    /** The host makes a participant open or close its microphone; the participant follows. */
    static int remoteAudio(int uid, boolean open) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        User u = sUsers.get(uid);
        if (u == null || uid == selfUid) {
            return kErrorInvalidUserID;
        }
        int status = open ? 3 : 1;
        return u.audio == status ? 0 : peerAudio(uid, status);
    }

    static int remoteVideo(int uid, String sid, boolean open) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        User u = sUsers.get(uid);
        if (u == null || uid == selfUid) {
            return kErrorInvalidUserID;
        }
        Integer status = u.videos.get(sid);
        if (status == null) {
            return kErrorInvalidDeviceSourceID;
        }
        int next = open ? 3 : 1;
        return status == next ? 0 : peerVideo(uid, sid, next);
    }

    static long createRender() {
        long h = ++sNextRender;
        sRenders.add(h);
        return h;
    }

    static int canvas(long render) {
        if (canvasRefusals > 0) {
            canvasRefusals--;
            return kErrorInvalidCanvas;
        }
        return sRenders.contains(render) ? 0 : kErrorInvalidCanvas;
    }

    static int destroyRender(long render) {
        sRenders.remove(render);
        return 0;
    }

    // ---------------------------------------------------------------- control

    /** Makes uid the host (a bridge call, or the server when someone else does it). */
    public static int setHost(final int uid) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        if (!sUsers.containsKey(uid)) {
            return kErrorInvalidUserID;
        }
        final int old = sHost;
        if (old != uid) {
            sHost = uid;
            control(h -> h.onModifyHost(old, uid));
        }
        return 0;
    }

    public static int setPresenter(final int uid) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        if (uid != 0 && !sUsers.containsKey(uid)) {
            return kErrorInvalidUserID;
        }
        final int old = sPresenter;
        if (old != uid) {
            sPresenter = uid;
            control(h -> h.onModifyPresenter(old, uid));
        }
        return 0;
    }

    static boolean isHost(int uid) {
        return uid != 0 && sHost == uid;
    }

    static boolean isPresenter(int uid) {
        return uid != 0 && sPresenter == uid;
    }

    /** Sets (add) or clears permission bits for the whole meeting. */
    public static int globalPermission(int bits, boolean add) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        final int old = sGlobalPermission;
        final int now = add ? old | bits : old & ~bits;
        sGlobalPermission = now;
        if (old != now) {
            control(h -> h.onModifyGlobalPermission(old, now));
        }
        return 0;
    }

    static int globalPresenterPermission(int bits, boolean add) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        final int old = sGlobalPresenterPermission;
        final int now = add ? old | bits : old & ~bits;
        sGlobalPresenterPermission = now;
        if (old != now) {
            control(h -> h.onModifyGlobalPresenterPermission(old, now));
        }
        return 0;
    }

    /** Gives (add) or takes a participant's permission bits; giving answers a matching request. */
    public static int permission(final int uid, int bits, boolean add) {
        int answer = check(uid);
        if (answer != 0) {
            return answer;
        }
        User u = sUsers.get(uid);
        final int old = u.permission;
        final int now = add ? old | bits : old & ~bits;
        u.permission = now;
        if (old != now) {
            control(h -> h.onModifyPermission(uid, old, now));
        }
        if (add && (u.request & bits) != 0) {
            request(uid, bits, false);
        }
        // another participant's client opens its microphone when given the right, closes it when it is taken
        if (((old ^ now) & 1) != 0 && u.audio != 0) {
            remoteAudio(uid, add);
        }
        return 0;
    }

    /** Gives (add) or takes the right to show one video source. */
    public static int videoPermission(final int uid, final String sid, boolean add) {
        int answer = check(uid);
        if (answer != 0) {
            return answer;
        }
        User u = sUsers.get(uid);
        if (!u.videos.containsKey(sid)) {
            return kErrorInvalidDeviceSourceID;
        }
        final int old = u.videoPermission.containsKey(sid) ? u.videoPermission.get(sid) : 0;
        final int now = add ? old | 2 : old & ~2;
        u.videoPermission.put(sid, now);
        if (old != now) {
            control(h -> h.onModifyVideoPermission(uid, sid, old, now));
        }
        if (add && u.videoRequest.containsKey(sid) && u.videoRequest.get(sid) != 0) {
            videoRequest(uid, sid, false);
        }
        // and so with its camera
        if (old != now && u.videos.get(sid) != 0) {
            remoteVideo(uid, sid, add);
        }
        return 0;
    }

    /** A participant asks (on) for permission bits, gives the request up, or has it refused. */
    public static int request(final int uid, int bits, boolean on) {
        int answer = check(uid);
        if (answer != 0) {
            return answer;
        }
        User u = sUsers.get(uid);
        final int old = u.request;
        final int now = on ? old | bits : old & ~bits;
        u.request = now;
        if (old != now) {
            control(h -> h.onModifyReqPermission(uid, old, now));
        }
        return 0;
    }

    /** A participant asks (on) to show a video source, gives the request up, or has it refused. */
    public static int videoRequest(final int uid, final String sid, boolean on) {
        int answer = check(uid);
        if (answer != 0) {
            return answer;
        }
        User u = sUsers.get(uid);
        if (!u.videos.containsKey(sid)) {
            return kErrorInvalidDeviceSourceID;
        }
        final int old = u.videoRequest.containsKey(sid) ? u.videoRequest.get(sid) : 0;
        final int now = on ? old | 2 : old & ~2;
        u.videoRequest.put(sid, now);
        if (old != now) {
            control(h -> h.onModifyReqVideoPermission(uid, sid, old, now));
        }
        return 0;
    }

    public static int handsUp(final int uid, final boolean up) {
        int answer = check(uid);
        if (answer != 0) {
            return answer;
        }
        User u = sUsers.get(uid);
        if (u.handsUp != up) {
            u.handsUp = up;
            final long ts = nowSec();
            control(h -> h.onHandsUpStatus(uid, up, ts));
        }
        return 0;
    }

    /** Removes a participant; removing ourselves is the host removing us. */
    public static int kickOut(final int uid) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        if (!sUsers.containsKey(uid)) {
            return kErrorInvalidUserID;
        }
        if (uid == selfUid) {
            dropSelf();
            engine(h -> h.onLeaveMeeting(kErrorKickOutByHost));
            return 0;
        }
        control(h -> h.onKickOut(uid));
        dropPeer(uid, kErrorKickOutByHost);
        return 0;
    }

    static int checkHostPwd(String pwd) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        final int result = hostPwd.equals(pwd) ? 0 : 1;
        control(h -> h.onCheckHostPwdResult(result));
        return 0;
    }

    static int synchr(final boolean on) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        sSynchr = on;
        control(h -> h.onModifyMeetingSynchr(on));
        return 0;
    }

    static int follow(final boolean on) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        sFollow = on;
        control(h -> h.onModifyFollowPresenter(on));
        return 0;
    }

    /** Our layout goes to the others; no echo to us. */
    static int setSyncLayout(MtgSyncLayout layout) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        sSyncLayout = layout;
        return 0;
    }

    static int meetingStatus(final int status) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        final int uid = selfUid;
        control(h -> h.onModifyMeetingStatus(uid, status));
        return 0;
    }

    static int meetingControl(int control, int onOff) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        final int old = sGlobalControl;
        final int now = onOff != 0 ? old | control : old & ~control;
        sGlobalControl = now;
        control(h -> h.onModifyGlobalControl(old, now));
        return 0;
    }

    public static int displayName(final int uid, final String name) {
        int answer = check(uid);
        if (answer != 0) {
            return answer;
        }
        User u = sUsers.get(uid);
        final String old = u.displayName;
        u.displayName = name;
        control(h -> h.onModifyDisplayName(uid, old, name));
        return 0;
    }

    static Object param(String key, Object def) {
        return params.containsKey(key) ? params.get(key) : def;
    }

    // ---------------------------------------------------------------- screen share, live, record

    /** Server: a participant starts sharing its screen. */
    public static void shareStart(final int uid, final String deviceName) {
        if (!sUsers.containsKey(uid) || !sSharing.add(uid)) {
            return;
        }
        final long ts = nowSec();
        if (sJoined) {
            share(h -> h.onScreenShareStart(uid, deviceName, ts));
        }
    }

    /** Server: a participant stops sharing. */
    public static void shareStop(final int uid) {
        if (!sSharing.remove(uid)) {
            return;
        }
        if (sJoined) {
            share(h -> h.onScreenShareStop(uid));
        }
    }

    static int subscribeShare(int uid) {
        if (!sSharing.contains(uid)) {
            return kErrorInvalidCanvas;
        }
        shareSubscriptions.add(uid);
        return 0;
    }

    static int unsubscribeShare(int uid) {
        shareSubscriptions.remove(uid);
        return 0;
    }

    /** Live broadcast on or off (a bridge call, or the server's side). */
    public static int setLive(final boolean on) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        if (sLiveOn != on) {
            sLiveOn = on;
            live(h -> {
                if (on) {
                    h.onLiveConnecting();
                    h.onLiveStart();
                } else {
                    h.onLiveStop();
                }
            });
        }
        return 0;
    }

    static int liveLayoutType(final int type) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        live(h -> h.onLiveLayoutType(type));
        return 0;
    }

    static int liveLayoutInfo(final String info) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        live(h -> h.onLiveLayoutInfo(info));
        return 0;
    }

    /** 0 start, 1 pause, 2 resume, 3 stop; a step that changes nothing sends nothing. */
    static int recordStep(final int step) {
        if (!sJoined) {
            return kErrorNotJoinedRoom;
        }
        boolean changed;
        if (step == 0) {
            changed = !sRecording;
            sRecording = true;
            sRecordPaused = false;
        } else if (step == 1) {
            changed = sRecording && !sRecordPaused;
            sRecordPaused = sRecording;
        } else if (step == 2) {
            changed = sRecording && sRecordPaused;
            sRecordPaused = false;
        } else {
            changed = sRecording;
            sRecording = false;
            sRecordPaused = false;
        }
        if (changed) {
            record(h -> {
                if (step == 0) {
                    h.onSvrRecordStart();
                } else if (step == 1) {
                    h.onSvrRecordPause();
                } else if (step == 2) {
                    h.onSvrRecordResume();
                } else {
                    h.onSvrRecordStop();
                }
            });
        }
        return 0;
    }

    // ---------------------------------------------------------------- stats

    private static void startTicker() {
        final int id = ++sTicker;
        post(new Runnable() {
            @Override
            public void run() {
                if (id == sTicker && sJoined) {
                    stats();
                    post(this, 1000);
                }
            }
        }, 1000);
    }

    /** One round of media statistics, computed from what is open and subscribed. */
    public static void stats() {
        final int n = ++sTicks;
        final List<Call<IMtgEngineMediaStatsObserverJNI>> calls = new ArrayList<>();
        final MtgEngineSystemStats system = new MtgEngineSystemStats();
        Runtime rt = Runtime.getRuntime();
        system.totalPhys = rt.maxMemory();
        system.workingSetSize = rt.totalMemory() - rt.freeMemory();
        system.memoryLoad = (int) (100 * system.workingSetSize / system.totalPhys);
        system.totalCpuUsage = 10;
        system.idleCpuUsage = 90;
        calls.add(o -> o.onSystemStats(system));
        User self = self();
        if (self != null && self.audio == 3) {
            final MtgEngineAudioSendStats a = new MtgEngineAudioSendStats();
            a.uid = selfUid;
            a.packetsSent = 50 * n;
            a.bytesSent = 4000L * n;
            calls.add(o -> o.onAudioSendStats(a));
        }
        if (self != null) {
            for (Map.Entry<String, Integer> v : self.videos.entrySet()) {
                if (v.getValue() == 3) {
                    final MtgEngineVideoSendStats s = new MtgEngineVideoSendStats();
                    s.uid = selfUid;
                    s.sourceID = v.getKey();
                    s.width = 640;
                    s.height = 480;
                    s.framerate = 15;
                    s.packetsSent = 60 * n;
                    s.bytesSent = 60000L * n;
                    calls.add(o -> o.onVideoSendStats(s));
                }
            }
        }
        for (String key : sVideoSubscriptions) {
            final MtgEngineVideoRecvStats r = new MtgEngineVideoRecvStats();
            int slash = key.indexOf('/');
            r.uid = Integer.parseInt(key.substring(0, slash));
            r.sourceID = key.substring(slash + 1);
            r.width = 640;
            r.height = 480;
            r.framerate = 15;
            r.packetsReceived = 60 * n;
            r.bytesReceived = 60000L * n;
            calls.add(o -> o.onVideoRecvStats(r));
        }
        for (int uid : sAudioSubscriptions) {
            final MtgEngineAudioRecvStats r = new MtgEngineAudioRecvStats();
            r.uid = uid;
            r.packetsReceived = 50 * n;
            r.bytesReceived = 4000L * n;
            r.decodingNormal = 50 * n;
            calls.add(o -> o.onAudioRecvStats(r));
        }
        for (Call<IMtgEngineMediaStatsObserverJNI> c : calls) {
            observer(c);
        }
    }
}
