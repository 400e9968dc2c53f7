package com.dorraria.wkimtiandroid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

/**
 * The start (not a test): runs the app under Robolectric against the stand-in site. Starts the site server, points
 * the site setting at it, starts MyApp and MainActivity as Android would, answers the permission prompts as a user
 * who allows them, runs the main looper until the site check has answered, prints what the screen shows and writes
 * target/app-start.png. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SiteServer server = new SiteServer().start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SharedPereferencesUtils.saveSiteName(app, server.url());
            System.out.println("App: " + app.getClass().getName() + ", site: " + server.url());

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity shadowActivity = shadowOf(activity);
            WebView webView = activity.findViewById(R.id.webview);
            View failView = activity.findViewById(R.id.fl_fail_connect);
            ShadowActivity.PermissionsRequest answered = null;
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end
                    && (shadowOf(webView).getLastLoadedUrl() == null && failView.getVisibility() != View.VISIBLE
                    || shadowActivity.getLastRequestedPermission() != answered)) {
                ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    System.out.println("Permission asked and allowed: " + request.requestedPermissions[0]);
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    // the answer comes back the way the system hands it in
                    Intent answer = new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
                    ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                            ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                            ReflectionHelpers.ClassParameter.from(Intent.class, answer));
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // let the version check that follows the site check answer too
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            System.out.println("Screen still open: " + !activity.isFinishing());
            System.out.println("Page URL loaded: " + shadowOf(webView).getLastLoadedUrl());
            View decor = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(decor, texts);
            System.out.println("Visible texts:" + (texts.length() == 0 ? " (none; the page is drawn by the WebView)" : texts));

            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            OutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
