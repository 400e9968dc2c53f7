/*
 * Drives the MtgEngine singleton through its jobs: create and kit lookup by getInterface index,
 * join and leave, local and remote media, host control, screen share, live, recording, audio
 * routing and stats. It also checks the error codes those jobs rely on. create() installs engine
 * and control handlers that append each callback to events as a short string. events() idles the
 * main looper and then drains the list, so assertions see callbacks in posting order.
 * StandInMeeting's static methods inject what other participants do. Because the engine is one
 * shared instance, tearDown clears kit handlers and destroys it after every test.
 */
package tb.mtgengine.mtg;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tb.mtgengine.mtg.core.MtgEngineEvHandlerJNIImpl;
import tb.mtgengine.mtg.core.MtgEngineMediaStatsObserverJNImpl;
import tb.mtgengine.mtg.core.render.MtgVideoContainer;
import tb.mtgengine.mtg.core.render.MtgVideoRenderView;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineSystemStats;
import tb.mtgengine.mtg.shadows.StandInMeeting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting engine's jobs through MtgEngine.shareInstance(), on the stand-in native side.
 */
@RunWith(RobolectricTestRunner.class)
public class MtgEngineTest {
    /**
     * The uid the join callback reports for the local user, as "join 10001" in the join test
     * shows.
     */
    private static final int SELF = 10001;
    private static final int BOB = 20002;

