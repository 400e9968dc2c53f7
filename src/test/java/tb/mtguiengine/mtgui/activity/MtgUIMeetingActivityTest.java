package tb.mtguiengine.mtgui.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.shadows.StandInMeeting;
import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.model.MtgUser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting screen's jobs, started as the app starts them: MtgUISDK.getInstance() on the
 * stand-in engine, the meeting activity from the intent the SDK sends.
 */
@RunWith(RobolectricTestRunner.class)
public class MtgUIMeetingActivityTest {
    private static final int SELF = 10001;
    private static final int BOB = 20002;
    private static final String CONFIG = "{\"meetingToken\":\"tok\",\"meetingId\":4321,\"displayName\":\"Ann\",\"userName\":\"ann\",\"hostPwd\":\"123456\",\"duration\":5400}";

    private Application app;
    private ActivityController<MtgUIMeetingActivity> controller;
    private MtgUIMeetingActivity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "site.example"));
        MtgUISDK.getInstance().setMeetingListener(new Listener());
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        MtgUISDK.getInstance().unInitUISDK();
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Joins as the app does and opens the meeting screen from the intent the SDK sent. */
    private MtgUIMeetingActivity join(String config) {
        MtgUISDK.getInstance().joinMeeting(config, null, null, 0, null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MtgUIMeetingActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MtgUIMeetingActivity.class, intent).setup();
        activity = controller.get();
        idleFor(500);
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idleFor(500);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String dialogText() {
        Dialog d = dialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dlg_tb_tv_msg)).getText().toString() : null;
    }

    private void dialogButton(int id) {
        dialog().findViewById(id).performClick();
        idleFor(500);
    }

    private class Listener implements IMtgUIMeetingListener {
        @Override
        public void onMeetingCreated(long meetingID, String meetingTopic) {
        }

        @Override
        public void onMeetingClose(long result) {
            events.add("close " + result);
        }

        @Override
        public void onMeetingJoined(long result, MtgUser user) {
            events.add("joined " + result + " " + (user == null ? null : user.getUid() + " " + user.getDisplayName()));
        }

        @Override
        public void onMeetingDisconnect(long reason) {
            events.add("disconnect " + reason);
        }

        @Override
        public void onMeetingLeft(long reason) {
            events.add("left " + reason);
        }

        @Override
        public void onUserJoined(MtgUser user) {
            events.add("user joined " + (user == null ? null : user.getDisplayName()));
        }

        @Override
        public void onUserLeft(MtgUser user) {
            events.add("user left " + (user == null ? null : user.getDisplayName()));
        }

        @Override
        public void onUserUpdate(MtgUser user) {
        }

        @Override
        public Object onNotification(int eType, Object param) {
            return null;
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void initialiseSetOptionAndShutDown() {
        assertEquals(8, MtgUISDK.getInstance().initUISDK(app, "site.example"));
        assertEquals(0, MtgUISDK.getInstance().setOption(0, "site.example"));
        assertEquals(0, MtgUISDK.getInstance().unInitUISDK());
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "site.example"));
    }

    @Test
    public void joinOpensTheMeetingScreenAndTellsTheListener() {
        join(CONFIG);
        assertTrue(events.contains("joined 0 " + SELF + " Ann"));
        ViewGroupCheck.hasChildren((android.view.ViewGroup) view(R.id.fl_root_view));
        assertTrue(view(R.id.ll_toolbar_top).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void configWithoutTokenAnswers3AndClosesTheScreen() {
        join("{\"meetingId\":4321}");
        assertEquals("joinmeeting,returncode:3", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    static class ViewGroupCheck {
        static void hasChildren(android.view.ViewGroup g) {
            assertTrue(g.getChildCount() > 0);
        }
    }
}
