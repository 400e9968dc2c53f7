/*
 * Serves whatever text mFile holds at /ver.txt from a local SiteServer. The tests check
 * UpdateVersion.checkVersion's parsing and the cases where UpdateManager reports no update.
 * Parsing uses only the first line of the file, with the byte order mark removed. It reads the
 * entry whose verName is TBMeetingCloud, giving each device key its own version, download URL and
 * log.
 */
package com.dorraria.wkimtiandroid.utils.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorraria.wkimtiandroid.host.SiteServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The version file's parsing (UpdateVersion) and the no-update answers of UpdateManager's comparison. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {
    private SiteServer mServer;
    /**
     * Volatile because the server's handler thread reads it while the test thread assigns it.
     */
    private volatile String mFile;

    @Before
    public void setUp() throws IOException {
        mServer = new SiteServer();
        mServer.handle("/ver.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // mFile is read at request time, so a test must set it before calling
                // checkVersion. If it is still null, the handler throws.
                SiteServer.reply(exchange, 200, "text/plain", mFile.getBytes("UTF-8"));
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String node(String version) {
        return "{\"version\":\"" + version + "\",\"downurl\":\"http://x/" + version + ".apk\",\"updatelog\":\"log " + version + "\"}";
    }

    @Test
    public void theAppsEntryIsReadPerDeviceFromTheFirstLineWithoutItsByteOrderMark() {
        // The first line holds an unrelated entry (9.9.9) and the app's entry with phone and pad
        // versions. The stb version appears only on the second line, so the expected stb info is
        // null.
        mFile = "\uFEFF[{\"verName\":\"Other\",\"AndroidPhone\":" + node("9.9.9") + "},"
                + "{\"verName\":\"TBMeetingCloud\",\"AndroidPhone\":" + node("5.1.5") + ",\"AndroidPad\":" + node("5.2.0") + "}]\n"
                + "[{\"verName\":\"TBMeetingCloud\",\"AndroidStb\":" + node("6.0.0") + "}]";
        UpdateVersion updateVersion = new UpdateVersion();
        assertTrue(updateVersion.checkVersion(mServer.url() + "/ver.txt"));
        assertEquals("5.1.5", updateVersion.getPhoneUpdateVersionInfo().getVersionCode());
        assertEquals("http://x/5.1.5.apk", updateVersion.getPhoneUpdateVersionInfo().getDownloadUrl());
        assertEquals("log 5.1.5", updateVersion.getPhoneUpdateVersionInfo().getUpdateLog());
        assertEquals("5.2.0", updateVersion.getPadUpdateVersionInfo().getVersionCode());
        assertNull(updateVersion.getStbUpdateVersionInfo());
    }

    @Test
    public void anEntryWithoutVerNameOrAMissingFileFailsTheCheck() {
        // A well-formed entry without verName is expected to make checkVersion return false.
        mFile = "[{\"AndroidPhone\":" + node("5.1.5") + "}]";
        assertFalse(new UpdateVersion().checkVersion(mServer.url() + "/ver.txt"));
        // Nothing handles /none.txt, so the fetch is expected to fail and checkVersion to return
        // false.
        assertFalse(new UpdateVersion().checkVersion(mServer.url() + "/none.txt"));
    }

    @Test
    public void anOlderABadOrAMissingServerVersionIsNoUpdate() {
        // Counts onCheckNoUpdate calls; an array so the anonymous listener can increment it.
        final int[] noUpdate = new int[1];
        UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication(), new UpdateStrategy());
        manager.setUpdateListener(new UpdateManager.IUpdateListener() {
            @Override
            public void onCheckNoUpdate() {
                noUpdate[0]++;
            }

            @Override
            public void onCancelUpdate(int updateCode) {
            }

            @Override
            public void onConfirmUpdate() {
            }

            @Override
            public void onCancelDownload() {
            }
        });
        // Three files: an older phone version, a phone version with a non-numeric part, and an
        // entry with only a pad version. Each is expected to end in exactly one no-update
        // callback.
        String[] files = {"[{\"verName\":\"TBMeetingCloud\",\"AndroidPhone\":" + node("5.1.3") + "}]",
                "[{\"verName\":\"TBMeetingCloud\",\"AndroidPhone\":" + node("5.x.9") + "}]",
                "[{\"verName\":\"TBMeetingCloud\",\"AndroidPad\":" + node("6.0.0") + "}]"};
        for (int i = 0; i < files.length; i++) {
            mFile = files[i];
            manager.checkAppUpdate(mServer.url() + "/ver.txt", false, false, false, false);
            long end = System.currentTimeMillis() + 10000;
            // Waits, idling the main looper, until the counter passes i or 10 seconds elapse. The
            // assertEquals then requires exactly i + 1 callbacks, so a second report from one
            // check would also fail.
            while (noUpdate[0] <= i && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertEquals(i + 1, noUpdate[0]);
        }
        // None of the three checks may leave the manager marked as having a new version.
        assertFalse(manager.isHasNewVersion());
    }
}