    /**
     * The same instance serves every test, which is why each test must end in destroy().
     */
    private final MtgEngine engine = MtgEngine.shareInstance();
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * Kept from create(). notCreatedAnswersSix keeps using it after destroy to show a stale kit
     * refuses calls.
     */
    private MtgControlKit control;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so openAudio and openVideo succeed. Tests later deny them to get 705.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        destroy();
    }

    /** As the meeting UI does: the kits' handlers are cleared, then the engine is destroyed. */
    private void destroy() {
        // Kits exist only while the engine is created, so index 5 being null means there is
        // nothing to clear. Handlers are cleared before destroy so no callback reaches a handler
        // from an earlier test.
        if (engine.getInterface(5) != null) {
            ((MtgControlKit) engine.getInterface(5)).setMtgControlHandler(null);
            ((MtgScreenShareKit) engine.getInterface(4)).setMtgScreenShareHandler(null);
            ((MtgLiveKit) engine.getInterface(6)).setMtgLiveHandler(null);
        }
        // Called even when nothing was created; the return value (6 in that case) is ignored here.
        engine.destroy();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The events since the last call. */
    private List<String> events() {
        // Idling first delivers callbacks still posted on the main looper. Copying then clearing
        // means the next call returns only newer events.
        idle();
        List<String> seen = new ArrayList<>(events);
        events.clear();
        return seen;
    }

    private void create() {
        assertEquals(0, engine.create(app, "site"));
        control = (MtgControlKit) engine.getInterface(5);
        // Each callback is recorded as its kind followed by its arguments, for example "join 10001
        // Alice 0" or "userLeave 20002 209".
        engine.setEngineHandler(new IMtgEngineEvHandler() {
            public void onJoinMeeting(int uid, byte type, String name, String user, byte role, int result) {
                events.add("join " + uid + " " + name + " " + result);
            }

            public void onMeetingReady() {
                events.add("ready");
            }

            public void onLeaveMeeting(int reason) {
                events.add("leave " + reason);
            }

            public void onCloseMeeting(int result) {
                events.add("close " + result);
            }

            public void onDisconnect(int reason) {
                events.add("disconnect " + reason);
            }

            public void onUserJoin(int uid, byte type, String name, String user, byte role) {
                events.add("userJoin " + uid + " " + name);
            }

            public void onUserLeave(int uid, int reason) {
                events.add("userLeave " + uid + " " + reason);
            }

            public void onLocalAudioStatus(int status) {
                events.add("localAudio " + status);
            }

            public void onLocalVideoStatus(String sid, int status) {
                events.add("localVideo " + sid + " " + status);
            }

            public void onRemoteAudioStatus(int uid, int status) {
                events.add("remoteAudio " + uid + " " + status);
            }

            public void onRemoteVideoStatus(int uid, String sid, int status) {
                events.add("remoteVideo " + uid + " " + sid + " " + status);
            }

            public void onRemoteOpenAudioResult(int uid, int result) {
                events.add("subscribedAudio " + uid + " " + result);
            }

            public void onRemoteOpenVideoResult(int uid, String sid, int result) {
                events.add("subscribedVideo " + uid + " " + sid + " " + result);
            }
        });
        control.setMtgControlHandler(new IMtgControlEvHandler() {
            public void onModifyHost(int old, int now) {
                events.add("host " + old + ">" + now);
            }

            public void onModifyPresenter(int old, int now) {
                events.add("presenter " + old + ">" + now);
            }

            public void onModifyGlobalPermission(int old, int now) {
                events.add("global " + old + ">" + now);
            }

            public void onModifyPermission(int uid, int old, int now) {
                events.add("perm " + uid + " " + old + ">" + now);
            }

            public void onModifyVideoPermission(int uid, String sid, int old, int now) {
                events.add("videoPerm " + uid + " " + sid + " " + old + ">" + now);
            }

            public void onModifyReqPermission(int uid, int old, int now) {
                events.add("req " + uid + " " + old + ">" + now);
            }

            public void onModifyReqVideoPermission(int uid, String sid, int old, int now) {
                events.add("videoReq " + uid + " " + sid + " " + old + ">" + now);
            }

            public void onHandsUpStatus(int uid, boolean up, long ts) {
                events.add("hands " + uid + " " + up);
            }

            public void onCheckHostPwdResult(int result) {
                events.add("pwd " + result);
            }

            public void onModifyMeetingSynchr(boolean on) {
                events.add("synchr " + on);
            }

            public void onModifyFollowPresenter(boolean on) {
                events.add("follow " + on);
            }

            public void onKickOut(int uid) {
                events.add("kick " + uid);
            }
        });
    }

    private void createAndJoin() {
        create();
        // The events() call drains the join burst, so tests start from an empty list with the
        // local user already host.
        assertEquals(0, engine.joinMeeting("token", 1, 0, "Alice", "alice", null));
        events();
    }

    @Test
    public void createGivesKitsAndDestroyEnds() {
        assertEquals(0, engine.create(app, "site"));
        // A second create without destroy is expected to answer 8.
        assertEquals(8, engine.create(app, "site"));
        assertTrue(engine.getInterface(1) instanceof MtgAudioDeviceMgrKit);
        assertTrue(engine.getInterface(3) instanceof MtgSvrRecordKit);
        assertTrue(engine.getInterface(4) instanceof MtgScreenShareKit);
        assertTrue(engine.getInterface(5) instanceof MtgControlKit);
        assertTrue(engine.getInterface(6) instanceof MtgLiveKit);
        // No kit is expected at index 2. Indices 1 and 3 to 6 map to the kit types asserted above.
        assertNull(engine.getInterface(2));
        assertEquals(0, engine.destroy());
        assertNull(engine.getInterface(5));
        // After destroy, both getInterface and a new create behave as on a fresh engine.
        assertEquals(0, engine.create(app, "site"));
    }

    @Test
    public void joinLeaveCloseAndRejoin() {
        create();
        assertEquals(0, engine.joinMeeting("token", 1, 0, "Alice", "alice", null));
        assertTrue("nothing is called back inside the call", events.isEmpty());
        // The join burst, in order: join result, local audio and camera status 1, self made host,
        // permissions, then ready.
        assertEquals(Arrays.asList("join 10001 Alice 0", "localAudio 1", "localVideo cam0 1", "host 0>10001",
                "perm 10001 0>3", "videoPerm 10001 cam0 0>2", "ready"), events());
        // Joining again while already in the meeting answers 202.
        assertEquals(202, engine.joinMeeting("token", 1, 0, "Alice", "alice", null));

        assertEquals(0, engine.leaveMeeting());
        assertEquals(Arrays.asList("leave 0"), events());

        engine.joinMeeting("token", 1, 0, "Alice", "alice", null);
        events();
        // A disconnect reports its reason. rejoinMeeting then replays the join, whose first event
        // is again the join result.
        StandInMeeting.disconnect(300);
        assertEquals(Arrays.asList("disconnect 300"), events());
        assertEquals(0, engine.rejoinMeeting());
        assertEquals("join 10001 Alice 0", events().get(0));

        assertEquals(0, engine.closeMeeting());
        assertEquals(Arrays.asList("close 0"), events());
    }

    @Test
    public void microphoneOpensAndCloses() {
        createAndJoin();
        assertEquals(0, engine.openAudio());
        // Local audio status is 3 while open and 1 when closed.
        assertEquals(Arrays.asList("localAudio 3"), events());
        assertEquals(0, engine.closeAudio());
        assertEquals(Arrays.asList("localAudio 1"), events());

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(705, engine.openAudio());
    }

    @Test
    public void cameraOpensIntoCanvasPreviewsAndSwitches() {
        createAndJoin();
        FrameLayout canvas = new FrameLayout(app);
        // The canvas is registered before the camera opens. Opening then puts one render view into
        // it.
        assertEquals(0, engine.addOrUpdateVideoCanvas(canvas, SELF, 1, "#000000", "cam0"));
        assertEquals(0, engine.openVideo(1, "cam0"));
        assertEquals(Arrays.asList("localVideo cam0 3"), events());
        assertEquals(1, canvas.getChildCount());

        FrameLayout preview = new FrameLayout(app);
        assertEquals(0, engine.addOrUpdatePreviewCanvas(preview, 1));
        assertEquals(0, engine.startPreview(1));
        MtgVideoContainer container = (MtgVideoContainer) preview.getChildAt(0);
        // The preview starts mirrored. After switchVideoDevice it is expected to stop mirroring,
        // even though the call itself returns false.
        assertTrue(container.surfaceView.isMirror());
        assertFalse(engine.switchVideoDevice());
        assertFalse("the back camera is not mirrored", container.surfaceView.isMirror());
        assertEquals(0, engine.removePreviewCanvas(preview));
        assertEquals(0, preview.getChildCount());

        assertEquals(0, engine.closeVideo("cam0"));
        assertEquals(Arrays.asList("localVideo cam0 1"), events());
        assertEquals(0, engine.removeVideoCanvas(canvas));
        assertEquals(0, canvas.getChildCount());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, openVideo is expected to answer 705, as openAudio does for
        // RECORD_AUDIO.
        assertEquals(705, engine.openVideo(1, "cam0"));
    }

    @Test
    public void remoteMediaSubscribesAndHostOpensParticipant() {
        createAndJoin();
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        // A peer added with both flags false reports remote audio and video status 1.
        assertEquals(Arrays.asList("userJoin 20002 Bob", "remoteAudio 20002 1", "remoteVideo 20002 cam0 1"), events());

        FrameLayout canvas = new FrameLayout(app);
        assertEquals(0, engine.addOrUpdateVideoCanvas(canvas, BOB, 1, "#000000", "cam0"));
        assertEquals(0, engine.subscribeVideo(BOB, 1, "cam0"));
        assertEquals(0, engine.subscribeAudio(BOB));
        // Subscription results arrive in call order, each with result 0.
        assertEquals(Arrays.asList("subscribedVideo 20002 cam0 0", "subscribedAudio 20002 0"), events());
        assertEquals(0, engine.unsubscribeVideo(BOB, "cam0"));
        assertEquals(0, engine.removeVideoCanvas(canvas));
        assertEquals(0, engine.unsubscribeAudio(BOB));

        // Opening a participant's microphone and camera is expected to turn their remote status to
        // 3.
        assertEquals(0, engine.openRemoteAudio(BOB));
        assertEquals(0, engine.openRemoteVideo(BOB, "cam0", 1));
        assertEquals(Arrays.asList("remoteAudio 20002 3", "remoteVideo 20002 cam0 3"), events());
    }

    @Test
    public void controlRolesPasswordAndRemoval() {
        createAndJoin();
        StandInMeeting.addPeer(BOB, "Bob", true, true);
        events();
        // True because the join burst made 10001 host.
        assertTrue(control.isSelfHost());

        assertEquals(0, control.setPresenter(BOB));
        // The wrong password yields "pwd 1" and "123456" yields "pwd 0". Both events arrive after
        // the presenter change and before the host change, matching call order.
        control.checkHostPwd("wrong");
        control.checkHostPwd("123456");
        assertEquals(0, control.setHost(BOB));
        assertEquals(Arrays.asList("presenter 0>20002", "pwd 1", "pwd 0", "host 10001>20002"), events());
        assertTrue(control.isPresenter(BOB));
        assertFalse(control.isSelfHost());
        assertEquals(BOB, control.hostUid());

        assertEquals(0, control.kickOut(BOB));
        // Removing a peer reports the kick, then the peer leaving with reason 209. Removing self
        // reports leave with the same 209.
        assertEquals(Arrays.asList("kick 20002", "userLeave 20002 209"), events());
        assertFalse(control.isHost(BOB));

        StandInMeeting.kickOut(SELF);
        assertEquals(Arrays.asList("leave 209"), events());
    }

    @Test
    public void controlPermissionsRequestsAndHands() {
        createAndJoin();
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        events();

        // Trace: global permission goes 0>1. Bob's request goes 0>1 and the refusal 1>0. Bob
        // requests again (0>1), then the grant gives perm 0>1, clears the request (1>0) and raises
        // his audio to 3. Removal gives perm 1>0 and audio back to 1.
        assertEquals(0, control.addGlobalPermission(1, true));
        StandInMeeting.request(BOB, 1, true);
        assertEquals(0, control.refuseReqPermission(BOB, 1));
        StandInMeeting.request(BOB, 1, true);
        assertEquals(0, control.addPermission(BOB, 1));
        assertEquals(0, control.removePermission(BOB, 1));
        assertEquals(Arrays.asList("global 0>1", "req 20002 0>1", "req 20002 1>0", "req 20002 0>1",
                "perm 20002 0>1", "req 20002 1>0", "remoteAudio 20002 3", "perm 20002 1>0", "remoteAudio 20002 1"), events());

        // The same sequence for cam0 uses value 2. The grant clears the request and raises remote
        // video to 3; removal drops it back to 1.
        StandInMeeting.videoRequest(BOB, "cam0", true);
        assertEquals(0, control.addVideoPermission(BOB, "cam0"));
        assertEquals(0, control.removeVideoPermission(BOB, "cam0"));
        assertEquals(Arrays.asList("videoReq 20002 cam0 0>2", "videoPerm 20002 cam0 0>2",
                "videoReq 20002 cam0 2>0", "remoteVideo 20002 cam0 3", "videoPerm 20002 cam0 2>0",
                "remoteVideo 20002 cam0 1"), events());

        // The local user's own requests and hand raises are reported under SELF.
        assertEquals(0, control.reqPermission(2));
        assertEquals(0, control.giveupReqPermission(2));
        assertEquals(0, control.handsUp());
        assertEquals(0, control.handsDown());
        assertEquals(Arrays.asList("req 10001 0>2", "req 10001 2>0", "hands 10001 true", "hands 10001 false"), events());
    }

    @Test
    public void controlMeetingModesAndParameters() {
        createAndJoin();
        assertEquals(0, control.setMeetingSynchr(true));
        assertEquals(0, control.setFollowPresenter(true));
        assertEquals(Arrays.asList("synchr true", "follow true"), events());
        assertTrue(control.getMeetingSynchr());
        assertTrue(control.getFollowPresenter());

        assertEquals(0, control.setMeetingSyncInfo(new tb.mtgengine.mtg.sync.MtgSyncLayout()));
        // Only the other participants hear layout sync, so the sender's list stays empty.
        assertTrue("the sender gets no echo", events().isEmpty());

        long now = System.currentTimeMillis() / 1000;
        // Server timestamps are in seconds and expected within one second of the wall clock.
        assertTrue(Math.abs(control.curServerTimestamp() - now) <= 1);
        assertTrue(control.mtgOpenTimestamp() <= control.curServerTimestamp());
        // params is a static map that findParamString reads. Keys missing from it return the given
        // default, as "clarity" and "reqHost" show.
        StandInMeeting.params.put("meetingTopic", "Weekly");
        assertEquals("Weekly", control.findParamString("meetingTopic", ""));
        assertEquals("1920*1080", control.findParamString("clarity", "1920*1080"));
        assertTrue(control.findParamBool("reqHost", true));
    }

    @Test
    public void screenShareFromAnotherParticipant() {
        createAndJoin();
        MtgScreenShareKit share = (MtgScreenShareKit) engine.getInterface(4);
        share.setMtgScreenShareHandler(new IMtgScreenShareEvHandler() {
            public void onScreenShareStart(int uid, String name, long ts) {
                events.add("shareStart " + uid + " " + name);
            }

            public void onScreenShareStop(int uid) {
                events.add("shareStop " + uid);
            }
        });
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        StandInMeeting.shareStart(BOB, "Bob-PC");
        assertTrue(events().contains("shareStart 20002 Bob-PC"));

        FrameLayout canvas = new FrameLayout(app);
        assertEquals(0, share.addOrUpdateCanvas(canvas, BOB, 1, "#FFFFFFFF"));
        assertEquals(0, share.subscribeScreenShare(BOB, true));
        MtgVideoRenderView view = (MtgVideoRenderView) canvas.getChildAt(0);
        // A Surface over SurfaceTexture(0) and a SurfaceHolder proxy whose getSurface returns it;
        // every other method returns null. surfaceCreated then gets a non-zero render handle.
        final Surface surface = new Surface(new SurfaceTexture(0));
        view.surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> "getSurface".equals(method.getName()) ? surface : null));
        assertNotEquals(0, view.getRender());

        StandInMeeting.shareStop(BOB);
        assertEquals(Arrays.asList("shareStop 20002"), events());
        assertEquals(0, share.unsubscribeScreenShare(BOB));
        assertEquals(0, share.removeCanvas(canvas));
        // Removing the canvas is expected to release the render handle back to 0 and empty the
        // canvas.
        assertEquals(0, view.getRender());
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void liveBroadcastAndServerRecording() {
        createAndJoin();
        MtgLiveKit live = (MtgLiveKit) engine.getInterface(6);
        live.setMtgLiveHandler(new IMtgLiveEvHandler() {
            public void onLiveStart() {
                events.add("liveStart");
            }

            public void onLiveStop() {
                events.add("liveStop");
            }

            public void onLiveLayoutType(int type) {
                events.add("liveLayout " + type);
            }
        });
        assertEquals(0, live.start("rtmp://live"));
        assertEquals(0, live.setLayoutType(2));
        assertEquals(0, live.setLayoutInfo("{}"));
        assertEquals(0, live.stop());
        // setLayoutInfo produces no event; only the start, the layout type 2 and the stop do.
        assertEquals(Arrays.asList("liveStart", "liveLayout 2", "liveStop"), events());

        MtgSvrRecordKit record = (MtgSvrRecordKit) engine.getInterface(3);
        record.setMtgSvrRecordHandler(new IMtgSvrRecordEvHandler() {
            public void onSvrRecordStart() {
                events.add("recStart");
            }

            public void onSvrRecordPause() {
                events.add("recPause");
            }

            public void onSvrRecordResume() {
                events.add("recResume");
            }

            public void onSvrRecordStop() {
                events.add("recStop");
            }
        });
        // Recording starts with null and 0. setLayout produces no event, so the four state changes
        // appear in call order.
        assertEquals(0, record.start(null, 0));
        assertEquals(0, record.setLayout("{\"layout\":[]}"));
        assertEquals(0, record.pause());
        assertEquals(0, record.resume());
        assertEquals(0, record.stop());
        assertEquals(Arrays.asList("recStart", "recPause", "recResume", "recStop"), events());
    }

    @Test
    public void loudspeakerAndPlaybackDevices() {
        // Telephony is turned on before create, which is when the expected playback list {0, 2} is
        // read.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        create();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        MtgAudioDeviceMgrKit devices = (MtgAudioDeviceMgrKit) engine.getInterface(1);
        assertEquals(new java.util.HashSet<>(Arrays.asList(0, 2)), devices.getPlaybackDevicesList());

        // Turning the loudspeaker off turns AudioManager's speakerphone off and is expected to
        // report playback device 2.
        assertEquals(0, engine.setLoudspeakerStatus(false));
        assertFalse(engine.loudspeakerStatus());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(2, devices.getPlaybackDevice());

        assertEquals(0, engine.setLoudspeakerStatus(true));
        assertTrue(engine.loudspeakerStatus());
        assertTrue(audio.isSpeakerphoneOn());
        // With the loudspeaker on, choosing device 2 answers 0 and reads back as 2.
        assertEquals(0, devices.setPlaybackDevice(2));
        assertEquals(2, devices.getPlaybackDevice());
    }

    @Test
    public void mediaStatsReachTheObserver() {
        create();
        engine.setStatsObserver(new IMtgEngineMediaStatsObserver() {
            public void onSystemStats(MtgEngineSystemStats stats) {
                events.add("system");
            }

            public void onAudioSendStats(MtgEngineAudioSendStats stats) {
                events.add("audioSend " + stats.uid + " " + (stats.bytesSent > 0));
            }
        });
        engine.joinMeeting("token", 1, 0, "Alice", "alice", null);
        engine.openAudio();
        events();
        // Advancing the looper clock by one second fires the periodic stats. The list is read
        // directly because idleFor already ran the posted callbacks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("system", "audioSend 10001 true"), events);
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void notCreatedAnswersSix() {
        // Before create, every call answers 6 and no kit is available.
        assertEquals(6, engine.joinMeeting("token", 1, 0, "Alice", "alice", null));
        assertEquals(6, engine.openAudio());
        assertEquals(6, engine.setOption(0, "site"));
        assertEquals(6, engine.destroy());
        assertNull(engine.getInterface(5));

        create();
        destroy();
        // A kit obtained before destroy still answers 6 afterwards instead of acting on a
        // destroyed engine.
        assertEquals("a kit kept past destroy refuses", 6, control.setHost(SELF));
    }

    @Test
    public void wrongOptionTypesAnswerThree() {
        create();
        // Option 0 accepts a string and answers 3 for an int. Option 2 accepts an int and answers
        // 3 for a string. Option 1 answers 5 for "x".
        assertEquals(0, engine.setOption(0, "site"));
        assertEquals(3, engine.setOption(0, 1));
        assertEquals(3, engine.setOption(2, "1"));
        assertEquals(5, engine.setOption(1, "x"));

        FrameLayout preview = new FrameLayout(app);
        engine.addOrUpdatePreviewCanvas(preview, 1);
        MtgVideoContainer container = (MtgVideoContainer) preview.getChildAt(0);
        // Option 2 set to 0 is expected to turn mirroring off on a preview that already exists.
        assertEquals(0, engine.setOption(2, 0));
        assertFalse(container.surfaceView.isMirror());
    }

    @Test
    public void permissionBitsAddAndRemoveSeparately() {
        createAndJoin();
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        events();
        // Trace: adding bit 1 gives 0>1 and audio 3; adding bit 2 gives 1>3; removing bit 1 gives
        // 3>2 and audio 1. The second removal of bit 1 is expected to produce no event.
        control.addPermission(BOB, 1);
        control.addPermission(BOB, 2);
        control.removePermission(BOB, 1);
        control.removePermission(BOB, 1);
        assertEquals(Arrays.asList("perm 20002 0>1", "remoteAudio 20002 3", "perm 20002 1>3", "perm 20002 3>2",
                "remoteAudio 20002 1"), events());
    }

    @Test
    public void controlKitDestroyReleasesItsHandler() {
        createAndJoin();
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        events();
        ((MtgControlKitImpl) control).destroy();
        StandInMeeting.setHost(BOB);
        assertTrue(events().isEmpty());
        // back to created, so that tearDown clears the kit's handler as the UI does
        ((MtgControlKitImpl) control).mbCreateEngine = true;
    }

    /** destroy lets go of what the kits hold: shown share windows, and the handlers, so a new create hears new ones. */
    @Test
    public void destroyReleasesKitWindowsAndHandlers() {
        assertEquals(0, engine.create(app, "site"));
        MtgScreenShareKit share = (MtgScreenShareKit) engine.getInterface(4);
        MtgLiveKit live = (MtgLiveKit) engine.getInterface(6);
        ((MtgControlKit) engine.getInterface(5)).setMtgControlHandler(new IMtgControlEvHandler() {
        });
        share.setMtgScreenShareHandler(new IMtgScreenShareEvHandler() {
        });
        live.setMtgLiveHandler(new IMtgLiveEvHandler() {
        });
        engine.joinMeeting("token", 1, 0, "Alice", "alice", null);
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        StandInMeeting.shareStart(BOB, "Bob-PC");
        FrameLayout canvas = new FrameLayout(app);
        assertEquals(0, share.addOrUpdateCanvas(canvas, BOB, 1, "#FFFFFFFF"));
        assertEquals(0, share.subscribeScreenShare(BOB, true));
        // destroy is expected to take the shown share render view out of its canvas.
        assertEquals(0, engine.destroy());
        assertEquals(0, canvas.getChildCount());

        // The share and live kits fetched before destroy are used again. They are expected to
        // deliver to handlers set after the new create, alongside the new control handler's host
        // change.
        createAndJoin();
        share.setMtgScreenShareHandler(new IMtgScreenShareEvHandler() {
            public void onScreenShareStart(int uid, String name, long ts) {
                events.add("shareStart " + uid);
            }
        });
        live.setMtgLiveHandler(new IMtgLiveEvHandler() {
            public void onLiveStart() {
                events.add("liveStart");
            }
        });
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        events();
        StandInMeeting.setHost(BOB);
        StandInMeeting.shareStart(BOB, "Bob-PC");
        live.start("rtmp://live");
        assertEquals(Arrays.asList("host 10001>20002", "shareStart 20002", "liveStart"), events());
    }

    /** A canvas that the native side refuses leaves no slot behind, so a retry on the same view reaches it again. */
    @Test
    public void refusedCanvasIsDroppedSoARetryRegisters() {
        createAndJoin();
        FrameLayout canvas = new FrameLayout(app);
        // One refusal is queued, so the next canvas registration answers 600. It must add no child
        // view, and a retry on the same view is expected to succeed.
        StandInMeeting.canvasRefusals = 1;
        assertEquals(600, engine.addOrUpdateVideoCanvas(canvas, SELF, 1, "#000000", "cam0"));
        assertEquals(0, canvas.getChildCount());
        assertEquals(0, engine.addOrUpdateVideoCanvas(canvas, SELF, 1, "#000000", "cam0"));
        assertEquals(1, canvas.getChildCount());

        FrameLayout preview = new FrameLayout(app);
        StandInMeeting.canvasRefusals = 1;
        assertEquals(600, engine.addOrUpdatePreviewCanvas(preview, 1));
        assertEquals(0, preview.getChildCount());
        assertEquals(0, engine.addOrUpdatePreviewCanvas(preview, 1));
        assertEquals(1, preview.getChildCount());
    }

    /** Removing a screen-share canvas that is still subscribed ends the subscription. */
    @Test
    public void removingASubscribedShareCanvasUnsubscribes() {
        createAndJoin();
        MtgScreenShareKit share = (MtgScreenShareKit) engine.getInterface(4);
        StandInMeeting.addPeer(BOB, "Bob", false, false);
        StandInMeeting.shareStart(BOB, "Bob-PC");
        FrameLayout canvas = new FrameLayout(app);
        share.addOrUpdateCanvas(canvas, BOB, 1, "#FFFFFFFF");
        assertEquals(0, share.subscribeScreenShare(BOB, true));
        // shareSubscriptions lists the uids whose screen share is currently subscribed.
        assertTrue(StandInMeeting.shareSubscriptions.contains(BOB));
        assertEquals(0, share.removeCanvas(canvas));
        assertFalse(StandInMeeting.shareSubscriptions.contains(BOB));
    }

    /** A native thread's callback that comes after destroyRes is dropped, not posted on the cleared handler. */
    @Test
    public void lateNativeCallbacksAfterReleaseAreDropped() throws Throwable {
        // The callback bridges are built directly, then released with destroyRes before any
        // callback comes in.
        final MtgEngineEvHandlerJNIImpl engineEvents = new MtgEngineEvHandlerJNIImpl(new IMtgEngineEvHandler() {
            public void onLeaveMeeting(int reason) {
                events.add("leave " + reason);
            }
        });
        final MtgEngineMediaStatsObserverJNImpl stats = new MtgEngineMediaStatsObserverJNImpl(new IMtgEngineMediaStatsObserver() {
            public void onSystemStats(MtgEngineSystemStats s) {
                events.add("system");
            }
        });
        engineEvents.destroyRes();
        stats.destroyRes();
        final Throwable[] thrown = new Throwable[1];
        // Callbacks are made from another thread, as a native thread would make them. Exceptions
        // are captured because one thrown there would not fail the test by itself.
        Thread t = new Thread(() -> {
            try {
                engineEvents.onLeaveMeeting(0);
                stats.onSystemStats(new MtgEngineSystemStats());
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        t.start();
        t.join();
        assertNull(thrown[0]);
        // events() idles the main looper, so anything the late callbacks had posted would show
        // here.
        assertTrue(events().isEmpty());
    }

    @Test(expected = IllegalStateException.class)
    public void callsOffTheMainThreadAreRefused() throws Throwable {
        create();
        final Throwable[] thrown = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                engine.openAudio();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        t.start();
        t.join();
        // Rethrows on the test thread so @Test(expected) sees the IllegalStateException. If
        // openAudio had not thrown, thrown[0] is null, and throwing null raises
        // NullPointerException, which fails the test.
        throw thrown[0];
    }
}
