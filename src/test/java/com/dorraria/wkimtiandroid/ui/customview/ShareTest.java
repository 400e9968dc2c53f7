/*
 * Runs the app's meeting-share flows under Robolectric and checks what each share target receives.
 * setUp sets the JVM default time zone to UTC and stores a local SiteServer's url() as the site
 * name, so the formatted meeting time and every link are predictable. tearDown undoes both. Each
 * test presses views through tap(), which clicks and then runs idle(0). Results are read back from
 * the clipboard, the latest toast and dialog, and the intents the activity started. install()
 * registers a package with the shadow package manager, so a target is tried once while missing and
 * again once present.
 */
package com.dorraria.wkimtiandroid.ui.customview;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.host.SiteServer;
import com.dorraria.wkimtiandroid.ui.activity.MainActivity;
import com.dorraria.wkimtiandroid.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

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
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

import static com.dorraria.wkimtiandroid.ui.activity.LinkJoinAndScanTest.idle;
import static com.dorraria.wkimtiandroid.ui.activity.LinkJoinAndScanTest.page;
import static com.dorraria.wkimtiandroid.ui.activity.LinkJoinAndScanTest.startHome;
import static com.dorraria.wkimtiandroid.ui.activity.LinkJoinAndScanTest.stopHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a meeting from the home page and from inside a meeting, and WeChat's answer, run as the app runs them:
 * the page's shareMeetingInfo through the bridge, the meeting's More → Share, the intent WeChat sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    // 2021-03-04 10:00 UTC, 90 minutes
    private static final long START = 1614852000000L;
    /**
     * Expected time range, formatted in UTC only because setUp changes the default zone. START at
     * 10:00 plus the shared duration of 5400 seconds (90 minutes) ends at 11:30.
     */
    private static final String TIME = "2021年03月04日 10:00-11:30";

    private SiteServer mServer;
    private Application mApp;
    private TimeZone mTimeZone;
    /**
     * The join link for meeting 12345 on the local server. Both share screens are expected to
     * copy, encode and send it unchanged.
     */
    private String mUrl;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can restore it, since TimeZone.setDefault is JVM-wide and UTC would
        // otherwise leak into later tests.
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mServer = new SiteServer().start();
        mApp = RuntimeEnvironment.getApplication();
        // Pointing the stored site at the local server is what makes the QQ imageUrl expectation
        // begin with mServer.url().
        SharedPereferencesUtils.saveSiteName(mApp, mServer.url());
        mUrl = mServer.url() + "/m/12345";
    }

    @After
    public void tearDown() {
        stopHome();
        mServer.stop();
        // Restored last, after the home activity and server are stopped.
        TimeZone.setDefault(mTimeZone);
    }

    /**
     * Once this PackageInfo is installed, the package manager reports the package present. The
     * share buttons then take their launch branch instead of showing their "not installed" toast.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /**
     * idle(0) runs work the click posted, so toasts, dialogs and started intents exist before the
     * caller asserts.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Reads item 0 of the primary clip. If nothing was copied, getPrimaryClip() is null and this
     * throws NullPointerException rather than failing an assertEquals.
     */
    private String clipboard() {
        return ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /** Reads back the QR code that the dialog shows. */
    private static String decodeQRCode(Dialog dialog) throws Exception {
        // Expects the dialog's content view to hold the ImageView as its first child, with a
        // BitmapDrawable. Any other layout fails with ClassCastException.
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies every ARGB pixel row by row with the stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer thresholds the luminance. QRCodeReader throws if it finds no code, and
        // that failure propagates out of the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void thePageSharesAMeetingFromTheHomeScreen() throws Exception {
        MainActivity home = startHome(null);
        // Here duration and startTime are sent as JSON strings, while the in-meeting test sends
        // them as numbers.
        page(home, "shareMeetingInfo", "{\"joinMeetingUrl\":\"" + mUrl + "\",\"meetingId\":\"12345\","
                + "\"meetingTopic\":\"Weekly\",\"duration\":\"5400\",\"startTime\":\"" + START + "\",\"hostDisplayName\":\"Ann\"}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_share_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_dialog).getVisibility());

        // Copy link is expected to put the bare join URL on the clipboard and show the
        // copy-success toast.
        tap(home, R.id.view_share_tv_copy_link);
        assertEquals(mUrl, clipboard());
        assertEquals(home.getString(R.string.share_copy_success), ShadowToast.getTextOfLatestToast());

        tap(home, R.id.view_share_tv_qr_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mUrl, decodeQRCode(dialog));
        dialog.dismiss();

        // The first tap happens before install(), so only the no-WeChat toast is expected. The
        // second tap is expected to start an intent addressed to the WeChat package.
        tap(home, R.id.view_share_tv_wechat);
        assertEquals(home.getString(R.string.share_no_wx_app), ShadowToast.getTextOfLatestToast());
        install(WXAPIFactory.WX_PACKAGE);
        tap(home, R.id.view_share_tv_wechat);
        Intent toWeChat = shadowOf(home).getNextStartedActivity();
        assertEquals(WXAPIFactory.WX_PACKAGE, toWeChat.getPackage());
        // The subject is a fixed prefix plus the topic. The text puts the meeting id, host name,
        // TIME and the join URL on separate lines.
        assertEquals("会议邀请：Weekly", toWeChat.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("会议号：12345\n主持人：Ann\n会议时间：" + TIME + "\n" + mUrl, toWeChat.getStringExtra(Intent.EXTRA_TEXT));

        tap(home, R.id.view_share_tv_qq);
        // The missing-QQ toast is compared with a literal string, not with a string resource.
        assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());
        install(Tencent.QQ_PACKAGE);
        tap(home, R.id.view_share_tv_qq);
        // QQ is started for a result. Sending RESULT_OK back lets the activity's result handling
        // run before the sheet is cancelled.
        ShadowActivity.IntentForResult toQQ = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, toQQ.intent.getPackage());
        assertEquals(mUrl, toQQ.intent.getStringExtra("targetUrl"));
        assertEquals(mServer.url() + "/apk/images/mobile_icon.png", toQQ.intent.getStringExtra("imageUrl"));
        shadowOf(home).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent());

        // Cancel hides rl_dialog at once, but the outer container only after idle(300). Asserting
        // the container before that idle would see it still visible.
        tap(home, R.id.view_share_bt_share_cancel);
        assertEquals(View.GONE, home.findViewById(R.id.rl_dialog).getVisibility());
        idle(300);
        assertEquals(View.GONE, home.findViewById(R.id.fl_share_container).getVisibility());
    }

    @Test
    public void moreThenShareInsideAMeetingOffersTheSameFourShares() {
        MainActivity home = startHome(null);
        // joinMeeting takes meetingId, startTime and duration as JSON numbers.
        page(home, "joinMeeting", "{\"meetingToken\":\"tok\",\"meetingId\":12345,\"displayName\":\"Bob\",\"userName\":\"bob\","
                + "\"hostDisplayName\":\"Ann\",\"meetingTopic\":\"Weekly\",\"joinMeetingUrl\":\"" + mUrl + "\","
                + "\"startTime\":" + START + ",\"duration\":5400}");
        // A confirmation dialog from the meeting UI library may be up before the meeting launches.
        // Its OK button is pressed when it is showing; otherwise the launch intent is expected
        // straight away.
        Dialog mobileData = ShadowDialog.getLatestDialog();
        if (mobileData != null && mobileData.isShowing()) {
            mobileData.findViewById(tb.mtguiengine.mtgui.R.id.dlg_tb_btn_ok).performClick();
        }
        // The meeting activity is looked up on the application's shadow, not on home's.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MtgUIMeetingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives create, start and resume. The finally block always pauses, stops and
        // destroys it, even when an assertion fails.
        ActivityController<MtgUIMeetingActivity> meeting = Robolectric.buildActivity(MtgUIMeetingActivity.class, intent).setup();
        try {
            // Lets the meeting screen settle before the toolbar's More button is tapped.
            idle(500);
            tap(meeting.get(), tb.mtguiengine.mtgui.R.id.iv_toolbar_more);
            tap(meeting.get(), tb.mtguiengine.mtgui.R.id.ll_meeting_more_share);
            // isShown() is true only if the view and every ancestor are visible, so this proves
            // the share panel itself opened.
            assertTrue(meeting.get().findViewById(R.id.share_meeting_tv_wechat).isShown());

            tap(meeting.get(), R.id.share_meeting_tv_copy_link);
            assertEquals(mUrl, clipboard());
            tap(meeting.get(), R.id.share_meeting_tv_wechat);
            // WeChat is never installed in this test, so the in-meeting button is expected to give
            // the same resource string as the home page.
            assertEquals(home.getString(R.string.share_no_wx_app), ShadowToast.getTextOfLatestToast());
            tap(meeting.get(), R.id.share_meeting_tv_qr_code);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();

            // QQ is installed before its tap so the launch branch runs. The request code and
            // summary come from the meeting screen's own QQ path.
            install(Tencent.QQ_PACKAGE);
            tap(meeting.get(), R.id.share_meeting_tv_qq);
            ShadowActivity.IntentForResult toQQ = shadowOf(meeting.get()).getNextStartedActivityForResult();
            assertEquals(Tencent.REQUEST_QQ_SHARE, toQQ.requestCode);
            // Same lines as the WeChat text above, but without the trailing join URL.
            assertEquals("会议号：12345\n主持人：Ann\n会议时间：" + TIME, toQQ.intent.getStringExtra("summary"));
        } finally {
            meeting.pause().stop().destroy();
        }
    }

    @Test
    public void weChatsAnswerToAShareShowsItsToastAndCloses() throws Exception {
        // The reply is addressed to an alias name. The assertion checks the manifest maps that
        // alias onto WXEntryActivity, so a reply sent to the alias reaches this class.
        ComponentName alias = new ComponentName(mApp, "cn.org.wangyangming.meetingcloud.wxapi.WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(), mApp.getPackageManager().getActivityInfo(alias, 0).targetActivity);
        // The reply carries command type 2 and ERR_USER_CANCEL, the case whose toast is checked
        // below.
        Intent answer = new Intent().setComponent(alias)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 2).putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        // Only create() is driven: the toast and finish() are expected to happen during onCreate.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertEquals("发送取消!", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
