/*
 * Drives the meeting screen's participant list end to end: each test joins a meeting through
 * MtgUISDK, scripts server events through StandInMeeting, idles the main looper so they reach the
 * UI, then reads rows, icons, popups, toasts and dialogs. setUp initialises the SDK and captures
 * our own MtgUser from the join callback, join builds the activity from the intent the SDK starts,
 * and tearDown tears the activity and SDK down and clears static broadcast state so tests don't
 * leak into each other. The view helpers locate shown popup content by walking up to the
 * fl_content container. The last three tests check the status and counting rules directly on the
 * model objects.
 */
package tb.mtguiengine.mtgui.module.userlist;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tb.mtgengine.mtg.shadows.StandInMeeting;
import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUserVideo;
import tb.mtguiengine.mtgui.utils.MtgUIUserStatusModule;
import tb.mtguiengine.mtgui.utils.MtgBroadcastModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The participant list and what hangs off it, in a meeting started as the app starts it
 * (MtgUISDK.getInstance()) on the stand-in engine, with participants brought in through the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MtgUIUserListTest {
    /**
     * User ids handed to StandInMeeting; SELF is the id used for ourselves in setHost, permission
     * and videoPermission calls, BOB and CAROL are added as peers by join.
     */
    private static final int SELF = 10001, BOB = 20002, CAROL = 30003;
    private static final String CAM = StandInMeeting.CAMERA;
    /**
     * Join config passed verbatim to joinMeeting; the displayName here is why our own row reads
     * "Ann".
     */
    private static final String CONFIG = "{\"meetingToken\":\"tok\",\"meetingId\":4321,\"displayName\":\"Ann\",\"userName\":\"ann\"}";

    /**
     * Set in setUp; used for permissions, the started-activity intent, string lookups and popup
     * windows.
     */
    private Application app;
    /**
     * Null until join runs, which is why tearDown checks it before driving the lifecycle down.
     */
    private ActivityController<MtgUIMeetingActivity> controller;
    private MtgUIMeetingActivity activity;
    /** Ourselves as the SDK hands us to the app's listener. */
    private MtgUser self;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // initUISDK must return 0 here, otherwise every later step runs against an uninitialised
        // SDK.
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, "site.example"));
        // A dynamic proxy stands in for the app's listener so the test needs no concrete
        // implementation; every callback other than onMeetingJoined is ignored.
        MtgUISDK.getInstance().setMeetingListener((IMtgUIMeetingListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IMtgUIMeetingListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMeetingJoined")) {
                        // args[1] is our own user; devices() reads it later, so it must be set
                        // before any test calls devices().
                        self = (MtgUser) args[1];
                    }
                    return null;
                }));
    }

    @After
    public void tearDown() throws Exception {
        // Skips the lifecycle calls when a test never joined or the activity already finished
        // itself.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The SDK is a process-wide singleton, so it is uninitialised after every test; the idle
        // that follows lets work it posts run before static state is cleared.
        MtgUISDK.getInstance().unInitUISDK();
        idle();
        // the receivers kept by the broadcast module end with this test's application
        Field receivers = MtgBroadcastModule.class.getDeclaredField("msBroadcastInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
    }

    private void idle() {
        // Half a second of looper time is enough for the posted UI updates these tests wait on;
        // longer waits use idleFor directly.
        idleFor(500);
    }

    private void idleFor(long ms) {
        // Advances the paused main looper's clock, so delayed posts such as the request timeout
        // fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Joins as the app does (we are host), with Bob (microphone on) and Carol (camera on). */
    private void join() {
        MtgUISDK.getInstance().joinMeeting(CONFIG, null, null, 0, null, null);
        // joinMeeting itself only starts the meeting activity; Robolectric records that intent,
        // and the test builds the activity from it so it sees the same extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() drives the activity through create, start and resume, so its views exist when
        // the test reads them.
        controller = Robolectric.buildActivity(MtgUIMeetingActivity.class, intent).setup();
        activity = controller.get();
        // The join must settle, and onMeetingJoined fire, before peers arrive; otherwise the peers
        // would be added to a meeting the UI has not yet entered.
        idle();
        StandInMeeting.addPeer(BOB, "Bob", true, false);
        StandInMeeting.addPeer(CAROL, "Carol", false, true);
        idle();
    }

    /** Bob becomes host and takes our permissions. */
    private void joinAsParticipant() {
        join();
        StandInMeeting.setHost(BOB);
        // Takes away our audio and our camera rights so the request screen has something to ask
        // for.
        StandInMeeting.permission(SELF, 1, false);
        StandInMeeting.videoPermission(SELF, CAM, false);
        idle();
    }

    private void tap(View v) {
        // Asserting enabled first makes a disabled control fail loudly, because performClick on it
        // would otherwise pass quietly with nothing happening.
        assertTrue(v.isEnabled());
        v.performClick();
        idle();
    }

    private void openList() {
        tap(activity.findViewById(R.id.iv_toolbar_userlist));
    }

    private RecyclerView list() {
        // content returns the top of the popup that holds the list, and findViewById then reaches
        // the RecyclerView inside it, or returns that view itself when it is the top.
        return content(R.id.rlv_userlist).findViewById(R.id.rlv_userlist);
    }

    /** The rows as the user reads them: a role bar's text, then the name. */
    private List<String> rows() {
        // Only attached child views are read, so rows outside the laid-out area would be missed;
        // the tall w360dp-h2000dp screen in @Config keeps every row of these tests on screen.
        List<String> rows = new ArrayList<>();
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A row can show both parts: the first row of a group shows the role bar text, for
            // example the host label, and then the name under it.
            if (row.findViewById(R.id.rl_userlist_item_role).getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.tv_userlist_item_role)).getText().toString());
            }
            if (row.findViewById(R.id.ll_userlist_item_info).getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.tv_userlist_item_name)).getText().toString());
            }
        }
        return rows;
    }

    private View row(String name) {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Matches on the name text only, so the first row carrying that name wins; a missing
            // name fails with the current rows in the message.
            if (name.equals(((TextView) row.findViewById(R.id.tv_userlist_item_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private View header() {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // The header is the first row whose name block is hidden, i.e. a row that shows only a
            // role bar; the global switches live there.
            if (row.findViewById(R.id.ll_userlist_item_info).getVisibility() != View.VISIBLE) {
                return row;
            }
        }
        throw new AssertionError("no header");
    }

    /** The shown popup content that holds a view of this id. */
    private View content(int id) {
        List<View> found = new ArrayList<>();
        // Searches the whole decor view, because popups are attached to the activity window rather
        // than to the list.
        collect(activity.getWindow().getDecorView(), id, found);
        for (View v : found) {
            View c = v;
            // Climbs to the direct child of fl_content; every match must sit under such a
            // container.
            while (((View) c.getParent()).getId() != R.id.fl_content) {
                c = (View) c.getParent();
            }
            // fl_content's parent is the popup itself, and several popups may hold the same id
            // while hidden, so only a visible popup whose content is shown counts.
            View popup = (View) c.getParent().getParent();
            if (popup.getVisibility() == View.VISIBLE && c.isShown()) {
                return c;
            }
        }
        // Null means no visible popup holds the id; tests assert this to prove a popup closed.
        return null;
    }

    /**
     * Depth-first collection of every view with the id, including v itself.
     */
    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** State shown by a row's icon: "-" hidden, "off", "on". */
    private static String icon(View row, int id) {
        View v = row.findViewById(id);
        // The selected state is read as "on", so this works for any icon view that uses selection
        // for its state; toolbar() reuses it on the decor view.
        return v.getVisibility() != View.VISIBLE ? "-" : v.isSelected() ? "on" : "off";
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String string(int id) {
        return app.getString(id);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listShowsEveryoneSortedWithDevicesAndTips() {
        join();
        // Carol asks for a right and Bob raises his hand, so each row should show exactly one kind
        // of tip.
        StandInMeeting.request(CAROL, 1, true);
        StandInMeeting.handsUp(BOB, true);
        idle();
        openList();
        // Ann is under the host bar, and the participant count of 2 covers only Bob and Carol,
        // leaving us out because we head the host group.
        assertEquals(Arrays.asList(string(R.string.host), "Ann",
                String.format(string(R.string.mtgui_userlist_participant_count), 2), "Bob", "Carol"), rows());
        View bob = row("Bob"), carol = row("Carol");
        assertEquals("on", icon(bob, R.id.iv_userlist_item_audio));
        assertEquals("off", icon(bob, R.id.iv_userlist_item_video));
        assertEquals("off", icon(carol, R.id.iv_userlist_item_audio));
        assertEquals("on", icon(carol, R.id.iv_userlist_item_video));
        assertTrue(shown(bob, R.id.iv_userlist_item_hand_up_tips));
        assertFalse(shown(bob, R.id.iv_userlist_item_request_tips));
        assertTrue(shown(carol, R.id.iv_userlist_item_request_tips));
        assertFalse(shown(carol, R.id.iv_userlist_item_hand_up_tips));
    }

    @Test
    public void hostTakesGivesAndOpensFromARowAndSetsTheGlobalSwitches() {
        join();
        openList();
        // Each tap on a peer's audio icon toggles that peer's right, so two taps return it to on.
        tap(row("Bob").findViewById(R.id.iv_userlist_item_audio));
        assertEquals("off", icon(row("Bob"), R.id.iv_userlist_item_audio));
        tap(row("Bob").findViewById(R.id.iv_userlist_item_audio));
        assertEquals("on", icon(row("Bob"), R.id.iv_userlist_item_audio));
        // The peer's own audio change turns the icon off without the host acting, and the host's
        // tap turns it back on.
        StandInMeeting.peerAudio(BOB, 1);
        idle();
        assertEquals("off", icon(row("Bob"), R.id.iv_userlist_item_audio));
        tap(row("Bob").findViewById(R.id.iv_userlist_item_audio));
        assertEquals("on", icon(row("Bob"), R.id.iv_userlist_item_audio));

        tap(row("Carol").findViewById(R.id.iv_userlist_item_video));
        assertEquals("off", icon(row("Carol"), R.id.iv_userlist_item_video));
        tap(row("Carol").findViewById(R.id.iv_userlist_item_video));
        assertEquals("on", icon(row("Carol"), R.id.iv_userlist_item_video));
        // The same as for audio, but per camera: the change names CAM, the camera Carol's row
        // shows.
        StandInMeeting.peerVideo(CAROL, CAM, 1);
        idle();
        assertEquals("off", icon(row("Carol"), R.id.iv_userlist_item_video));
        tap(row("Carol").findViewById(R.id.iv_userlist_item_video));
        assertEquals("on", icon(row("Carol"), R.id.iv_userlist_item_video));

        // Taken from the header row, which is only there while we are host.
        View audioGlobal = header().findViewById(R.id.sb_userlist_item_audio_global);
        View videoGlobal = header().findViewById(R.id.sb_userlist_item_video_global);
        assertTrue(audioGlobal.isShown());
        tap(audioGlobal);
        tap(videoGlobal);
        // when the list is drawn again, the switches show the meeting's global rights
        list().getAdapter().notifyDataSetChanged();
        idle();
        assertTrue(((android.widget.Checkable) header().findViewById(R.id.sb_userlist_item_audio_global)).isChecked());
        // A second tap on the audio switch clears audio only; the video switch stays checked after
        // the next rebind.
        tap(header().findViewById(R.id.sb_userlist_item_audio_global));
        list().getAdapter().notifyDataSetChanged();
        idle();
        assertFalse(((android.widget.Checkable) header().findViewById(R.id.sb_userlist_item_audio_global)).isChecked());
        assertTrue(((android.widget.Checkable) header().findViewById(R.id.sb_userlist_item_video_global)).isChecked());
    }

    private boolean checked(View content, int id) {
        // Works for any switch view that implements Checkable, such as the permission switches.
        return ((android.widget.Checkable) content.findViewById(id)).isChecked();
    }

    @Test
    public void hostMenuSwitchesRightsRolesAndRemovesAfterConfirm() {
        join();
        // Together with CAM from join, these two extra camera ids give Carol three cameras.
        StandInMeeting.peerVideo(CAROL, "cam1", 1);
        StandInMeeting.peerVideo(CAROL, "cam2", 1);
        idle();
        openList();
        tap(row("Bob").findViewById(R.id.iv_userlist_item_more));
        // The per-user menu is located by its host switch, which only that popup holds.
        View more = content(R.id.sb_meeting_permission_host);
        assertEquals("Bob", ((TextView) more.findViewById(R.id.tv_meeting_permission_name)).getText().toString());
        assertTrue(checked(more, R.id.sb_meeting_permission_audio));
        // Bob started with his microphone on, so the first tap takes audio away; both the menu
        // switch and the list row follow.
        tap(more.findViewById(R.id.sb_meeting_permission_audio));
        assertFalse(checked(more, R.id.sb_meeting_permission_audio));
        assertEquals("off", icon(row("Bob"), R.id.iv_userlist_item_audio));
        tap(more.findViewById(R.id.sb_meeting_permission_video));
        assertTrue(checked(more, R.id.sb_meeting_permission_video));
        assertEquals("on", icon(row("Bob"), R.id.iv_userlist_item_video));

        // The first tap makes Bob presenter, so a separate presenter bar appears above him; the
        // second tap takes it back, and the host bar again reads host and presenter.
        tap(more.findViewById(R.id.sb_meeting_permission_presenter));
        assertEquals(Arrays.asList(string(R.string.host), "Ann", string(R.string.presenter), "Bob"), rows().subList(0, 4));
        tap(more.findViewById(R.id.sb_meeting_permission_presenter));
        assertEquals(string(R.string.mtgui_userlist_host_and_presenter), rows().get(0));
        assertFalse(checked(more, R.id.sb_meeting_permission_presenter));

        // Carol has three cameras: one switch each, at most two given
        activity.onBackPressed();
        idle();
        tap(row("Carol").findViewById(R.id.iv_userlist_item_more));
        more = content(R.id.sb_meeting_permission_host);
        RecyclerView cameras = more.findViewById(R.id.lv_meeting_permission_video_device);
        assertTrue(cameras.isShown());
        assertEquals(3, cameras.getChildCount());
        // Carol's row already showed one camera on, so the second camera's switch reaches the
        // limit of two; the third is refused with the max toast and stays unchecked.
        tap(cameras.getChildAt(1).findViewById(R.id.sb_meeting_permission_video_device));
        tap(cameras.getChildAt(2).findViewById(R.id.sb_meeting_permission_video_device));
        assertEquals(string(R.string.mtgui_tips_user_video_max), ShadowToast.getTextOfLatestToast());
        assertTrue(checked(cameras.getChildAt(1), R.id.sb_meeting_permission_video_device));
        assertFalse(checked(cameras.getChildAt(2), R.id.sb_meeting_permission_video_device));

        // Removal only happens after the confirm dialog's OK; the popup closes and the count drops
        // from 2 to 1.
        tap(more.findViewById(R.id.ll_meeting_permission_kickout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.mtgui_dialog_kickout_user), ((TextView) dialog.findViewById(R.id.dlg_tb_tv_title)).getText().toString());
        tap(dialog.findViewById(R.id.dlg_tb_btn_ok));
        assertNull(content(R.id.sb_meeting_permission_host));
        assertEquals(Arrays.asList(string(R.string.mtgui_userlist_host_and_presenter), "Ann",
                String.format(string(R.string.mtgui_userlist_participant_count), 1), "Bob"), rows());

        tap(row("Bob").findViewById(R.id.iv_userlist_item_more));
        // Passing host closes the menu and shows the cancel-host toast.
        tap(content(R.id.sb_meeting_permission_host).findViewById(R.id.sb_meeting_permission_host));
        assertNull(content(R.id.sb_meeting_permission_host));
        // we were presenter too: both go to Bob
        assertEquals(Arrays.asList(string(R.string.mtgui_userlist_host_and_presenter), "Bob"), rows().subList(0, 2));
        assertEquals(string(R.string.mtgui_tips_cancel_host), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostAnswersARequestAndClosingRefusesTheRest() {
        join();
        // Both of Carol's rights are taken first so that her audio and video requests have
        // something to ask for.
        StandInMeeting.permission(CAROL, 1, false);
        StandInMeeting.videoPermission(CAROL, CAM, false);
        StandInMeeting.request(CAROL, 1, true);
        StandInMeeting.videoRequest(CAROL, CAM, true);
        idle();
        openList();
        View tip = row("Carol").findViewById(R.id.iv_userlist_item_request_tips);
        assertTrue(tip.isShown());
        // Tapping the request tip opens the answer popup for that user, with one tip per pending
        // request.
        tap(tip);
        View answer = content(R.id.view_meeting_permission_divide);
        assertEquals("Carol", ((TextView) answer.findViewById(R.id.tv_meeting_permission_name)).getText().toString());
        assertTrue(answer.findViewById(R.id.iv_meeting_permission_audio_tips).isShown());
        assertTrue(answer.findViewById(R.id.iv_meeting_permission_video_tips).isShown());
        // Granting audio clears only the audio tip; the video request stays pending until the
        // popup closes.
        tap(answer.findViewById(R.id.sb_meeting_permission_audio));
        assertTrue(checked(answer, R.id.sb_meeting_permission_audio));
        assertFalse(answer.findViewById(R.id.iv_meeting_permission_audio_tips).isShown());
        assertEquals("on", icon(row("Carol"), R.id.iv_userlist_item_audio));

        // Closing the answer popup refuses what was left open: Carol's tip disappears and her
        // camera stays off.
        activity.onBackPressed();
        idle();
        assertNull(content(R.id.view_meeting_permission_divide));
        assertFalse(row("Carol").findViewById(R.id.iv_userlist_item_request_tips).isShown());
        assertEquals("off", icon(row("Carol"), R.id.iv_userlist_item_video));
    }

    @Test
    public void participantAsksGivesUpAndTheRequestLapsesAfterTwoMinutes() {
        joinAsParticipant();
        openList();
        // As a participant, the list offers a request button instead of the host's switches.
        tap(content(R.id.rlv_userlist).findViewById(R.id.tv_userlist_request_permission));
        View ask = content(R.id.iv_meeting_permission_audio_loading);
        // Turning the switch on sends the request and shows a toast and a spinner; turning it on
        // again withdraws the request and clears both the spinner and the tip on our own row.
        tap(ask.findViewById(R.id.sb_meeting_permission_audio));
        assertEquals(string(R.string.mtgui_tips_req_audio_permission_now), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.findViewById(R.id.iv_meeting_permission_audio_loading).isShown());
        assertTrue(checked(ask, R.id.sb_meeting_permission_audio));
        assertTrue(row("Ann").findViewById(R.id.iv_userlist_item_request_tips).isShown());
        tap(ask.findViewById(R.id.sb_meeting_permission_audio));
        assertFalse(ask.findViewById(R.id.iv_meeting_permission_audio_loading).isShown());
        assertFalse(row("Ann").findViewById(R.id.iv_userlist_item_request_tips).isShown());

        tap(ask.findViewById(R.id.sb_meeting_permission_video));
        assertEquals(string(R.string.mtgui_tips_req_video_permission_now), ShadowToast.getTextOfLatestToast());
        assertTrue(ask.findViewById(R.id.iv_meeting_permission_video_loading).isShown());
        // The tap already idled 500 ms, so the spinner is still there at 115.5 s and gone at 121.5
        // s; the lapse falls between the two, and the switch and tip reset with it.
        idleFor(115000);
        assertTrue(ask.findViewById(R.id.iv_meeting_permission_video_loading).isShown());
        idleFor(6000);
        assertFalse(ask.findViewById(R.id.iv_meeting_permission_video_loading).isShown());
        assertFalse(checked(ask, R.id.sb_meeting_permission_video));
        assertFalse(row("Ann").findViewById(R.id.iv_userlist_item_request_tips).isShown());
    }

    private String toolbar(int id) {
        // Reads the toolbar icon through the same shown, selected and hidden rule as the row
        // icons.
        return icon(activity.getWindow().getDecorView(), id);
    }

    /** Whether our microphone and camera are open. */
    private String devices() {
        // Reads the captured MtgUser, so it needs join to have run; only the CAM camera is
        // checked.
        return (self.isAudioEnabled() ? "mic" : "-") + " " + (self.isVideoEnabled(CAM) ? "cam" : "-");
    }

    /** We close our microphone and camera from the toolbar. */
    private void closeOwnDevices() {
        tap(activity.findViewById(R.id.iv_toolbar_audio));
        tap(activity.findViewById(R.id.iv_toolbar_video));
        // Proves the devices are closed, so that a later "mic cam" shows something reopened them.
        assertEquals("- -", devices());
    }

    @Test
    public void roleChangesReachToastsExitPopupDevicesHandButtonAndList() {
        join();
        assertEquals("mic cam", devices());
        // As host we have no hand-up button; losing host shows it again.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_toolbar_hand_up).getVisibility());
        tap(activity.findViewById(R.id.iv_toolbar_exit));
        android.widget.PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        assertTrue(exit.isShowing());

        // Losing host closes the open exit popup and shows the cancel-host toast.
        StandInMeeting.setHost(BOB);
        idle();
        assertEquals(string(R.string.mtgui_tips_cancel_host), ShadowToast.getTextOfLatestToast());
        assertFalse(exit.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_toolbar_hand_up).getVisibility());
        openList();
        assertEquals(Arrays.asList(string(R.string.host), "Bob"), rows().subList(0, 2));
        activity.onBackPressed();
        idle();

        closeOwnDevices();
        // Becoming host again reopens the microphone and camera we closed and hides the hand-up
        // button.
        StandInMeeting.setHost(SELF);
        idle();
        assertEquals(string(R.string.mtgui_tips_become_host), ShadowToast.getTextOfLatestToast());
        assertEquals("mic cam", devices());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_toolbar_hand_up).getVisibility());

        StandInMeeting.setHost(BOB);
        idle();
        closeOwnDevices();
        // Becoming presenter also reopens our devices, and we move under a presenter bar below
        // Bob's host bar.
        StandInMeeting.setPresenter(SELF);
        idle();
        assertEquals(string(R.string.mtgui_tips_become_presenter), ShadowToast.getTextOfLatestToast());
        assertEquals("mic cam", devices());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_toolbar_hand_up).getVisibility());
        openList();
        assertEquals(Arrays.asList(string(R.string.host), "Bob", string(R.string.presenter), "Ann"), rows().subList(0, 4));
        // Once Bob is presenter too, the bars merge into host and presenter, we drop back into the
        // counted group, and the hand-up button returns.
        StandInMeeting.setPresenter(BOB);
        idle();
        assertEquals(string(R.string.mtgui_tips_cancel_presenter), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_toolbar_hand_up).getVisibility());
        assertEquals(Arrays.asList(string(R.string.mtgui_userlist_host_and_presenter), "Bob",
                String.format(string(R.string.mtgui_userlist_participant_count), 2), "Ann"), rows().subList(0, 4));
    }

    @Test
    public void permissionChangesOpenAndCloseOurDevices() {
        join();
        StandInMeeting.setHost(BOB);
        idle();
        // A single permission change both shows a toast and closes our microphone; regaining it
        // reopens the device and the toolbar icon.
        StandInMeeting.permission(SELF, 1, false);
        idle();
        assertEquals(string(R.string.mtgui_tips_cancel_audio_permission), ShadowToast.getTextOfLatestToast());
        assertEquals("- cam", devices());
        assertEquals("off", toolbar(R.id.iv_toolbar_audio));
        StandInMeeting.permission(SELF, 1, true);
        idle();
        assertEquals(string(R.string.mtgui_tips_assign_audio_permission), ShadowToast.getTextOfLatestToast());
        assertEquals("mic cam", devices());
        assertEquals("on", toolbar(R.id.iv_toolbar_audio));

        closeOwnDevices();
        // After our devices were closed by hand, this global permission change reopens both of
        // them.
        StandInMeeting.globalPermission(3, true);
        idle();
        assertEquals("mic cam", devices());

        // The host can close and open a single camera of ours; only CAM changes here.
        StandInMeeting.hostSwitchesMyVideo(CAM, false);
        idle();
        assertEquals("mic -", devices());
        StandInMeeting.hostSwitchesMyVideo(CAM, true);
        idle();
        assertEquals("mic cam", devices());
        assertEquals("on", toolbar(R.id.iv_toolbar_video));
    }

    @Test
    public void aCameraThatGoesLeavesTheRow() {
        join();
        openList();
        assertEquals("on", icon(row("Carol"), R.id.iv_userlist_item_video));
        // A camera state of 0 hides the video icon entirely ("-") rather than showing it off.
        StandInMeeting.peerVideo(CAROL, CAM, 0);
        idle();
        assertEquals("-", icon(row("Carol"), R.id.iv_userlist_item_video));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void sortOrderIsHostPresenterCountSelfHandsLatestFirstRequestsRightsThenGbkName() throws InterruptedException {
        join();
        // Rights taken from Bob and Carol do not move them, because host and presenter bars come
        // first.
        StandInMeeting.permission(BOB, 1, false);
        StandInMeeting.videoPermission(CAROL, CAM, false);
        int uid = 40000;
        // ++uid numbers the new peers 40001 to 40008 in array order: 张三, bo, 李四, Al, Dan, Eve,
        // Fay, Gus.
        for (String name : new String[]{"张三", "bo", "李四", "Al", "Dan", "Eve", "Fay", "Gus"}) {
            StandInMeeting.addPeer(++uid, name, false, false);
        }
        StandInMeeting.setHost(BOB);
        StandInMeeting.setPresenter(CAROL);
        // Dan (40005) raises first and Eve (40006) a second later, so the latest-first rule lists
        // Eve above Dan.
        StandInMeeting.handsUp(40005, true);
        idle();
        Thread.sleep(1000);  // the server stamps a raised hand in seconds
        StandInMeeting.handsUp(40006, true);
        StandInMeeting.request(40007, 1, true);
        StandInMeeting.permission(40008, 1, true);
        idle();
        openList();
        // Group of 9 is us plus the eight new peers: Ann first, then the hands Eve and Dan, then
        // Fay's request, then Gus's right, then names in GBK order, so Latin comes before Chinese
        // and 李四 before 张三.
        assertEquals(Arrays.asList(string(R.string.host), "Bob", string(R.string.presenter), "Carol",
                String.format(string(R.string.mtgui_userlist_participant_count), 9), "Ann",
                "Eve", "Dan", "Fay", "Gus", "Al", "bo", "李四", "张三"), rows());

        // a lowered hand and a given request fall back among the others
        StandInMeeting.handsUp(40006, false);
        // Giving Fay what she asked for moves her from the requests group into the rights group,
        // where she sorts by name ahead of Gus; Eve, with her hand down, goes among the plain
        // names.
        StandInMeeting.permission(40007, 1, true);
        idle();
        assertEquals(Arrays.asList("Ann", "Dan", "Fay", "Gus", "Al", "Eve", "bo", "李四", "张三"), rows().subList(5, 14));
    }

    @Test
    public void deviceIconsFollowDevicePermissionAndOpenBits() {
        MtgUIUserStatusModule status = new MtgUIUserStatusModule();
        MtgUIUser user = new MtgUIUser(BOB);
        // Traced values: no status and no permission give 0; status 0x04 gives 3; permission 1
        // then gives 2; status 0x14 gives 1; permission 4 gives 3 again.
        assertEquals(0, status.audioStatus(user));
        user.setStatus(0x04);
        assertEquals(3, status.audioStatus(user));
        user.setPermission(1);
        assertEquals(2, status.audioStatus(user));
        user.setStatus(0x14);
        assertEquals(1, status.audioStatus(user));
        user.setPermission(4);
        assertEquals(3, status.audioStatus(user));

        // Video takes its state across all cameras: none gives 0; first camera status 0x08 gives
        // 3; second camera permission 2 gives 2; first camera status 0x28 gives 1.
        assertEquals(0, status.videoStatus(user));
        MtgUIUserVideo first = new MtgUIUserVideo("a"), second = new MtgUIUserVideo("b");
        user.addVideoInfo(first);
        user.addVideoInfo(second);
        first.setStatus(0x08);
        assertEquals(3, status.videoStatus(user));
        second.setPermission(2);
        assertEquals(2, status.videoStatus(user));
        first.setStatus(0x28);
        assertEquals(1, status.videoStatus(user));
    }

    @Test
    public void videoRightsAndRequestsAreCountedPerCamera() {
        MtgUIUser user = new MtgUIUser(CAROL);
        MtgUIUserVideo first = new MtgUIUserVideo("a"), second = new MtgUIUserVideo("b");
        user.addVideoInfo(first);
        user.addVideoInfo(second);
        // Permission changes on a camera object update the user's count directly, with no call on
        // the user itself.
        first.setPermission(2);
        second.setPermission(2);
        assertEquals(2, user.hasPermissionVideoNum);
        assertTrue(user.hasPermissionVideoAll());
        first.setPermission(0);
        assertEquals(1, user.hasPermissionVideoNum);
        assertFalse(user.hasPermissionVideoAll());
        // Removing a counted camera takes its count away: second was the one still granted, so the
        // count falls from 1 to 0.
        user.removeVideoInfo(second);
        assertEquals(0, user.hasPermissionVideoNum);
        assertFalse(user.hasPermissionVideo());

        assertFalse(user.hasReqPermissionVideo());
        // A camera with request 2 makes the user count as asking for video; the user's own request
        // 1 is read as asking for audio, and 4 is not.
        first.setReqPermission(2);
        assertTrue(user.hasReqPermissionVideo());
        user.setReqPermission(1);
        assertTrue(user.hasReqPermissionAudio());
        user.setReqPermission(4);
        assertFalse(user.hasReqPermissionAudio());

        // a plain entry is stored wrapped, and changes made through what is stored are counted
        MtgUserVideo plain = new MtgUserVideo();
        plain.setSourceID("c");
        user.addVideoInfo(plain);
        // Index 1 is the wrapped plain entry, since first remains at index 0; granting it through
        // the stored object raises the count from 0 to 1.
        user.getVctVideoInfo().get(1).setPermission(2);
        assertEquals(1, user.hasPermissionVideoNum);
    }
}
