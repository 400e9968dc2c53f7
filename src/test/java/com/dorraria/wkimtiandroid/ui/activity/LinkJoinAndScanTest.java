package com.dorraria.wkimtiandroid.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.host.ShadowHostCamera;
import com.dorraria.wkimtiandroid.host.SiteServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.njsbridge.core.TBBridgeWebViewModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joining by link (from another app) and by QR code (from the page's scan), run as Android delivers them: the
 * home screen on the stand-in site, the page's calls made through the bridge's page interface.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkJoinAndScanTest {
    private SiteServer mServer;
    private Application mApp;
    /**
     * Static because the static helpers set and clear it; a second startHome replaces it without
     * stopping the controller already held.
     */
    private static ActivityController<MainActivity> sHome;

    @Before
    public void setUp() throws Exception {
        mServer = new SiteServer().start();
        mApp = RuntimeEnvironment.getApplication();
        // Each home screen here starts on this server unless its intent names another site.
        SharedPereferencesUtils.saveSiteName(mApp, mServer.url());
    }

    @After
    public void tearDown() {
        stopHome();
        mServer.stop();
    }

    /** Starts the home screen (with a link's intent, or as the launcher does) and waits until its page is loaded. */
    public static MainActivity startHome(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The same five permissions are granted, so startup does not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        sHome = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final WebView webView = sHome.get().findViewById(R.id.webview);
        // Polls on the uptime clock for up to 10 seconds and returns even if no URL was loaded,
        // leaving any failure to the caller's assertions.
        for (long end = SystemClock.uptimeMillis() + 10000;
             shadowOf(webView).getLastLoadedUrl() == null && SystemClock.uptimeMillis() < end; ) {
            idle(20);
        }
        return sHome.get();
    }

    public static void stopHome() {
        if (sHome != null) {
            sHome.pause().stop().destroy();
            MtgUISDK.getInstance().unInitUISDK();
            // Cleared so that a second call does nothing.
            sHome = null;
        }
    }

    public static void idle(long ms) {
        // idleFor advances Robolectric's clock and runs the tasks due in that span, and the real
        // sleep gives background threads, such as the HTTP ones, the same time; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The page calls a native handler, as its script does. */
    public static void page(MainActivity home, String handler, String data) {
        WebView webView = home.findViewById(R.id.webview);
        ((TBBridgeWebViewModule.PageInterface) shadowOf(webView)
                .getJavascriptInterface(TBBridgeWebViewModule.NATIVE_INTERFACE_NAME)).callNative(handler, data, "cb");
        idle(0);
    }

    public static String pageUrl(MainActivity home) {
        return shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    public static String lastScript(MainActivity home) {
        return shadowOf((WebView) home.findViewById(R.id.webview)).getLastEvaluatedJavascript();
    }

    private static Intent viewLink(String link) {
        // the link's escape table: "-" is sent as "—", "/" as "-B", ":" as "-C", "%" as "-J"
        String escaped = link.replace("-", "—").replace("/", "-B").replace(":", "-C").replace("%", "-J");
        // The tbmc scheme with the BROWSABLE category is what the test resolves to
        // LinkJoinActivity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("tbmc://" + escaped)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void aLinkFromAnotherAppOpensTheHomeScreenOnItsSiteAndThePageIsToldShortLinkJoin() {
        String link = mServer.url() + "/m/12345";
        Intent view = viewLink(link);
        assertEquals(LinkJoinActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Only create() is run, because LinkJoinActivity is expected to finish there and hand the
        // link on.
        Activity linkJoin = Robolectric.buildActivity(LinkJoinActivity.class, view).create().get();
        assertTrue(linkJoin.isFinishing());

        // The intent LinkJoinActivity started becomes the home screen's start intent.
        MainActivity home = startHome(shadowOf(linkJoin).getNextStartedActivity());
        assertEquals(mServer.url() + "/mobile/index", pageUrl(home));
        page(home, "overLoad", "");
        assertTrue(lastScript(home).contains(JSONObject.quote("shortLinkJoin") + "," + JSONObject.quote(link)));
    }

    @Test
    public void aLinkWhileInAMeetingFirstAsksWhetherToLeaveIt() {
        // Wi-Fi, so that joinMeeting does not stop for the mobile-data confirm.
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity home = startHome(new Intent());
        page(home, "joinMeeting", "{\"meetingToken\":\"t1\",\"meetingId\":1001,\"displayName\":\"Ann\"}");
        // The meeting screen is built from the intent the app started; the 500 ms idle lets it
        // mark the app as in a meeting.
        Robolectric.buildActivity(MtgUIMeetingActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        idle(500);
        assertTrue(((MyApp) mApp).getIsInMeeting());

        String link = mServer.url() + "/m/1";
        Activity linkJoin = Robolectric.buildActivity(LinkJoinActivity.class, viewLink(link)).create().get();
        // While in a meeting, the link first raises a dialog. Cancel finishes the link screen,
        // starts nothing, and leaves the meeting running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(tb.mtguiengine.mtgui.R.id.dlg_tb_btn_cancel).performClick();
        assertTrue(linkJoin.isFinishing());
        assertNull(shadowOf(linkJoin).getNextStartedActivity());
        assertTrue(((MyApp) mApp).getIsInMeeting());

        linkJoin = Robolectric.buildActivity(LinkJoinActivity.class, viewLink(link)).create().get();
        // OK leaves the meeting and hands the link to MainActivity as join_link.
        ShadowDialog.getLatestDialog().findViewById(tb.mtguiengine.mtgui.R.id.dlg_tb_btn_ok).performClick();
        idle(500);
        assertFalse(((MyApp) mApp).getIsInMeeting());
        assertTrue(linkJoin.isFinishing());
        Intent next = shadowOf(linkJoin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("join_link"));
    }

    @Test
    public void theLinksEscapeTableIsUndone() {
        Activity linkJoin = Robolectric.buildActivity(LinkJoinActivity.class, viewLink("https://my-host:8443/m/12%34")).create().get();
        Bundle extras = shadowOf(linkJoin).getNextStartedActivity().getExtras();
        assertEquals("https://my-host:8443/m/12%34", extras.getString("join_link"));
        assertEquals("my-host:8443", extras.getString("site_name"));
        assertEquals("m", extras.getString("meeting_type"));
        assertEquals("12%34", extras.getString("meeting_id"));
    }

    @Test
    public void aLinkWithoutAMeetingOpensTheHomeScreenAsTheLauncherDoes() {
        for (String link : new String[] {"tbmc:x", "tbmc://abc", "tbmc://http-C-B-Bsite-Bm"}) {
            Activity linkJoin = Robolectric.buildActivity(LinkJoinActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
            assertTrue(linkJoin.isFinishing());
            Intent next = shadowOf(linkJoin).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertNull(next.getStringExtra("join_link"));
        }
    }

    @Test
    public void thePageScansAMeetingLinkAndTheHomeScreenSwitchesToItsSite() throws Exception {
        // With a null intent, Robolectric supplies a default one, as for a launcher start.
        MainActivity home = startHome(null);
        page(home, "scan", "");
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // The request code the home screen is expected to use for the scan.
        assertEquals(49374, scan.requestCode);
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup();

        // not a meeting link: the invalid-code screen, which closes on a tap
        assertTrue(ShadowHostCamera.showQRCode("hello"));
        Activity invalid = Robolectric.buildActivity(InvalidQRCodeActivity.class,
                shadowOf(scanner.get()).getNextStartedActivity()).setup().get();
        ((ViewGroup) invalid.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(invalid.isFinishing());
        assertFalse(scanner.get().isFinishing());
        // Brings the scanner back to the foreground, as returning from the invalid-code screen
        // does, before the next code.
        scanner.pause().resume();

        // a meeting link of another site name
        String link = "http://localhost:" + mServer.site().split(":")[1] + "/m/12345";
        assertTrue(ShadowHostCamera.showQRCode(link));
        assertTrue(scanner.get().isFinishing());
        assertEquals(link, shadowOf(scanner.get()).getResultIntent().getStringExtra("join_link"));
        shadowOf(home).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(),
                shadowOf(scanner.get()).getResultIntent());
        // The home screen switches to the link's site at once, and the link reaches the page by
        // script after the idle.
        assertEquals("http://localhost:" + mServer.site().split(":")[1] + "/mobile/index", pageUrl(home));
        idle(1000);
        assertTrue(lastScript(home).contains(JSONObject.quote("shortLinkJoin") + "," + JSONObject.quote(link)));
    }

    @Test
    public void cancellingTheSiteScreenAfterAScannedLinkChecksTheLinksSiteAgain() {
        MainActivity home = startHome(null);
        page(home, "scan", "");
        // Port 1 is used as an address where nothing answers, so checking that site fails.
        Intent scanned = new Intent().putExtra("join_link", "http://localhost:1/m/12345");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, scanned);
        page(home, "switchSite", "");
        // Cancelling the site screen makes the home screen check the scanned link's site again;
        // that check fails, so the fail view names localhost:1 and the screen stays open.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        View failed = home.findViewById(R.id.fl_fail_connect);
        for (long end = SystemClock.uptimeMillis() + 10000;
             failed.getVisibility() != View.VISIBLE && SystemClock.uptimeMillis() < end; ) {
            idle(20);
        }
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals("localhost:1", ((TextView) home.findViewById(R.id.tv_fail_connect_site_name)).getText().toString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void cancellingAScannedLinkBringsTheHomeSiteBack() {
        MainActivity home = startHome(null);
        page(home, "scan", "");
        Intent scanned = new Intent().putExtra("join_link", "http://localhost:1/m/12345");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, scanned);
        assertEquals("http://localhost:1/mobile/index", pageUrl(home));
        // cancleShortLink drops the scanned link and reloads the stored site's page.
        page(home, "cancleShortLink", "");
        assertEquals(mServer.url() + "/mobile/index", pageUrl(home));
        assertFalse(home.isFinishing());
    }
}
