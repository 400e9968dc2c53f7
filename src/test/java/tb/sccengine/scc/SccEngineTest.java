/*
 * Robolectric tests that drive the SccEngine singleton and check two things: the return codes it
 * gives, and the state that the shadow bridges record for the native engine, screen share and
 * server recording. setUp calls init with an empty server string and takes the shared instance.
 * Most tests then create the engine, set mHandler and join through createAndJoin. tearDown
 * destroys the engine after every test. Handler callbacks append short strings to mEvents. Tests
 * call idle() before reading those strings, so that work posted to the main looper has run. They
 * compare exact text, so changing a string format means changing the asserts that match it.
 */
package tb.sccengine.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dorraria.wkimtiandroid.host.SiteServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tb.sccengine.scc.bridge.SccEngineBridge;
import tb.sccengine.scc.core.render.SccVideoContainer;
import tb.sccengine.scc.core.render.SccVideoRenderView;
import tb.sccengine.scc.dataformat.SccVideoFormat;
import tb.sccengine.scc.exception.NotInitializedException;
import tb.sccengine.scc.exception.NotMainThreadException;
import tb.sccengine.scc.shadows.ShadowSccEngineBridge;
import tb.sccengine.scc.shadows.ShadowSccScreenShareBridge;
import tb.sccengine.scc.shadows.ShadowSccSvrRecordBridge;

/**
 * The Robolectric runner supplies Android framework classes and a main looper that the tests
 * advance by hand with idle().
 */
@RunWith(RobolectricTestRunner.class)
public class SccEngineTest {
    private Application mApp;
    private SccEngine mEngine;
    /**
     * Callback log in arrival order. Each entry's format is matched literally by the asserts, for
     * example "join 7 0" or "snapshot 0 " followed by the path.
     */
    private final List<String> mEvents = new ArrayList<>();

