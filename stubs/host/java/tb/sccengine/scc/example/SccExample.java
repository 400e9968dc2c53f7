package tb.sccengine.scc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dorraria.wkimtiandroid.host.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import tb.sccengine.scc.ISccEngineEvHandler;
import tb.sccengine.scc.SccEngine;
import tb.sccengine.scc.shadows.ShadowSccEngineBridge;

/**
 * Example of a caller of the communication engine SDK, run under Robolectric against the
 * stand-ins (the native engine's shadows, the stand-in site server): init, create, handler, join a
 * room, microphone, camera preview, subscribe a user who joins, leave, destroy, printing the
 * callbacks as they arrive. Not named *Test, so it stays out of the normal test run:
 * mvn -q test -Dtest=SccExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SccExample {
    private final SccEngine mEngine = SccEngine.shareInstance();
    private Application mApp;

    private final ISccEngineEvHandler mHandler = new ISccEngineEvHandler() {
        @Override
        public void onJoinRoom(long elapsed, int uid, int result) {
            print("onJoinRoom uid=" + uid + " result=" + result + " elapsed=" + elapsed + "ms");
            if (result == 0) {
                print("startAudio -> " + mEngine.startAudio());
                print("startVideo -> " + mEngine.startVideo(1));
            }
        }

        @Override
        public void onRoomReady() {
            print("onRoomReady");
        }

        @Override
        public void onLeaveRoom(int reason) {
            print("onLeaveRoom reason=" + reason);
        }

        @Override
        public void onUserJoin(int uid, String name, String info) {
            print("onUserJoin uid=" + uid + " name=" + name);
        }

        @Override
        public void onUserAudioStart(int uid) {
            print("onUserAudioStart uid=" + uid + ", subscribeAudio -> " + mEngine.subscribeAudio(uid));
        }

        @Override
        public void onUserVideoStart(int uid, String profileId) {
            print("onUserVideoStart uid=" + uid + " stream=" + profileId);
            FrameLayout canvas = new FrameLayout(mApp);
            print("addOrUpdateVideoCanvas -> " + mEngine.addOrUpdateVideoCanvas(canvas, uid, 1, "#000000", profileId));
            print("subscribeVideo -> " + mEngine.subscribeVideo(uid, 0, profileId));
        }

        @Override
        public void onUserFirstVideoFrame(int uid, String profileId, int w, int h, int elapsed) {
            print("onUserFirstVideoFrame uid=" + uid + " " + w + "x" + h);
        }

        @Override
        public void onVideoDeviceStateChange(String name, int type, int state) {
            print("onVideoDeviceStateChange device=" + name + " state=" + type);
        }

        @Override
        public void onFirstVideoFrame(String profileId, int w, int h, int elapsed) {
            print("onFirstVideoFrame device=" + profileId + " " + w + "x" + h);
        }
    };

    @Test
    public void run() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        SiteServer server = new SiteServer().start();
        try {
            print("init " + server.url() + " -> " + SccEngine.init(mApp, server.url()));
            print("config.txt: " + new String(Files.readAllBytes(new File(mApp.getFilesDir(), "config.txt").toPath())));
            print("init again (cached) -> " + SccEngine.init(mApp, server.url()));
            print("create -> " + mEngine.create(mApp, "example-app-key") + ", version " + mEngine.getVersion());
            print("setEngineHandler -> " + mEngine.setEngineHandler(mHandler));

            FrameLayout preview = new FrameLayout(mApp);
            print("addOrUpdatePreviewCanvas -> " + mEngine.addOrUpdatePreviewCanvas(preview, 1));
            print("startPreview -> " + mEngine.startPreview(1));
            print("joinRoom -> " + mEngine.joinRoom("token", "room-1", 1001, "Alice", ""));
            idle();

            print("[server] Bob joins with audio and video");
            ShadowSccEngineBridge.userJoin(1002, "Bob");
            idle();
            print("room sees Alice: audio=" + ShadowSccEngineBridge.member(1001).audio
                    + " videos=" + ShadowSccEngineBridge.member(1001).videos);

            print("leaveRoom -> " + mEngine.leaveRoom());
            idle();
            print("destroy -> " + mEngine.destroy());
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println("[SccExample] " + line);
    }
}
