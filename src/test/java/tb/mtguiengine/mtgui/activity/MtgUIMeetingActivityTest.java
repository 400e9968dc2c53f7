/*
 * Drives the meeting screen end to end under Robolectric. setUp initialises MtgUISDK with a
 * listener that writes each callback as a string into events. join hands a JSON config to the SDK
 * and builds MtgUIMeetingActivity from the intent the SDK starts. Each test then changes meeting
 * state through StandInMeeting's static methods and fields and inspects views, toasts, dialogs and
 * engine state. Steps are followed by main-looper time because the screen reacts through posted
 * work, delays and animations. tearDown undoes the process-wide state a test leaves: the activity,
 * the SDK, the broadcast module's static field and the real-animation flag.
 */
package tb.mtguiengine.mtgui.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.webrtc.SurfaceViewRenderer;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.core.IMtgEngineEvHandlerJNI;
import tb.mtgengine.mtg.shadows.StandInMeeting;
import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtgengine.mtg.sync.MtgSyncSubItem;
import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.module.video.view.DataWindowView;
import tb.mtguiengine.mtgui.module.video.view.audiopowerview.WaveBallProgress;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.utils.MtgBroadcastModule;
import tb.mtguiengine.mtgui.view.toolbar.MtgUIToolbar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
    /**
     * The uid this client holds in the meeting; the joined events carry it, and setHost,
     * setPresenter and kickOut target it.
     */
    private static final int SELF = 10001;
    /**
     * A second participant, made host by becomeParticipant and used elsewhere as presenter or
     * screen sharer.
     */
    private static final int BOB = 20002;
    /**
     * The join config most tests use: hostPwd is the password the become-host test types, and a
     * duration of 5400 s, that is 90 minutes, is what the information panel shows in hours and
     * minutes.
     */
    private static final String CONFIG = "{\"meetingToken\":\"tok\",\"meetingId\":4321,\"displayName\":\"Ann\",\"userName\":\"ann\",\"hostPwd\":\"123456\",\"hostDisplayName\":\"Bob\",\"duration\":5400}";

    private Application app;
    private ActivityController<MtgUIMeetingActivity> controller;
    private MtgUIMeetingActivity activity;
    /**
     * Each listener callback as a string, in arrival order; tests match exact strings such as the
     * joined line carrying SELF and Ann.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both runtime permissions are granted up front so the microphone and camera open without
        // a prompt; one test later denies RECORD_AUDIO to reach the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // a phone: the earpiece is there besides the loudspeaker
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A fresh initialisation answers 0; initialising again while already initialised answers
        // 8, as initialiseSetOptionAndShutDown checks.
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "site.example"));
        MtgUISDK.getInstance().setMeetingListener(new Listener());
    }

    @After
    public void tearDown() throws Exception {
        // A screen already run down by endScreen is destroyed, so the lifecycle is only wound down
        // for an activity that is still alive.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The SDK is a shared instance, so it is uninitialised here to let the next setUp's
        // initUISDK answer 0 again.
        MtgUISDK.getInstance().unInitUISDK();
        idle();
        // the receivers kept by the broadcast module end with this test's application
        Field receivers = MtgBroadcastModule.class.getDeclaredField("msBroadcastInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
        // Restores the shadow default that one test switches on, so later tests again have
        // animations advance with the looper clock instead of only while drawn.
        ShadowView.setUseRealViewAnimations(false);
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Joins as the app does and opens the meeting screen from the intent the SDK sent. */
    private MtgUIMeetingActivity join(String config) {
        // The SDK starts the meeting screen itself; its intent is taken from the application's
        // queue of started activities and must name MtgUIMeetingActivity.
        MtgUISDK.getInstance().joinMeeting(config, null, null, 0, null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MtgUIMeetingActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with that intent, and the 500 ms that follow let the
        // screen's posted join work run.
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
        // Clicks start animations and posted work, so each tap is followed by 500 ms of looper
        // time.
        idleFor(500);
    }


    /** The meeting's own root view, which a tap on empty space reaches. */
    private View meetingRoot() {
        // The first child of fl_root_view; the join test checks that fl_root_view holds exactly
        // one child.
        return ((ViewGroup) view(R.id.fl_root_view)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The video windows on screen; the first is the main window. */
    private List<DataWindowView> windows() {
        List<DataWindowView> list = new ArrayList<>();
        // fl_main_display is searched first so the main window leads the list; the contains check
        // in collect keeps a window reached from both roots only once.
        collect(view(R.id.fl_main_display), list);
        collect(meetingRoot(), list);
        return list;
    }

    private static void collect(View v, List<DataWindowView> out) {
        // The search does not descend into a DataWindowView, so only outermost windows are
        // collected, in child order.
        if (v instanceof DataWindowView) {
            if (!out.contains(v)) {
                out.add((DataWindowView) v);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Another participant is made host, so that we are a plain participant. */
    private void becomeParticipant() {
        StandInMeeting.addPeer(BOB, "Bob", true, true);
        StandInMeeting.setHost(BOB);
        idleFor(500);
    }

    /** The engine's report of a user's volume, as the native side sends it. */
    private void volume(int uid, int volume) throws Exception {
        // Reads the engine's private JNI event handler and calls its volume callback directly, the
        // entry the native layer uses, then gives the UI 500 ms to redraw.
        Field f = MtgEngine.class.getDeclaredField("mMtgEngineJNIEvHandlerImplJNI");
        f.setAccessible(true);
        ((IMtgEngineEvHandlerJNI) f.get(MtgEngine.shareInstance())).onUserAudioVolumeIndication(uid, volume);
        idleFor(500);
    }


    /** How many video renderers on screen show a mirrored picture (our front camera's). */
    private static int mirroredRenderers(View v) {
        // A renderer is a leaf that counts 1 when mirrored; any other view sums its children, so
        // the whole decor view can be passed in.
        if (v instanceof SurfaceViewRenderer) {
            return ((SurfaceViewRenderer) v).isMirror() ? 1 : 0;
        }
        int count = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                count += mirroredRenderers(((ViewGroup) v).getChildAt(i));
            }
        }
        return count;
    }

    /** The volume meter's fill level in percent, read from the wave it draws into a 100 px ball. */
    private float meterLevel() {
        WaveBallProgress meter = (WaveBallProgress) view(R.id.wbp_audio_power);
        // The meter is laid out at 100 x 100 and drawn into an offscreen bitmap so the shadow
        // canvas records the paths it draws.
        meter.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        meter.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // No path drawn means no wave, which reads as an empty meter.
        if (drawn.getPathPaintHistoryCount() == 0) {
            return 0;
        }
        ShadowPath wave = Shadow.extract(drawn.getDrawnPath(0));
        // The y of the wave's second point is measured from the top, so the level is 100 minus y;
        // a point at y 60 reads as 40 percent.
        return 100 - wave.getPoints().get(1).getY();
    }

    /** The screen is gone (as Android ends a finished activity), ready for the next join. */
    private void endScreen() {
        // Only a screen the app has finished itself may be torn down here; pause, stop and destroy
        // then run as Android would, so a following join starts from a fresh activity.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        idle();
    }

    private MtgControlKit control() {
        // The engine's interface 5 cast to MtgControlKit, through which tests read and set host,
        // meeting-sync and follow-presenter state.
        return (MtgControlKit) MtgEngine.shareInstance().getInterface(5);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String dialogText() {
        Dialog d = dialog();
        // Answers null when there is no dialog or the latest one is dismissed, so a test can
        // compare the title with an expected text.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dlg_tb_tv_title)).getText().toString() : null;
    }

    private void dialogButton(int id) {
        // Buttons are looked up in the latest dialog only; an older dialog still showing cannot be
        // reached this way.
        dialog().findViewById(id).performClick();
        idleFor(500);
    }

    /**
     * Records only the callbacks the tests match, writing a null user as null instead of failing
     * on it.
     */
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
        // setUp has already initialised the SDK, so this call answers 8; after unInitUISDK a new
        // initialisation answers 0 and leaves the SDK initialised for tearDown.
        assertEquals(8, MtgUISDK.getInstance().initUISDK(app, "site.example"));
        assertEquals(0, MtgUISDK.getInstance().setOption(0, "site.example"));
        assertEquals(0, MtgUISDK.getInstance().unInitUISDK());
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "site.example"));
    }

    @Test
    public void joinOpensTheMeetingScreenAndTellsTheListener() {
        join(CONFIG);
        assertTrue(events.contains("joined 0 " + SELF + " Ann"));
        assertEquals(1, ((ViewGroup) view(R.id.fl_root_view)).getChildCount());
        assertTrue(view(R.id.ll_toolbar_top).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void configWithoutTokenAnswers3AndClosesTheScreen() {
        // A config without meetingToken makes the join answer 3, which appears as a toast, and the
        // screen finishes itself.
        join("{\"meetingId\":4321}");
        assertEquals("joinmeeting,returncode:3", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }


    @Test
    public void toolbarShowsAndHidesAndDrivesMicCameraSpeakerAndHand() {
        join(CONFIG);
        // The first tap on empty space hides the toolbars and the second brings them back; left
        // alone, they hide again within 5.5 s.
        meetingRoot().performClick();
        idleFor(1000);
        assertEquals(View.GONE, view(R.id.ll_toolbar_top).getVisibility());
        meetingRoot().performClick();
        idleFor(500);
        assertEquals(View.VISIBLE, view(R.id.ll_toolbar_bottom).getVisibility());
        assertEquals("00:00", text(R.id.tv_toolbar_time));
        idleFor(5500);
        assertEquals(View.GONE, view(R.id.ll_toolbar_top).getVisibility());

        // the host's microphone and camera open when the meeting starts; the buttons toggle them
        assertTrue(view(R.id.iv_toolbar_audio).isSelected());
        tap(R.id.iv_toolbar_audio);
        assertFalse(view(R.id.iv_toolbar_audio).isSelected());
        tap(R.id.iv_toolbar_audio);
        assertTrue(view(R.id.iv_toolbar_audio).isSelected());

        assertTrue(view(R.id.iv_toolbar_video).isSelected());
        assertTrue(view(R.id.iv_toolbar_switch).isEnabled());
        assertEquals(1, mirroredRenderers(activity.getWindow().getDecorView()));
        tap(R.id.iv_toolbar_switch);
        assertEquals("the back camera is not mirrored", 0, mirroredRenderers(activity.getWindow().getDecorView()));
        tap(R.id.iv_toolbar_video);
        assertFalse(view(R.id.iv_toolbar_video).isSelected());
        // Turning video off also disables the camera-switch button.
        assertFalse(view(R.id.iv_toolbar_switch).isEnabled());
        tap(R.id.iv_toolbar_video);
        assertTrue(view(R.id.iv_toolbar_video).isSelected());

        // The expected selection follows whatever the engine reports, so the check holds whether
        // the loudspeaker starts on or off; the tap must flip both the engine state and the
        // button.
        boolean loudspeaker = MtgEngine.shareInstance().loudspeakerStatus();
        assertEquals(loudspeaker, view(R.id.iv_toolbar_trumpet).isSelected());
        tap(R.id.iv_toolbar_trumpet);
        assertEquals(!loudspeaker, MtgEngine.shareInstance().loudspeakerStatus());
        assertEquals(!loudspeaker, view(R.id.iv_toolbar_trumpet).isSelected());

        // the host raises no hand; a participant does
        assertEquals(View.GONE, view(R.id.iv_toolbar_hand_up).getVisibility());
        // The raise-hand button appears only once another participant is host; two taps raise and
        // then lower the hand, each with its own toast.
        becomeParticipant();
        assertEquals(View.VISIBLE, view(R.id.iv_toolbar_hand_up).getVisibility());
        tap(R.id.iv_toolbar_hand_up);
        assertEquals("您已举手", ShadowToast.getTextOfLatestToast());
        tap(R.id.iv_toolbar_hand_up);
        assertEquals("您已放下手", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoAreaShowsEachParticipantAndTapMakesMain() throws Exception {
        join(CONFIG);
        // Bob and Cid join, and with our own window the screen then holds three windows.
        StandInMeeting.addPeer(BOB, "Bob", true, true);
        StandInMeeting.addPeer(30003, "Cid", false, true);
        idleFor(2000);
        assertTrue(events.contains("user joined Bob"));
        List<DataWindowView> windows = windows();
        assertEquals(3, windows.size());
        // The last window is a small one; clicking it must make its uid the main window's.
        DataWindowView small = windows.get(windows.size() - 1);
        int uid = small.uid;
        small.performClick();
        idleFor(1000);
        assertEquals(uid, windows().get(0).uid);

        // The 0.5 delta allows for rounding in the wave's y coordinate; a volume of 40 for the
        // user now in the main window must fill the meter to 40 percent.
        assertEquals(0, meterLevel(), 0.5);
        volume(uid, 40);
        assertEquals(40, meterLevel(), 0.5);

        // the presenter's choice of main window goes to the followers
        Field sent = StandInMeeting.class.getDeclaredField("sSyncLayout");
        sent.setAccessible(true);
        // As presenter, a click on a window sends a layout; StandInMeeting keeps the last one in
        // its private sSyncLayout, whose first item must be the clicked window.
        StandInMeeting.setPresenter(SELF);
        idleFor(500);
        DataWindowView other = windows().get(windows().size() - 1);
        other.performClick();
        idleFor(500);
        MtgSyncLayout layout = (MtgSyncLayout) sent.get(null);
        assertEquals(other.uid, layout.vctSyncSubItem.get(0).uid);

        // and a follower applies the presenter's layout
        StandInMeeting.setPresenter(BOB);
        idleFor(500);
        // Clicking every other window moves other out of the main place, so the later check shows
        // the presenter's layout being applied rather than left over.
        for (DataWindowView w : windows()) {
            if (w.uid != other.uid) {
                w.performClick();
                idleFor(500);
            }
        }
        assertNotEquals(other.uid, windows().get(0).uid);
        // Only after following is switched on does the received layout bring other back to the
        // main window.
        control().setFollowPresenter(true);
        StandInMeeting.syncLayout(layout);
        idleFor(500);
        assertEquals(other.uid, windows().get(0).uid);

        // When Cid leaves, its window goes, leaving ours and Bob's.
        StandInMeeting.removePeer(30003);
        idleFor(1000);
        assertTrue(events.toString(), events.contains("user left Cid"));
        assertEquals(2, windows().size());
    }

    @Test
    public void screenShareTurnsTheScreenToLandscapeAndBack() {
        join(CONFIG);
        StandInMeeting.addPeer(BOB, "Bob", true, false);
        idleFor(500);
        // Bob's screen share must turn the requested orientation to landscape and put a window of
        // dataType 1 in the main place; stopping it restores portrait.
        StandInMeeting.shareStart(BOB, "screen");
        idleFor(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1, windows().get(0).dataType);
        StandInMeeting.shareStop(BOB);
        idleFor(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void settingsSetQualityPreviewModeAndNetworkOverlay() {
        join(CONFIG);
        // While the settings popup is open the local preview container holds exactly one child,
        // and closing the popup must leave it empty.
        tap(R.id.iv_toolbar_set);
        ViewGroup preview = (ViewGroup) view(R.id.mtgui_local_video_preview);
        assertEquals(1, preview.getChildCount());

        // Choosing the low definition must store 1 as the video profile in shared preferences.
        tap(R.id.rb_meeting_set_definition_low);
        assertTrue(((RadioButton) view(R.id.rb_meeting_set_definition_low)).isChecked());
        assertEquals(1, SharedPereferencesUtils.getVideoProfile(app));

        // As host the conference-mode group is visible, and choosing follow must turn on meeting
        // sync in the control kit.
        assertEquals(View.VISIBLE, view(R.id.rg_meeting_set_conf_mode).getVisibility());
        tap(R.id.rb_meeting_set_conf_mode_follow);
        assertTrue(control().getMeetingSynchr());

        // After the network switch is turned on, the overlay's container is visible within 1.5 s
        // and the upstream text starts with its label.
        tap(R.id.sb_meeting_set_show_network);
        idleFor(1500);
        assertEquals(View.VISIBLE, ((View) view(R.id.rl_network_stream_data).getParent()).getVisibility());
        assertTrue(text(R.id.tv_network_upstream_data).startsWith("上行"));

        tap(R.id.ll_dismiss_normal_view);
        idleFor(500);
        assertEquals(0, preview.getChildCount());
    }

    @Test
    public void moreBecomesHostWithThePasswordAndShowsMeetingInformation() {
        join(CONFIG);
        // The information panel must show the meeting ID and the duration from CONFIG; the back
        // press closes it before the become-host row is tapped.
        becomeParticipant();
        tap(R.id.iv_toolbar_more);
        tap(R.id.ll_meeting_more_information);
        assertEquals("4321", text(R.id.tv_meeting_information_meeting_id));
        assertEquals("1小时30分钟", text(R.id.tv_meeting_information_meeting_duration));
        assertEquals("主持人", text(R.id.tv_meeting_information_host));
        assertEquals("Bob", text(R.id.tv_meeting_information_host_pwd));
        activity.onBackPressed();
        idleFor(500);

        tap(R.id.ll_meeting_more_be_host);
        EditText password = (EditText) view(R.id.et_meeting_presenter_password);
        // The wrong password, submitted with the keyboard's done action, brings an error toast and
        // leaves host status off; the hostPwd from CONFIG then makes us host.
        password.setText("000000");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleFor(500);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(control().isSelfHost());
        password.setText("123456");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleFor(500);
        assertTrue(control().isSelfHost());
        assertEquals("您已成为主持人", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void participantLeavesAfterConfirming() {
        join(CONFIG);
        becomeParticipant();
        // A participant's exit asks for confirmation in a dialog; confirming reports left 0 and
        // finishes the screen.
        tap(R.id.iv_toolbar_exit);
        assertEquals("确定离开会议吗？", dialogText());
        dialogButton(R.id.dlg_tb_btn_ok);
        assertTrue(events.contains("left 0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostEndsTheMeetingForAll() {
        join(CONFIG);
        // For the host, exit opens a popup window instead, whose close option leads to the
        // end-for-all confirmation; confirming reports close 0.
        tap(R.id.iv_toolbar_exit);
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        assertTrue(exit.isShowing());
        exit.getContentView().findViewById(R.id.mtgui_meeting_exit_close).performClick();
        idleFor(500);
        assertEquals("结束会议后所有参会人都将离开，确定结束会议吗？", dialogText());
        dialogButton(R.id.dlg_tb_btn_ok);
        assertTrue(events.contains("close 0"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reconnectAfterADropRetryItOrCancelIt() {
        join(CONFIG);
        // dropHeard stops the looper right after the drop is reported, so the waiting dialog is
        // seen before the automatic rejoin closes it within 500 ms and the listener hears joined 0
        // after the drop.
        StandInMeeting.disconnect(300);
        dropHeard(1);
        Dialog waiting = dialog();
        assertTrue(waiting.isShowing());
        idleFor(500);
        assertFalse(waiting.isShowing());
        assertTrue(events.subList(events.indexOf("disconnect 300"), events.size()).contains("joined 0 " + SELF + " Ann"));
        assertFalse(activity.isFinishing());

        // the server is busy now (205): the screen keeps retrying; after 10 s it offers to try again
        StandInMeeting.joinResult = 205;
        // With the rejoin answering 205, the listener hears joined 205 and the waiting dialog
        // counts down; 1.5 s in, it reads 9s.
        StandInMeeting.disconnect(300);
        idleFor(1500);
        assertTrue(events.contains("joined 205 " + SELF + " Ann"));
        TextView time = dialog().findViewById(R.id.tv_waiting_reconnect_time);
        assertEquals("9s", time.getText().toString());
        // Ten more seconds end the count, and the try-reconnect prompt appears.
        idleFor(10000);
        assertEquals(activity.getString(R.string.mtgui_dialog_try_reconnect), dialogText());
        // the server is back and the user taps 重新连接: the dialog closes and the meeting goes on
        StandInMeeting.joinResult = 0;
        // events is cleared so the joined 0 checked next can only come from the retry.
        events.clear();
        dialogButton(R.id.dlg_tb_btn_ok);
        idleFor(500);
        assertFalse(dialog().isShowing());
        assertTrue(events.contains("joined 0 " + SELF + " Ann"));
        assertFalse(activity.isFinishing());

        // busy again; on 重新连接 the waiting dialog shows again, and the user gives up
        StandInMeeting.joinResult = 206;
        StandInMeeting.disconnect(300);
        // 11.5 s covers the whole 10 s count, so the try-reconnect prompt is back; retrying brings
        // the waiting dialog again, and cancelling it finishes the screen.
        idleFor(11500);
        assertEquals(activity.getString(R.string.mtgui_dialog_try_reconnect), dialogText());
        dialogButton(R.id.dlg_tb_btn_ok);
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.tv_waiting_reconnect_time));
        dialog().findViewById(R.id.tv_waiting_reconnect_cancel).performClick();
        idleFor(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removedByHostLoggedInElsewhereOrClosedShowTheirDialogAndClose() {
        join(CONFIG);
        // Each of three ways out shows its own dialog and finishes the screen; endScreen tears the
        // screen down between them so each join opens a fresh one.
        StandInMeeting.kickOut(SELF);
        idleFor(500);
        assertEquals("您已被主持人请出会议", dialogText());
        dialogButton(R.id.dlg_tb_btn_cancel);
        // Removal by the host reaches the listener as left 209.
        assertTrue(events.contains("left 209"));
        endScreen();

        join(CONFIG);
        // Disconnect reasons 301 and 302 each bring their own dialog, and closing it with cancel
        // finishes the screen.
        StandInMeeting.disconnect(301);
        idleFor(500);
        assertEquals("您的帐号已在其他地方加入会议", dialogText());
        dialogButton(R.id.dlg_tb_btn_cancel);
        endScreen();

        join(CONFIG);
        StandInMeeting.disconnect(302);
        idleFor(500);
        assertEquals("会议已被主持人或服务器结束", dialogText());
        dialogButton(R.id.dlg_tb_btn_cancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingRotationMobileTipDevicePermissionAndPhoneCall() throws Exception {
        join(CONFIG);
        // StandInMeeting's private sRecording must be true right after join, so recording runs
        // from the start.
        Field recording = StandInMeeting.class.getDeclaredField("sRecording");
        recording.setAccessible(true);
        assertTrue((Boolean) recording.get(null));

        // In a landscape configuration the bottom toolbar's bottom margin must become dp_30.
        controller.configurationChange(landscape());
        idle();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dp_30),
                ((RelativeLayout.LayoutParams) view(R.id.ll_toolbar_bottom).getLayoutParams()).bottomMargin);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching to a mobile network, announced by the connectivity broadcast, must bring the
        // mobile-data toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("您正在使用移动网络，请注意流量", ShadowToast.getTextOfLatestToast());

        // The first tap turns the microphone off; once RECORD_AUDIO is denied, turning it on again
        // must open the permission dialog instead.
        tap(R.id.iv_toolbar_audio);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.iv_toolbar_audio);
        assertEquals("无法使用麦克风或摄像头，请在系统设置中允许本应用使用", dialogText());
        dialogButton(R.id.dlg_tb_btn_cancel);

        // a call answered with the settings open: the screen leaves, and the preview is stopped
        tap(R.id.iv_toolbar_set);
        ViewGroup preview = (ViewGroup) view(R.id.mtgui_local_video_preview);
        assertEquals(1, preview.getChildCount());
        // From here view animations step only while drawn, as on a device: the popup hidden as
        // the screen is torn down is detached at once, so its hide animation never runs.
        ShadowView.setUseRealViewAnimations(true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call state, broadcast as a phone-state change, must make the screen leave
        // the meeting with left 0 and finish, and the settings preview must end up empty.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idleFor(500);
        assertTrue(events.contains("left 0"));
        assertTrue(activity.isFinishing());
        assertEquals(0, preview.getChildCount());
    }

    @Test
    public void liveUsersCountdownTicksAndHidesWhileLive() {
        // StandInMeeting is set up before join with user type 3 and a 90 s countdown, so the
        // minutes read 01 at the start (1 min 30 s) and 00 once 31 s have passed (59 s left).
        StandInMeeting.userType = 3;
        StandInMeeting.params.put("countDown", true);
        StandInMeeting.countDown = 90;
        join(CONFIG);
        assertTrue(view(R.id.tv_minute).isShown());
        assertEquals("01", text(R.id.tv_minute));
        idleFor(31000);
        assertEquals("00", text(R.id.tv_minute));

        // Going live must hide the countdown and ending the live must show it again; 91 s later,
        // well past the 90 s counted from the start, it must be hidden.
        StandInMeeting.setLive(true);
        idle();
        assertFalse(view(R.id.tv_minute).isShown());
        StandInMeeting.setLive(false);
        idle();
        assertTrue(view(R.id.tv_minute).isShown());
        idleFor(91000);
        assertFalse(view(R.id.tv_minute).isShown());

        // a countdown of a month counts from its days
        StandInMeeting.countDown = 30 * 86400;
        StandInMeeting.setLive(true);
        StandInMeeting.setLive(false);
        idle();
        assertTrue(view(R.id.tv_day).isShown());
        assertEquals("29", text(R.id.tv_day));
        assertEquals("23", text(R.id.tv_hour));
    }

    @Test
    public void networkOverlayAskedForBeforeTheToolbarIsBuiltShows() {
        FrameLayout parent = new FrameLayout(app);
        MtgUIToolbar toolbar = new MtgUIToolbar();
        // The overlay is requested before createView, and the view that createView builds must
        // still show it.
        toolbar.ShowNetwork(true);
        toolbar.createView(app, parent);
        assertEquals(View.VISIBLE, ((View) parent.findViewById(R.id.rl_network_stream_data).getParent()).getVisibility());
        toolbar.destroyView();
    }

    @Test
    public void participantMadeHostWithSettingsOpenGetsTheModeAndFollowControls() {
        join(CONFIG);
        // Meeting sync is turned on while we are still host; after we lose host, settings must
        // hide the follow row and disable free mode, and setHost(SELF) must restore both while
        // settings stay open.
        control().setMeetingSynchr(true);
        becomeParticipant();
        tap(R.id.iv_toolbar_set);
        assertEquals(View.GONE, view(R.id.ll_meeting_set_follow_presenter).getVisibility());
        assertFalse(view(R.id.rb_meeting_set_conf_mode_free).isEnabled());
        StandInMeeting.setHost(SELF);
        idleFor(500);
        assertEquals(View.VISIBLE, view(R.id.ll_meeting_set_follow_presenter).getVisibility());
        assertTrue(view(R.id.rb_meeting_set_conf_mode_free).isEnabled());
        assertTrue(view(R.id.sb_meeting_set_follow_presenter).isEnabled());
    }

    @Test
    public void popupOpenedWhileTheLastOneSlidesOutShowsOnlyTheNewOne() {
        join(CONFIG);
        becomeParticipant();
        tap(R.id.iv_toolbar_more);
        tap(R.id.ll_meeting_more_information);
        activity.onBackPressed();
        // The click comes with no idling after the back press, so the new popup opens while the
        // information popup is still sliding out; a second later only the password popup may
        // remain.
        view(R.id.ll_meeting_more_be_host).performClick();
        idleFor(1000);
        assertNull(view(R.id.tv_meeting_information_meeting_id));
        assertTrue(view(R.id.et_meeting_presenter_password).isShown());
    }

    @Test
    public void aFailedInitialiseCanBeRetried() {
        // The SDK is uninitialised first so that only the engine's state decides the next answer.
        assertEquals(0, MtgUISDK.getInstance().unInitUISDK());
        // the engine is already created elsewhere, so initialising the SDK fails
        assertEquals(0, MtgEngine.shareInstance().create(app, "site.example"));
        assertEquals(8, MtgUISDK.getInstance().initUISDK(app, "site.example"));
        MtgEngine.shareInstance().destroy();
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "site.example"));
    }

    @Test
    public void aSecondScreenShareReplacesTheFirst() {
        join(CONFIG);
        StandInMeeting.addPeer(BOB, "Bob", true, false);
        StandInMeeting.addPeer(30003, "Cid", true, false);
        idleFor(500);
        // Cid's share, started while Bob's runs, must replace it; Bob stopping his older share
        // must change nothing, and only Cid's stop may return the screen to portrait.
        StandInMeeting.shareStart(BOB, "screen");
        idleFor(1000);
        StandInMeeting.shareStart(30003, "screen");
        idleFor(1000);
        assertEquals("[30003]", sharedScreens());
        StandInMeeting.shareStop(BOB);
        idleFor(1000);
        assertEquals("[30003]", sharedScreens());
        StandInMeeting.shareStop(30003);
        idleFor(1000);
        assertEquals("[]", sharedScreens());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private String sharedScreens() {
        // Collects the uids of windows whose dataType is 1, the value the main window has during a
        // screen share.
        List<Integer> uids = new ArrayList<>();
        for (DataWindowView w : windows()) {
            if (w.dataType == 1) {
                uids.add(w.uid);
            }
        }
        return uids.toString();
    }

    @Test
    public void followerSwapsSmallWindowsAsThePresenterLaysThemOut() {
        join(CONFIG);
        StandInMeeting.addPeer(BOB, "Bob", true, true);
        StandInMeeting.addPeer(30003, "Cid", false, true);
        StandInMeeting.addPeer(40004, "Dan", false, true);
        StandInMeeting.addPeer(50005, "Eve", false, true);
        idleFor(2000);
        // Bob presents and we follow, so a layout sent through StandInMeeting.syncLayout must be
        // applied here.
        StandInMeeting.setPresenter(BOB);
        idleFor(500);
        control().setFollowPresenter(true);
        List<DataWindowView> w = windows();
        assertEquals(5, w.size());
        // the main window stays; the third small window goes first and the first takes its place
        MtgSyncLayout layout = new MtgSyncLayout();
        // Each sub-item carries the window's uid and sourceId, and only the main window and the
        // fourth window in the list are sent.
        for (DataWindowView v : new DataWindowView[]{w.get(0), w.get(3)}) {
            MtgSyncSubItem item = new MtgSyncSubItem();
            item.uid = v.uid;
            item.sourceID = v.sourceId;
            layout.vctSyncSubItem.add(item);
        }
        StandInMeeting.syncLayout(layout);
        idleFor(500);
        assertEquals(java.util.Arrays.asList(w.get(0), w.get(3), w.get(2), w.get(1), w.get(4)), windows());
    }

    /** Runs the looper just until the listener has heard the n-th drop, before the rejoin answers. */
    private void dropHeard(int n) {
        // runOneTask is used instead of idle, which would run every queued task, the rejoin's
        // answer included.
        while (Collections.frequency(events, "disconnect 300") < n) {
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    private Configuration landscape() {
        // A copy of the current configuration, so only the orientation differs.
        Configuration c = new Configuration(activity.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return c;
    }
}
