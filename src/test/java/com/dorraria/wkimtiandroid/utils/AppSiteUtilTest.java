/*
 * Tests AppSiteUtil's site check and its default-site storage against a local SiteServer. check()
 * turns the asynchronous callback into one string, "ok <site> <url>" or "failed <site>", by idling
 * the main looper until an answer arrives or 10 seconds pass. The expected answers cover a bare
 * host, a full URL wrapped in spaces with a trailing slash, empty and null input, and a stopped
 * server.
 */
package com.dorraria.wkimtiandroid.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorraria.wkimtiandroid.host.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class AppSiteUtilTest {
    private SiteServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = new SiteServer().start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Runs the check and waits on the main looper for its answer: "ok <site> <url>" or "failed <site>". */
    static String check(Context context, String site) {
        // A one-element array lets the anonymous callback store its answer, since a captured local
        // must be effectively final.
        final String[] answer = new String[1];
        AppSiteUtil.SiteCheckRequest(context, site, new AppSiteUtil.SiteOperationCallback() {
            @Override
            public void onSiteCheckSuccessOnUiThread(String finalSiteName, String versionInfoUrl) {
                answer[0] = "ok " + finalSiteName + " " + versionInfoUrl;
            }

            @Override
            public void onSiteFailureOnUiThread(String failureSiteName) {
                answer[0] = "failed " + failureSiteName;
            }
        });
        // Waits at most 10 seconds. Each pass idles the main looper so UI-thread callbacks run,
        // then sleeps 20 ms for the request thread. On timeout it returns null, which fails the
        // caller's assertEquals.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because check declares no exceptions.
                throw new RuntimeException(e);
            }
        }
        return answer[0];
    }

    @Test
    public void aSiteWithoutSchemeGetsHttpAndTheVersionFileUrl() {
        String url = mServer.url();
        // site() is the address without a scheme; url() is the expected http form. The version
        // file is always expected at "/mobileVersion/meetingcloud_ver.txt" under it.
        assertEquals("ok " + url + " " + url + "/mobileVersion/meetingcloud_ver.txt", check(mContext, mServer.site()));
    }

    @Test
    public void aSiteWithSchemeKeepsItAndDropsTheTrailingSlash() {
        String url = mServer.url();
        // Expects the surrounding spaces and the trailing slash to be dropped, so " url/ " reports
        // plain url.
        assertEquals("ok " + url + " " + url + "/mobileVersion/meetingcloud_ver.txt", check(mContext, " " + url + "/ "));
    }

    @Test
    public void anEmptyOrUnansweringSiteFails() {
        // The string concatenation in the callback shows an empty site as "failed " with a
        // trailing space and a null site as "failed null".
        assertEquals("failed ", check(mContext, ""));
        assertEquals("failed null", check(mContext, null));
        String site = mServer.site();
        // After the server stops, the same site that passed in other tests is expected to fail.
        mServer.stop();
        assertEquals("failed " + site, check(mContext, site));
    }

    @Test
    public void theFirstRunStoresTheDefaultSiteAndLaterRunsKeepTheStoredOne() {
        // Robolectric starts each test with empty preferences, so the first call finds no stored
        // site and is expected to store DEFAULT_SITE_NAME.
        assertEquals(AppSiteUtil.DEFAULT_SITE_NAME, AppSiteUtil.getAndSetDefaultSiteName(mContext));
        assertEquals(AppSiteUtil.DEFAULT_SITE_NAME, SharedPereferencesUtils.getSiteName(mContext));
        SharedPereferencesUtils.saveSiteName(mContext, mServer.url());
        assertEquals(mServer.url(), AppSiteUtil.getAndSetDefaultSiteName(mContext));
    }
}