    /**
     * Records only the callbacks the tests check, each as one string in mEvents.
     */
    private final ISccEngineEvHandler mHandler = new ISccEngineEvHandler() {
        @Override
        public void onJoinRoom(long elapsed, int uid, int result) {
            // Records the uid and then the result, so the join in createAndJoin logs "join 7 0".
            mEvents.add("join " + uid + " " + result);
        }

        @Override
        public void onLeaveRoom(int reason) {
            mEvents.add("leave");
        }

        @Override
        public void onUserAudioStart(int uid) {
            mEvents.add("audio " + uid);
        }

        @Override
        public void onUserVideoStart(int uid, String profileId) {
            mEvents.add("video " + uid + " " + profileId);
        }

        // Keeps only the profile id, so startPreview(1) shows up as "preview frame 1".
        @Override
        public void onFirstVideoFrame(String profileId, int w, int h, int elapsed) {
            mEvents.add("preview frame " + profileId);
        }

        @Override
        public void onUserFirstVideoFrame(int uid, String profileId, int w, int h, int elapsed) {
            mEvents.add("frame " + uid);
        }

        @Override
        public void onSnapshot(int result, String path, byte[] thumb, int thumbLen, SccVideoFormat thumbfmt) {
            // The result comes before the path; the screen-share test expects result 0 followed by
            // the file path it passed.
            mEvents.add("snapshot " + result + " " + path);
        }

        @Override
        public void onDisconnect(int reason) {
            mEvents.add("disconnect " + reason);
        }
    };

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // init must answer 0 even with an empty server string; it runs again before each test,
        // which also restores the init flag that createWithoutInitThrows clears.
        assertEquals(0, SccEngine.init(mApp, ""));
        mEngine = SccEngine.shareInstance();
    }

    @After
    public void tearDown() {
        // The return value is ignored, because some tests have already destroyed the engine or
        // never created it, and destroy then answers 6 (as the init test shows).
        mEngine.destroy();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so that posted engine callbacks reach mHandler
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSccEngineBridge native_() {
        // Gives access to the shadow of the native engine bridge, so tests can read the config,
        // options, render count and subscriptions the engine handed down.
        return ShadowSccEngineBridge.current();
    }

    /**
     * The handler is set before joinRoom so that the join callback is captured. Uid 7 named "Ann"
     * joins "room1", and idle() delivers onJoinRoom.
     */
    private void createAndJoin() {
        assertEquals(0, mEngine.create(mApp, "key"));
        assertEquals(0, mEngine.setEngineHandler(mHandler));
        assertEquals(0, mEngine.joinRoom("token", "room1", 7, "Ann", ""));
        idle();
    }

    /** Init fetches the device config and caches it; create, createWithConfig, destroy. */
    @Test
    public void initFetchesDeviceConfigOnceThenCreateAndDestroy() throws Exception {
        // A local HTTP server answers the device-config request made by init; it is stopped in
        // finally even if the assert fails.
        SiteServer server = new SiteServer().start();
        try {
            assertEquals(0, SccEngine.init(mApp, server.url()));
        } finally {
            server.stop();
        }
        // init writes the fetched config as JSON to config.txt in the app files dir; the test
        // checks serverURI, videohw 0 and aecMode 2 from it.
        JSONObject cached = new JSONObject(new String(Files.readAllBytes(new File(mApp.getFilesDir(), "config.txt").toPath())));
        assertEquals(server.url(), cached.getString("serverURI"));
        assertEquals(0, cached.getInt("videohw"));
        assertEquals(2, cached.getInt("aecMode"));
        // The server is gone: only the cache can answer now.
        assertEquals(0, SccEngine.init(mApp, server.url()));
        String otherServer = server.url() + "/other";
        assertEquals(1, SccEngine.init(mApp, otherServer));

        assertEquals(0, mEngine.create(mApp, "key"));
        // A second create without destroy answers 8, and init while the engine exists answers 6.
        assertEquals(8, mEngine.create(mApp, "key"));
        assertEquals(6, SccEngine.init(mApp, server.url()));
        assertEquals(0, mEngine.destroy());

        SccEngineConfig config = new SccEngineConfig();
        config.appKey = "key2";
        config.clientTag = "tag";
        // createWithConfig passes appKey and clientTag through to the native config unchanged.
        assertEquals(0, mEngine.createWithConfig(mApp, config));
        assertEquals("key2", native_().config.appKey);
        assertEquals("tag", native_().config.clientTag);
        assertEquals(otherServer, native_().config.serverURI);
        assertEquals(8, mEngine.createWithConfig(mApp, config));
        assertEquals(0, mEngine.destroy());
        // Destroying twice answers 6 the second time.
        assertEquals(6, mEngine.destroy());
    }

    /** Join, leave, rejoin; display name, extended data, message. */
    @Test
    public void joinLeaveRejoinAndTalkToTheRoom() {
        createAndJoin();
        assertEquals(Arrays.asList("join 7 0"), mEvents);
        assertEquals(7, mEngine.mSelfUid);

        assertEquals(0, mEngine.modifyDisplayName("Bob"));
        assertEquals(0, mEngine.sendExtendedUserData("{\"role\":1}"));
        // Display name and extended data land on the member record for uid 7 in the shadow.
        assertEquals("Bob", ShadowSccEngineBridge.member(7).name);
        assertEquals("{\"role\":1}", ShadowSccEngineBridge.member(7).extendedData);
        ShadowSccEngineBridge.userJoin(8, "Cy");
        // A length of 2 sends only the first two bytes of the three-byte array, so member 8
        // receives {1, 2}.
        assertEquals(0, mEngine.sendMessage(8, new byte[] {1, 2, 3}, 2));
        assertTrue(Arrays.equals(new byte[] {1, 2}, ShadowSccEngineBridge.member(8).messages.get(0)));

        assertEquals(0, mEngine.leaveRoom());
        idle();
        assertTrue(mEvents.contains("leave"));
        // Leaving resets mSelfUid to 0 and removes member 7 from the shadow's room.
        assertEquals(0, mEngine.mSelfUid);
        assertNull(ShadowSccEngineBridge.member(7));

        mEvents.clear();
        // rejoinRoom takes no arguments yet yields "join 7 0" again, so the engine keeps what was
        // passed to the earlier joinRoom.
        assertEquals(0, mEngine.rejoinRoom());
        idle();
        assertEquals("join 7 0", mEvents.get(0));
        assertEquals(7, mEngine.mSelfUid);
    }

    /** Audio, video (default and named stream), preview into a canvas. */
    @Test
    public void startAndStopAudioVideoAndPreview() {
        createAndJoin();
        assertEquals(0, mEngine.startAudio());
        assertEquals(0, mEngine.startVideo(1));
        // startVideo(1) opens "video-default" and startVideo2 opens the named stream; both appear
        // in the member's video set until each is stopped.
        assertEquals(0, mEngine.startVideo2("video-second", 1));
        ShadowSccEngineBridge.Member self = ShadowSccEngineBridge.member(7);
        assertTrue(self.audio);
        assertEquals(new HashSet<>(Arrays.asList("video-default", "video-second")), self.videos);
        assertEquals(0, mEngine.stopAudio());
        assertEquals(0, mEngine.stopVideo());
        assertEquals(0, mEngine.stopVideo2("video-second"));
        assertFalse(self.audio);
        assertTrue(self.videos.isEmpty());

        FrameLayout canvas = new FrameLayout(mApp);
        // Adding a preview canvas puts exactly one child view into the FrameLayout.
        assertEquals(0, mEngine.addOrUpdatePreviewCanvas(canvas, 1));
        assertEquals(1, canvas.getChildCount());
        assertEquals(0, mEngine.startPreview(1));
        idle();
        assertTrue(mEvents.contains("preview frame 1"));
        assertTrue(native_().isPreviewing("1"));
        assertEquals(0, mEngine.stopPreview());
        assertFalse(native_().isPreviewing("1"));
        // A second stopPreview answers 6.
        assertEquals(6, mEngine.stopPreview());
        assertEquals(0, mEngine.removePreviewCanvas(canvas));
        assertEquals(0, canvas.getChildCount());
        // After the canvas is removed, the native side holds no renderer.
        assertEquals(0, native_().renderCount());
    }

    /** A user who joins is subscribed into a video canvas, updated, removed. */
    @Test
    public void subscribeAUserWhoJoinsIntoAVideoCanvas() {
        createAndJoin();
        ShadowSccEngineBridge.userJoin(8, "Cy");
        idle();
        // When uid 8 joins, the handler hears both its audio start and its "video-default" start.
        assertTrue(mEvents.containsAll(Arrays.asList("audio 8", "video 8 video-default")));

        FrameLayout canvas = new FrameLayout(mApp);
        assertEquals(0, mEngine.addOrUpdateVideoCanvas(canvas, 8, 1, "#000000", "video-default"));
        assertEquals(0, mEngine.subscribeVideo(8, 0, "video-default"));
        assertEquals(0, mEngine.subscribeAudio(8));
        idle();
        assertTrue(mEvents.contains("frame 8"));
        assertTrue(native_().isVideoSubscribed(8));
        assertTrue(native_().isAudioSubscribed(8));
        // Updating the same canvas with a new mode and colour keeps a single child instead of
        // adding another.
        assertEquals(0, mEngine.addOrUpdateVideoCanvas(canvas, 8, 2, "#ffffff", "video-default"));
        assertEquals(1, canvas.getChildCount());

        assertEquals(0, mEngine.unsubscribeVideo(8, "video-default"));
        assertFalse(native_().isVideoSubscribed(8));
        assertEquals(0, mEngine.removeVideoCanvas(canvas));
        assertEquals(0, mEngine.unsubscribeAudio(8));
        // Removing the canvas does not restore the video subscription; it stays off, and
        // unsubscribeAudio clears the audio one.
        assertFalse(native_().isVideoSubscribed(8));
        assertFalse(native_().isAudioSubscribed(8));
        assertEquals(0, canvas.getChildCount());
        assertEquals(0, native_().renderCount());
    }

    /** Leaving, then destroy, take the remote views off their canvases; a rejoin adds one view. */
    @Test
    public void leaveAndDestroyDetachRemoteCanvases() {
        createAndJoin();
        FrameLayout canvas = new FrameLayout(mApp);
        assertEquals(0, mEngine.addOrUpdateVideoCanvas(canvas, 8, 1, "#000000", "video-default"));
        assertEquals(0, mEngine.leaveRoom());
        // leaveRoom detaches the remote view at once, without an idle().
        assertEquals(0, canvas.getChildCount());
        assertEquals(0, mEngine.rejoinRoom());
        idle();
        // After a rejoin the canvas must be added again, and this yields one child, not two.
        assertEquals(0, mEngine.addOrUpdateVideoCanvas(canvas, 8, 1, "#000000", "video-default"));
        assertEquals(1, canvas.getChildCount());
        assertEquals(0, mEngine.destroy());
        // destroy also takes the remote view off its canvas.
        assertEquals(0, canvas.getChildCount());
    }

    /** Another user's screen share into a canvas, snapshot, stop; leaving clears the canvas. */
    @Test
    public void showAnotherUsersScreenShare() {
        final List<String> shares = new ArrayList<>();
        createAndJoin();
        // Interface id 4 is cast to SccScreenShareKit.
        SccScreenShareKit kit = (SccScreenShareKit) mEngine.getInterface(4);
        assertEquals(0, kit.setSccScreenShareHandler(new ISccScreenShareEvHandler() {
            @Override
            public void onScreenShareStart(int uid, String profileId, long maxVideoBitrate) {
                shares.add("start " + uid + " " + profileId);
            }

            @Override
            public void onScreenShareStop(int uid) {
                shares.add("stop " + uid);
            }
        }));
        // The shadow announces a share from uid 9 whose profile id is "Dee".
        ShadowSccEngineBridge.shareStart(9, "Dee");
        idle();
        assertEquals(Arrays.asList("start 9 Dee"), shares);

        FrameLayout parent = new FrameLayout(mApp);
        assertEquals(0, kit.addOrUpdateCanvas(parent, 9, 1, ""));
        // Repeating the same add for this parent and uid answers 600, whereas a repeated
        // addOrUpdateVideoCanvas answered 0.
        assertEquals(600, kit.addOrUpdateCanvas(parent, 9, 1, ""));
        assertEquals(0, kit.subscribeScreenShare(9, true));
        assertTrue(ShadowSccScreenShareBridge.isSubscribed(9));
        // The native canvas count for uid 9 becomes 1 only after the render view's surface is
        // created, which createSurface drives.
        createSurface((SccVideoRenderView) parent.getChildAt(0));
        assertEquals(1, ShadowSccScreenShareBridge.canvasCount(9));

        String path = new File(mApp.getFilesDir(), "shot.jpg").getPath();
        // Snapshot of uid 9 to a file in the app files dir; the result arrives through onSnapshot
        // after idle().
        assertEquals(0, mEngine.snapshot(9, path));
        idle();
        assertTrue(mEvents.contains("snapshot 0 " + path));

        ShadowSccEngineBridge.shareStop(9);
        idle();
        assertEquals("stop 9", shares.get(1));
        // After the stop event the test still unsubscribes and removes the canvas itself, which
        // leaves no child view and no native canvas.
        assertEquals(0, kit.unsubscribeScreenShare(9));
        assertEquals(0, kit.removeCanvas(parent));
        assertEquals(0, parent.getChildCount());
        assertEquals(0, ShadowSccScreenShareBridge.canvasCount(9));

        ShadowSccEngineBridge.shareStart(9, "Dee");
        idle();
        assertEquals(0, kit.addOrUpdateCanvas(parent, 9, 1, ""));
        createSurface((SccVideoRenderView) parent.getChildAt(0));
        // Here leaving the room alone clears both the child view and the native canvas for the
        // share.
        assertEquals(0, mEngine.leaveRoom());
        assertEquals(0, parent.getChildCount());
        assertEquals(0, ShadowSccScreenShareBridge.canvasCount(9));
    }

    /** Removing the canvas of a subscribed screen share ends the subscription. */
    @Test
    public void removingASubscribedShareCanvasUnsubscribes() {
        createAndJoin();
        SccScreenShareKit kit = (SccScreenShareKit) mEngine.getInterface(4);
        ShadowSccEngineBridge.shareStart(9, "Dee");
        idle();
        FrameLayout parent = new FrameLayout(mApp);
        assertEquals(0, kit.addOrUpdateCanvas(parent, 9, 1, ""));
        assertEquals(0, kit.subscribeScreenShare(9, true));
        // removeCanvas ends the subscription without a call to unsubscribeScreenShare.
        assertEquals(0, kit.removeCanvas(parent));
        assertFalse(ShadowSccScreenShareBridge.isSubscribed(9));
    }

    /** What Android does when the share view's surface appears. */
    private static void createSurface(SccVideoRenderView view) {
        // A real Surface built on a SurfaceTexture, handed out by the fake holder so that
        // surfaceCreated has a surface to pass on.
        final Surface surface = new Surface(new SurfaceTexture(false));
        // The render view's first child is its SurfaceView; the test checks that it is still
        // attached after the callback.
        SurfaceView surfaceView = (SurfaceView) view.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        view.surfaceCreated(holder);
        assertTrue(surfaceView.getParent() == view);
    }

    /** Server recording start, pause, resume, stop, layout. */
    @Test
    public void recordTheRoomOnTheServer() {
        final List<String> record = new ArrayList<>();
        createAndJoin();
        // Interface id 7 is cast to SccSvrRecordKit.
        SccSvrRecordKit kit = (SccSvrRecordKit) mEngine.getInterface(7);
        assertEquals(0, kit.setSccSvrRecordHandler(new ISccSvrRecordEvHandler() {
            @Override
            public void onSvrRecordStart() {
                record.add("start");
            }

            @Override
            public void onSvrRecordPause() {
                record.add("pause");
            }

            @Override
            public void onSvrRecordResume() {
                record.add("resume");
            }

            @Override
            public void onSvrRecordStop() {
                record.add("stop");
            }
        }));
        assertEquals(0, kit.start("bucket", 0));
        assertEquals(0, kit.setLayout("layout = 'grid'"));
        assertEquals(0, kit.pause());
        assertEquals(0, kit.resume());
        assertEquals(0, kit.stop());
        idle();
        // One idle() delivers all four recording callbacks in the order of the calls.
        assertEquals(Arrays.asList("start", "pause", "resume", "stop"), record);
        // The shadow keeps the bucket name from start and the layout string from setLayout.
        assertEquals("bucket", ShadowSccSvrRecordBridge.bucketName());
        assertEquals("layout = 'grid'", ShadowSccSvrRecordBridge.layout());
    }

    /** Video devices listed, got, set, switched; audio playout devices. */
    @Test
    public void chooseVideoAndAudioDevices() {
        // The telephony feature is turned on before create; with it, the playback device list
        // below is {0, 2}.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertEquals(0, mEngine.create(mApp, "key"));
        SccVideoDeviceMgrKit video = (SccVideoDeviceMgrKit) mEngine.getInterface(2);
        // The count appears both on the device kit and on the engine; index 1 is reported as "back
        // camera".
        assertEquals(2, video.getDevicesCount());
        assertEquals(2, mEngine.videodevicesCount());
        StringBuffer name = new StringBuffer();
        StringBuffer id = new StringBuffer();
        assertEquals(0, video.getDeviceInfo(1, name, id));
        assertEquals("back camera", name.toString());
        assertEquals(0, video.setDevice(id.toString(), "video-default"));
        StringBuffer current = new StringBuffer();
        assertEquals(0, video.getDevice(current, "video-default"));
        assertEquals(id.toString(), current.toString());
        // switchVideoDevice returns true, and afterwards "video-default" reports device id "1".
        assertTrue(mEngine.switchVideoDevice());
        // Empties the buffer so the comparison sees only what getDevice writes next.
        current.setLength(0);
        video.getDevice(current, "video-default");
        assertEquals("1", current.toString());

        final List<Integer> changes = new ArrayList<>();
        SccAudioDeviceMgrKit audio = (SccAudioDeviceMgrKit) mEngine.getInterface(1);
        audio.setAudioDevicesEvHandler(new ISccAudioDevicesEvHandler() {
            @Override
            public void onPlayoutDeviceChanged(int selectedDevice, Set<Integer> availableDevices) {
                changes.add(selectedDevice);
            }
        });
        AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(new HashSet<>(Arrays.asList(0, 2)), audio.getPlaybackDevicesList());
        // Trace: the loudspeaker starts on; setLoudspeakerStatus(false) turns speakerphone off and
        // reports device 2; setPlaybackDevice(0) turns it back on and reports 0, giving changes
        // [2, 0].
        assertTrue(mEngine.loudspeakerStatus());
        assertEquals(0, mEngine.setLoudspeakerStatus(false));
        assertFalse(mEngine.loudspeakerStatus());
        assertFalse(am.isSpeakerphoneOn());
        assertEquals(0, audio.setPlaybackDevice(0));
        assertEquals(0, audio.getPlaybackDevice());
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(Arrays.asList(2, 0), changes);
    }

    /** Options, version, log level. */
    @Test
    public void setOptionsVersionAndLogLevel() {
        assertEquals(0, mEngine.create(mApp, "key"));
        FrameLayout canvas = new FrameLayout(mApp);
        // A preview canvas is needed so that option 2 has a surface view to act on; with value 1
        // that view becomes mirrored.
        mEngine.addOrUpdatePreviewCanvas(canvas, 1);
        assertEquals(0, mEngine.setOption(2, 1));
        assertTrue(((SccVideoContainer) canvas.getChildAt(0)).surfaceView.isMirror());
        assertEquals(0, mEngine.setOption(3, "http://127.0.0.1/log"));
        // String and byte option values are stored as given in the native option table.
        assertEquals("http://127.0.0.1/log", native_().option(3));
        assertEquals(0, mEngine.setOption(5, (byte) 1));
        assertEquals((byte) 1, native_().option(5));
        // These id and value-type pairs are rejected: 3 for options 7 and 4, and 5 for option 0
        // with a string.
        assertEquals(3, mEngine.setOption(7, 1));
        assertEquals(3, mEngine.setOption(4, "1"));
        assertEquals(5, mEngine.setOption(0, "http://127.0.0.1"));
        assertEquals(ShadowSccEngineBridge.VERSION, mEngine.getVersion());
        assertEquals(0, mEngine.setLogLevel(2));
        assertEquals(2, native_().logLevel());
        mEngine.removePreviewCanvas(canvas);
    }

    /** The device helpers native code calls answer from this machine. */
    @Test
    public void deviceHelpersAnswerFromThisMachine() throws Exception {
        String id = SccEngineBridge.getDeviceID(mApp);
        // The device ID is 36 characters long and is saved to the INSTALLATION file in the app
        // files dir, whose contents must match it exactly.
        assertEquals(36, id.length());
        assertEquals(id, new String(Files.readAllBytes(new File(mApp.getFilesDir(), "INSTALLATION").toPath())));
        assertEquals(Build.MODEL, new JSONObject(SccEngineBridge.getDeviceBrand()).getString("MODEL"));
        // getDeviceInfo joins brand, model, release and hardware with commas.
        assertEquals(Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.HARDWARE,
                SccEngineBridge.getDeviceInfo());
        assertEquals(mApp.getFilesDir().getAbsolutePath(), SccEngineBridge.getFilesDir(mApp));

        // Reads the host's /proc files; the CPU string must be found in /proc/cpuinfo or else
        // equal Build.HARDWARE.
        String cpuinfo = new String(Files.readAllBytes(new File("/proc/cpuinfo").toPath()));
        String cpu = SccEngineBridge.getCpuInfo();
        assertTrue(cpu.length() > 0 && (cpuinfo.contains(cpu) || cpu.equals(Build.HARDWARE)));
        String memTotal = new String(Files.readAllBytes(new File("/proc/meminfo").toPath())).split("\n")[0];
        // The first meminfo line holds total memory in kB; only its digits are kept and divided by
        // 1024² to get GB, so 16384000 kB gives 15.625, checked to within 0.01.
        long kb = Long.parseLong(memTotal.replaceAll("[^0-9]", ""));
        assertEquals(kb / (1024f * 1024f), SccEngineBridge.getMemoryInfo(mApp), 0.01f);
        long capacity = SccEngineBridge.getDeviceCapacity(mApp);
        // Only ranges are checked: capacity from 1 to 10 and CPU usage from 0 to 100.
        assertTrue(capacity >= 1 && capacity <= 10);
        float usage = SccEngineBridge.getCpuUsage();
        assertTrue(usage >= 0 && usage <= 100);
    }

    /** The rules: main thread only; init before create; 6 before create; 500 for an unknown canvas. */
    @Test
    public void callsOffTheMainThreadThrow() throws Exception {
        assertEquals(0, mEngine.create(mApp, "key"));
        // A one-slot array lets the anonymous Runnable hand the exception back to the test thread.
        final Throwable[] thrown = new Throwable[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mEngine.joinRoom("token", "room1", 7, "Ann", "");
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        });
        t.start();
        // join() makes sure thrown[0] has been written before it is checked.
        t.join();
        assertTrue(thrown[0] instanceof NotMainThreadException);
    }

    @Test
    public void createWithoutInitThrows() throws Exception {
        // Clears the static msInit flag through reflection so that create sees an engine that was
        // never initialized.
        Field msInit = SccEngine.class.getDeclaredField("msInit");
        msInit.setAccessible(true);
        msInit.setBoolean(null, false);
        try {
            mEngine.create(mApp, "key");
            fail();
        } catch (NotInitializedException expected) {
        }
    }

    @Test
    public void callsBeforeCreateAnswer6() {
        // Before create, these calls answer 6 and getInterface returns null.
        assertEquals(6, mEngine.setEngineHandler(mHandler));
        assertEquals(6, mEngine.joinRoom("token", "room1", 7, "Ann", ""));
        assertEquals(6, mEngine.startPreview(1));
        assertEquals(6, mEngine.setOption(2, 1));
        assertNull(mEngine.getInterface(4));
    }

    @Test
    public void unknownCanvasAnswers500() {
        createAndJoin();
        FrameLayout canvas = new FrameLayout(mApp);
        // A canvas that was never added answers 500 from all three remove methods.
        assertEquals(500, mEngine.removePreviewCanvas(canvas));
        assertEquals(500, mEngine.removeVideoCanvas(canvas));
        assertEquals(500, ((SccScreenShareKit) mEngine.getInterface(4)).removeCanvas(canvas));
    }

    /** A dropped connection clears the remote canvases and tells the handler. */
    @Test
    public void disconnectClearsRemoteCanvases() {
        createAndJoin();
        ShadowSccEngineBridge.userJoin(8, "Cy");
        FrameLayout canvas = new FrameLayout(mApp);
        // The return value is not checked; the render count of 1 confirms the canvas was
        // registered.
        mEngine.addOrUpdateVideoCanvas(canvas, 8, 1, "#000000", "video-default");
        assertEquals(1, native_().renderCount());
        // A disconnect with reason 3 reaches the handler, drops every renderer and resets mSelfUid
        // to 0.
        ShadowSccEngineBridge.disconnect(3);
        idle();
        assertTrue(mEvents.contains("disconnect 3"));
        assertEquals(0, native_().renderCount());
        assertEquals(0, mEngine.mSelfUid);
    }
}
