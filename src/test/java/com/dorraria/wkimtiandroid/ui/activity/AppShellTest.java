/*
 * Robolectric tests drive MainActivity, SetSiteActivity and the MyApp application against a local
 * SiteServer. The server serves the home page, a version file and an APK download, and tests
 * change volatile fields mid-test to steer each answer. setUp registers the three handlers, starts
 * the server and saves its URL as the site name, so every activity built afterwards loads from it;
 * tearDown stops the server and uninitialises the meeting SDK. The helpers poll while draining the
 * main looper, call native handlers through the WebView's JavaScript interface, and read the last
 * loaded URL or evaluated script off the WebView's shadow. Dialogs are found through Robolectric's
 * latest-dialog shadows and their buttons are clicked directly.
 */
package com.dorraria.wkimtiandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.host.SiteServer;
import com.dorraria.wkimtiandroid.ui.customview.AutoCompleteTextViewEX;
import com.dorraria.wkimtiandroid.utils.ActivitiesManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.njsbridge.core.TBBridgeWebViewModule;

/** The app shell's jobs, run against the stand-in site; the page's calls go through the bridge's page interface. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * Granted before each test so the home screen finds them already held; the permission test
     * denies this same set to make the screen ask for them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Payload the page hands to joinMeeting; the join test expects it to arrive unchanged as the
     * meeting screen's "meetingConfig" extra.
     */
    private static final String JOIN = "{\"meetingToken\":\"t1\",\"meetingId\":1001,\"displayName\":\"Ann\"}";

    private SiteServer mServer;
    private MyApp mApp;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile; false
     * makes /mobile/index answer 503 with an empty body.
     */
    private volatile boolean mSiteUp = true;
    /**
     * Version the server advertises; a value above 5.1.4 makes the app offer an update, while
     * 5.1.4 itself gives no prompt.
     */
    private volatile String mServerVersion = "5.1.4";
    /**
     * Counts version files served, so a test can wait until a check has really happened instead of
     * sleeping for a guessed time.
     */
    private final AtomicInteger mVersionRequests = new AtomicInteger();
    /**
     * A count of zero lets APK downloads through at once; a test swaps in a latch of one to hold a
     * download open until it counts down.
     */
    private volatile CountDownLatch mApkGate = new CountDownLatch(0);

    @Before
    public void setUp() throws IOException {
        mServer = new SiteServer();
        // Serves the page file from SiteServer.ROOT while the site is up, otherwise a 503, which
        // is what sends the app to its fail view.
        mServer.handle("/mobile/index", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                SiteServer.reply(exchange, mSiteUp ? 200 : 503, "text/html",
                        mSiteUp ? Files.readAllBytes(new File(SiteServer.ROOT, "mobile/index").toPath()) : new byte[0]);
            }
        });
        mServer.handle("/mobileVersion/meetingcloud_ver.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body starts with a byte order mark and holds a JSON array with one entry;
                // downurl is relative, and updatelog "log " + version is the text updatePrompt
                // looks for.
                String file = "\uFEFF[{\"verName\":\"TBMeetingCloud\",\"AndroidPhone\":{\"version\":\"" + mServerVersion
                        + "\",\"downurl\":\"../apk/TBApp.apk\",\"updatelog\":\"log " + mServerVersion + "\"}}]\n";
                SiteServer.reply(exchange, 200, "text/plain", file.getBytes("UTF-8"));
                // Counted only after the reply is written, so a count of n means n answers are
                // already on their way to the app.
                mVersionRequests.incrementAndGet();
            }
        });
        mServer.handle("/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Blocks the server's thread, not the test's; the boolean from await is
                    // ignored, so a gate left closed still lets the reply out after 10 seconds.
                    mApkGate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                SiteServer.reply(exchange, 200, "application/octet-stream", "APK".getBytes("UTF-8"));
            }
        });
        mServer.start();
        // The cast assumes Robolectric builds the manifest's application as MyApp and fails
        // otherwise.
        mApp = (MyApp) RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        // Saved before any activity is built, so each home screen in these tests starts on this
        // server unless a test saves another site.
        SharedPereferencesUtils.saveSiteName(mApp, mServer.url());
    }

    @After
    public void tearDown() {
        mServer.stop();
        try {
            MtgUISDK.getInstance().unInitUISDK();
        } catch (NullPointerException notInitialised) {
            // the SDK was never initialised in this test
        }
    }

    /**
     * Polls every 20 ms for up to 10 seconds and fails with "timed out" after that. Each round
     * idles the main looper, so callbacks posted by background work get to run. The condition is
     * checked first, so a condition already true returns without idling at all.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the version file was fetched, then lets its answer reach the main looper. */
    private void waitForVersionCheck(int requests) {
        // There is no signal for when the parsed answer reaches the UI, so after the request count
        // reaches the target it idles a further 300 ms by the clock.
        waitUntil(() -> mVersionRequests.get() >= requests);
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private MainActivity startHome(Intent intent) {
        // setup() takes the activity through create, start and resume, but the page load ends
        // asynchronously, so the method waits until either a URL was loaded or the fail view is
        // showing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        View failView = activity.findViewById(R.id.fl_fail_connect);
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null || failView.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** The page's script calls a native handler by name, as the page does through the bridge object. */
    private static void pageCalls(MainActivity activity, String handler, String data) {
        // The same object registered under the bridge's interface name that the page's script
        // sees, so calls take the page's path into native code.
        TBBridgeWebViewModule.PageInterface page = (TBBridgeWebViewModule.PageInterface)
                shadowOf(webView(activity)).getJavascriptInterface(TBBridgeWebViewModule.NATIVE_INTERFACE_NAME);
        // "js_1" is the callback id that any response is sent back under.
        page.callNative(handler, data, "js_1");
        // With a condition that is already true this returns at once without idling; the idle()
        // that follows is what runs the posted work.
        waitUntil(() -> true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastScript(MainActivity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    private static AlertDialog updatePrompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog with a positive button and a message beginning "log " counts as
        // the update prompt. Any other dialog, such as download progress, gives null, so waitUntil
        // keeps polling.
        return dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
                && shadowOf(dialog).getMessage() != null && shadowOf(dialog).getMessage().toString().startsWith("log ")
                ? dialog : null;
    }

    /** The user answers the last permission prompt; the answer comes back the way the system hands it in. */
    static void answerPermission(Activity activity, boolean allow) {
        // Assumes the activity has asked; with no request recorded this is null and the next lines
        // throw.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            // Granting first makes later permission checks agree with the answer handed in.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // One result per requested permission, all the same; for example, two permissions denied
        // give {DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Goes through Activity's hidden dispatch method with the framework's extra names, so
        // onRequestPermissionsResult is reached the way a system answer reaches it.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /**
     * Depth-first search that returns the first TextView whose text has the same characters as
     * text, or null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAppStartsTracksItsActivitiesAndLoadsTheStoredSitesPage() throws Exception {
        MainActivity activity = startHome(new Intent());
        // The page URL is the stored site plus "/mobile/index".
        assertEquals(mServer.url() + "/mobile/index", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());

        // Reflection reaches MyApp's private tracker; closing all its activities has to finish the
        // home screen, which shows the screen registered itself.
        Field field = MyApp.class.getDeclaredField("mActivitiesManager");
        field.setAccessible(true);
        ((ActivitiesManager) field.get(mApp)).closeAllActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVersionCheckAtStartPromptsOnlyForANewerVersionAndConfirmDownloads() {
        startHome(new Intent());
        // The first check sees 5.1.4, the installed version, so no prompt may appear.
        waitForVersionCheck(1);
        assertNull(updatePrompt());

        mServerVersion = "5.1.5";
        startHome(new Intent());
        waitUntil(() -> updatePrompt() != null);
        assertEquals("log 5.1.5", shadowOf(updatePrompt()).getMessage().toString());
        // Dismissed so that updatePrompt skips this stale dialog while the next home screen's
        // prompt is awaited.
        updatePrompt().dismiss();

        mServerVersion = "5.2.0";
        startHome(new Intent());
        waitUntil(() -> updatePrompt() != null);
        // Confirming downloads the APK into a file named with the advertised version; the install
        // intent is expected only after that.
        updatePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "dorraria/update/TBApp_5.2.0.apk");
        waitUntil(() -> {
            Intent next = shadowOf(mApp).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        // The install intent carries the package-archive MIME type, and the file it opens has to
        // exist.
        assertEquals("application/vnd.android.package-archive", shadowOf(mApp).getNextStartedActivity().getType());
        assertTrue(apk.isFile());
    }

    @Test
    public void aSiteThatDoesNotAnswerShowsTheFailViewWithRetryAndSetSite() {
        // The site answers 503, so the screen shows the fail view with the stored site name
        // instead of the page.
        mSiteUp = false;
        MainActivity activity = startHome(new Intent());
        View failView = activity.findViewById(R.id.fl_fail_connect);
        assertEquals(View.VISIBLE, failView.getVisibility());
        assertEquals(mServer.url(), ((TextView) activity.findViewById(R.id.tv_fail_connect_site_name)).getText().toString());

        activity.findViewById(R.id.bt_fail_connect_set_site).performClick();
        assertEquals(SetSiteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The site is put back up before retry, so retry loads the page and hides the fail view.
        mSiteUp = true;
        activity.findViewById(R.id.bt_fail_connect_retry).performClick();
        waitUntil(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null);
        assertEquals(mServer.url() + "/mobile/index", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, failView.getVisibility());
    }

    @Test
    public void aDeclinedUpdateClearsTheSiteFieldAndACancelledDownloadClosesTheSiteScreen() {
        // 5.1.5 makes saving the site raise the update prompt, and the closed gate keeps the APK
        // download from finishing.
        mServerVersion = "5.1.5";
        mApkGate = new CountDownLatch(1);
        SharedPereferencesUtils.saveSiteNameSet(mApp, mServer.url());
        ActivityController<SetSiteActivity> controller = Robolectric.buildActivity(SetSiteActivity.class).setup();
        controller.windowFocusChanged(true);
        SetSiteActivity setSite = controller.get();
        AutoCompleteTextViewEX field = setSite.findViewById(R.id.actv_site_name);
        setSite.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> updatePrompt() != null);
        // Declining the update is expected to empty the site field and keep the screen open.
        updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> field.getText().length() == 0);
        assertFalse(setSite.isFinishing());

        field.setText(mServer.url());
        setSite.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> updatePrompt() != null);
        updatePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting shows a ProgressDialog while the server holds the APK back.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(download.isShowing());
        // Cancelled while the download is still blocked; the gate opens only afterwards to free
        // the server thread. The screen is expected to finish with result 1 and start no install.
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mApkGate.countDown();
        waitUntil(setSite::isFinishing);
        assertFalse(download.isShowing());
        assertEquals(1, shadowOf(setSite).getResultCode());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void theSiteScreenChecksSavesAndReturnsTheSiteWhichTheHomeScreenLoads() throws IOException {
        // Five saved sites, comma-separated: showing all lists 5, and typing "c.ex" filters the
        // list to one.
        SharedPereferencesUtils.saveSiteNameSet(mApp, "a.example,b.example,c.example,d.example,e.example");
        ActivityController<SetSiteActivity> controller = Robolectric.buildActivity(SetSiteActivity.class).setup();
        controller.windowFocusChanged(true);
        SetSiteActivity setSite = controller.get();
        AutoCompleteTextViewEX field = setSite.findViewById(R.id.actv_site_name);
        View save = setSite.findViewById(R.id.tv_save);
        // The field opens with the current site.
        assertEquals(mServer.url(), field.getText().toString());

        field.setText("");
        // An empty field disables save.
        assertFalse(save.isEnabled());
        field.performFilterShowDrop(AutoCompleteTextViewEX.DropOption.SHOW_ALL);
        waitUntil(() -> field.getAdapter().getCount() == 5);
        field.setText("c.ex");
        waitUntil(() -> field.getAdapter().getCount() == 1);
        assertEquals("c.example", field.getAdapter().getItem(0));

        // Starting and then stopping a server gives an address where nothing answers, so saving it
        // has to bring up the failure dialog with a retry button.
        SiteServer dead = new SiteServer().start();
        dead.stop();
        field.setText(dead.site());
        assertTrue(save.isEnabled());
        save.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog failDialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(failDialog.getWindow().getDecorView(), setSite.getString(R.string.retry)));
        failDialog.dismiss();

        // The field takes site(), but the saved and returned value equals url(), so the screen is
        // expected to turn the typed site into the full URL.
        field.setText(mServer.site());
        save.performClick();
        waitUntil(setSite::isFinishing);
        assertEquals(1, shadowOf(setSite).getResultCode());
        Intent result = shadowOf(setSite).getResultIntent();
        assertEquals(mServer.url(), result.getStringExtra("site_name"));
        assertEquals(mServer.url(), SharedPereferencesUtils.getSiteName(mApp));
        // The new site is put first, ahead of the sites saved before.
        assertTrue(SharedPereferencesUtils.getSiteNameSet(mApp).startsWith(mServer.url() + ",a.example"));

        // the home screen, on another site, opens the site screen from the page and loads the returned site
        SiteServer other = new SiteServer().start();
        try {
            // The home screen starts on a different server, so loading the returned site is a
            // visible change.
            SharedPereferencesUtils.saveSiteName(mApp, other.url());
            MainActivity home = startHome(new Intent());
            pageCalls(home, "switchSite", "");
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(SetSiteActivity.class.getName(), opened.getComponent().getClassName());
            // Hands back result code 1 with the site screen's own result intent, as the site
            // screen returned it.
            shadowOf(home).receiveResult(opened, 1, result);
            waitUntil(() -> (mServer.url() + "/mobile/index").equals(shadowOf(webView(home)).getLastLoadedUrl()));
        } finally {
            other.stop();
        }
    }

    @Test
    public void joinMeetingFromThePageOpensTheMeetingScreenAfterAConfirmOnMobileData() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On Wi-Fi the join goes straight through: the page gets its response script and the
        // meeting screen starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = startHome(new Intent());
        pageCalls(activity, "joinMeeting", JOIN);
        assertTrue(lastScript(activity).contains("joinMeeting response to js"));
        Intent meeting = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MtgUIMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(JOIN, meeting.getStringExtra("meetingConfig"));

        // Sets the app's click-join flag, and mobile data now makes the join wait: nothing starts
        // until OK is pressed in the confirm dialog.
        mApp.setIsClickJoin(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        pageCalls(activity, "joinMeeting", JOIN);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        Dialog confirm = ShadowDialog.getLatestDialog();
        findText(confirm.getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
        assertEquals(MtgUIMeetingActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionInfoTellsThePageAndUpdataNewVirsonChecksAgain() {
        MainActivity activity = startHome(new Intent());
        // Waits so that the version check's answer is in before the page asks.
        waitForVersionCheck(1);
        pageCalls(activity, "versionInfo", "");
        // The expected script passes the handler name and the JSON as a quoted string;
        // hasNewVersion is false because the server still advertises 5.1.4.
        assertTrue(lastScript(activity), lastScript(activity).contains("\"updateVersionInfo\","
                + "\"{\\\"versionCode\\\":514,\\\"versionName\\\":\\\"5.1.4.180928.9ae8be3\\\",\\\"hasNewVersion\\\":false}\""));

        mServerVersion = "5.1.5";
        // Makes the app fetch the version file again, which now advertises 5.1.5 and so brings up
        // the prompt.
        pageCalls(activity, "updataNewVirson", "");
        waitUntil(() -> updatePrompt() != null);
        assertEquals("log 5.1.5", shadowOf(updatePrompt()).getMessage().toString());
    }

    @Test
    public void contactShowsTheCallDialogWhoseCancelClosesItAndNoOtherDialog() {
        MainActivity activity = startHome(new Intent());
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On mobile data this leaves a join confirm showing, so the test can check that the call
        // dialog's cancel closes only the call dialog.
        pageCalls(activity, "joinMeeting", JOIN);
        Dialog joinConfirm = ShadowDialog.getLatestDialog();

        // The number is sent padded with spaces, and the dialog has to show it without them.
        pageCalls(activity, "contact", " 10086 ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "10086"));
        findText(dialog.getWindow().getDecorView(), activity.getString(R.string.cancel)).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(joinConfirm.isShowing());
    }

    @Test
    public void statusBarColoursFromThePage() {
        MainActivity activity = startHome(new Intent());
        View decor = activity.getWindow().getDecorView();
        pageCalls(activity, "setWhiteStatusColor", "");
        // The white colour clears the light-status-bar flag, and the black colour sets it.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        pageCalls(activity, "setBlackStatusColor", "");
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void overLoadSendsThePendingLinkAndALinkToTheSameSiteKeepsThePage() {
        String link = mServer.site() + "/j/1001";
        // The join link and its site come in the start intent; the page still loads /mobile/index,
        // and overLoad makes the native side pass the link on as shortLinkJoin.
        MainActivity activity = startHome(new Intent().putExtra("join_link", link).putExtra("site_name", mServer.url()));
        assertEquals(mServer.url() + "/mobile/index", shadowOf(webView(activity)).getLastLoadedUrl());
        pageCalls(activity, "overLoad", "");
        assertTrue(lastScript(activity).contains("handleNative(\"shortLinkJoin\"," + JSONObject.quote(link)));

        // a second link to the same site: the page stays and gets the link once the site answers
        webView(activity).loadUrl("about:blank");
        String second = mServer.site() + "/j/1002";
        activity.onNewIntent(new Intent().putExtra("join_link", second).putExtra("site_name", mServer.url()));
        // JSONObject.quote gives the link as the quoted string the script carries.
        waitUntil(() -> lastScript(activity).contains(JSONObject.quote(second)));
        assertEquals("about:blank", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void thePermissionsAreAskedOneAfterAnotherAndADenialClosesTheScreen() {
        // With every permission denied, startup asks for one at a time: storage first, then camera
        // after storage is allowed.
        shadowOf(mApp).denyPermissions(PERMISSIONS);
        MainActivity activity = startHome(new Intent());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(activity, true);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        // Denying the second permission finishes the screen.
        answerPermission(activity, false);
        assertTrue(activity.isFinishing());
    }
}
