/*
 * Checks five behaviours the meeting UI depends on, each on a widget or helper built against the
 * Robolectric application context. A switch is driven by its silent setters and then by a click,
 * while a list records every listener call. A horizontal scroll view is scrolled by simulated
 * touches and then by code, with its state reports recorded. The active network is swapped through
 * the ConnectivityManager shadow, a popup is shown and hidden, and a dialog manager is given
 * repeated IDs. Steps that depend on time advance the main looper's shadow clock, so posted
 * callbacks run only when a test idles it.
 */
package tb.mtguiengine.mtgui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tb.mtguiengine.mtgui.module.video.view.audiopowerview.ObservableHorizontalScrollView;
import tb.mtguiengine.mtgui.utils.MtgNetworkUtils;
import tb.mtguiengine.mtgui.view.MtgUIPopupView;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the meeting screen's jobs rest on, apart from the engine: switches refreshed from
 * engine state do not call back, the small-window strip learns when a scroll has come to rest,
 * the mobile-data tip knows a cellular network, a popup slides in whatever the orientation, and a
 * dialog ID stays with the dialog last shown under it.
 */
@RunWith(RobolectricTestRunner.class)
public class MtgUIRulesTest {

    /**
     * The Robolectric application that every widget here is built with; only the scroll and dialog
     * tests also create an activity.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void switchCallsListenerOnTapOnlyNotOnNoEventSetters() {
        MtgUISwitchButton sb = new MtgUISwitchButton(mContext);
        // Holds each value the listener receives, so an empty list proves that the silent setters
        // never fired it.
        final List<Boolean> heard = new ArrayList<>();
        sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                heard.add(isChecked);
            }
        });
        // None of the three setters notifies: the state ends at true after passing through false,
        // and the list stays empty.
        sb.setCheckedNoEvent(true);
        sb.setCheckedImmediatelyNoEvent(false);
        sb.setCheckedImmediatelyNoEvent(true);
        assertTrue(sb.isChecked());
        assertTrue(heard.isEmpty());

        // The click toggles the state from true to false and is the only path that notifies, so
        // exactly one false is heard and the label changes to the off-state text.
        sb.performClick();
        assertFalse(sb.isChecked());
        assertEquals("关", sb.getText().toString());
        assertEquals(1, heard.size());
        assertFalse(heard.get(0));
    }

    @Test
    public void scrollStateGoesTouchThenIdleAfterTheFingerIsLifted() {
        ObservableHorizontalScrollView sv = new ObservableHorizontalScrollView(mContext);
        LinearLayout content = new LinearLayout(mContext);
        // Content 3000 px wide inside a 500 px viewport gives the view room to scroll.
        content.setMinimumWidth(3000);
        sv.addView(content);
        // The view is placed in an activity window and then measured and laid out by hand at 500 x
        // 100.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(sv);
        sv.measure(500, 100);
        sv.layout(0, 0, 500, 100);
        final List<Integer> states = new ArrayList<>();
        sv.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ObservableHorizontalScrollView view, int scrollState) {
                states.add(scrollState);
            }

            @Override
            public void onScroll(ObservableHorizontalScrollView view, boolean isTouchScroll, int l, int t, int oldl, int oldt) {
            }
        });
        long t = SystemClock.uptimeMillis();
        // Down, a 130 px scroll and up go straight to onTouchEvent with one timestamp; the lift
        // alone reports state 1 at once.
        sv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sv.scrollTo(130, 0);
        sv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("[1]", states.toString());

        // The state 0 report arrives only after the looper clock moves on by 200 ms, so the idle
        // report is posted rather than sent on lift.
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals("[1, 0]", states.toString());

        // a scroll made by code (the snap) reports no state of its own
        sv.scrollTo(0, 0);
        shadowOf(getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals("[1, 0]", states.toString());
    }

    @Test
    public void mobileNetworkIsToldApartFromWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of TYPE_MOBILE must count as both connected and mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MtgNetworkUtils.isConnected(mContext));
        assertTrue(MtgNetworkUtils.isMobile(mContext));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The same connected state with TYPE_WIFI must not count as mobile.
        assertFalse(MtgNetworkUtils.isMobile(mContext));

        // With no active network at all, isConnected answers false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MtgNetworkUtils.isConnected(mContext));
    }

    @Test
    public void popupShownBeforeAnyOrientationIsSetSlidesInAndOut() {
        FrameLayout parent = new FrameLayout(mContext);
        MtgUIPopupView popup = new MtgUIPopupView();
        popup.createView(mContext, parent);
        // The content is a bare View, so only the popup's own show and hide logic is exercised.
        popup.showView(new MtgUIBasePopupContent() {
            @Override
            protected View createView(Context context, ViewGroup viewGroup) {
                return new View(context);
            }

            @Override
            protected void onShow() {
            }
        });
        assertTrue(popup.isShow());
        popup.hideView();
        // The hide is a slide-out over time, so isShow turns false only after the looper has run
        // for a while, here one second.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(popup.isShow());
        popup.destroyView();
    }

    @Test
    public void dialogIdStaysWithTheDialogShownUnderItUntilThatOneCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MtgUIDialogMgr mgr = new MtgUIDialogMgr();
        // Two shows under ID 5 with no close between them; the ID must stay tied to the second
        // one.
        mgr.showDialog(5, activity, "m", "t", "ok", null, null, null);
        mgr.showDialog(5, activity, "m", "t", "ok", null, null, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(mgr.isDlgShowing(5));
        // closeDlg(5) must dismiss the dialog shown last, which ShadowDialog reports as the
        // latest.
        mgr.closeDlg(5);
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the form with a checkbox: shown again it closes the first, and a button frees the id
        mgr.showDialog(6, activity, "m", "t", "ok", null, null, null, true, null);
        // Kept so the test can check that showing the checkbox form again under ID 6 dismisses
        // this one.
        Dialog first = ShadowDialog.getLatestDialog();
        mgr.showDialog(6, activity, "m", "t", "ok", null, null, null, true, null);
        shadowOf(getMainLooper()).idle();
        assertFalse(first.isShowing());
        // Tapping cancel in the latest dialog must release ID 6 in the manager.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tb_btn_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(mgr.isDlgShowing(6));
    }
}
