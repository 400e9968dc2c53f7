package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for QQ's SDK entry point (a sign-in/share service that cannot be had). shareToQQ asks the package
 * manager whether QQ is installed; when it is, it hands the share (the Bundle's title, summary and targetUrl) to
 * QQ's share intent for a result, REQUEST_QQ_SHARE, which onActivityResultData turns into the listener's call;
 * when it is not, it says so and reports the failure to the listener.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                    .putExtra(Intent.EXTRA_TEXT, params.getString("summary") + "\n" + params.getString("targetUrl"))
                    .putExtra("qq_app_id", mAppId)
                    .putExtras(params);
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            Toast.makeText(activity, "QQ未安装", Toast.LENGTH_LONG).show();
            listener.onError(new UiError(-1, "QQ is not installed", QQ_PACKAGE));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data != null && data.getExtras() != null ? data.getExtras() : new Bundle());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
