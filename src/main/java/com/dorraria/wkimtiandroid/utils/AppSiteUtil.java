/*
 * Supplies the stored or default site address and checks a site by requesting its index page.
 * SiteCheckRequest normalizes the address, then reports through the callback on the main thread,
 * even when the input is blank. Success passes the normalized site and its version-file URL;
 * failure passes the site string as given.
 */
package com.dorraria.wkimtiandroid.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dorraria.wkimtiandroid.utils.version.UpdateVersion;
import com.dorraria.wkimtiandroid.webapi.TBHttpResponse;
import com.dorraria.wkimtiandroid.webapi.TBHttpsManager;

import okhttp3.Call;
import okhttp3.Response;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

/**
 * 站点工具: 默认站点, 站点校验
 */
public class AppSiteUtil {
    // 首次启动使用的默认站点
    public static final String DEFAULT_SITE_NAME = "https://meeting.example.com";
    // 站点首页, 校验站点时请求
    private static final String SITE_INDEX_PATH = "/mobile/index";

    public interface SiteOperationCallback {
        void onSiteCheckSuccessOnUiThread(String finalSiteName, String versionInfoUrl);

        void onSiteFailureOnUiThread(String failureSiteName);
    }

    /**
     * 取已保存的站点; 没有时保存并返回默认站点
     */
    public static String getAndSetDefaultSiteName(Context context) {
        // An empty or missing stored value is replaced by DEFAULT_SITE_NAME, which is also saved,
        // so later calls read it back.
        String siteName = SharedPereferencesUtils.getSiteName(context);
        if (TextUtils.isEmpty(siteName)) {
            siteName = DEFAULT_SITE_NAME;
            SharedPereferencesUtils.saveSiteName(context, siteName);
        }
        return siteName;
    }

    /**
     * 在后台请求站点首页, 在UI线程回调: 成功时给出带协议头的站点和版本文件地址
     */
    public static void SiteCheckRequest(Context context, final String siteName, final SiteOperationCallback callback) {
        final Handler uiHandler = new Handler(context.getMainLooper());
        final String finalSiteName = _getSiteWithScheme(siteName);
        if (null == finalSiteName) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSiteFailureOnUiThread(siteName);
                }
            });
            return;
        }
        TBHttpsManager.getInstance().get(finalSiteName + SITE_INDEX_PATH, new TBHttpResponse() {
            @Override
            public void onSuccess(Call call, Response response) {
                // Only a 2xx status counts. The response is closed here on the network thread,
                // since only the flag is needed on the UI thread.
                final boolean bSuccess = response.isSuccessful();
                response.close();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bSuccess) {
                            // The version-file URL is the normalized site, a slash and
                            // APK_DOWNLOAD_CONFIG_PATH.
                            callback.onSiteCheckSuccessOnUiThread(finalSiteName,
                                    finalSiteName + "/" + UpdateVersion.APK_DOWNLOAD_CONFIG_PATH);
                        } else {
                            callback.onSiteFailureOnUiThread(siteName);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, Exception e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSiteFailureOnUiThread(siteName);
                    }
                });
            }
        });
    }

    // 站点可写作 host[:port] 或 scheme://host[:port]; 没有协议头时补 http://, 去掉末尾的 /
    private static String _getSiteWithScheme(String siteName) {
        // Blank or whitespace-only input gives null, which SiteCheckRequest reports as a failure.
        if (TextUtils.isEmpty(siteName) || TextUtils.isEmpty(siteName.trim())) {
            return null;
        }
        String site = siteName.trim();
        while (site.endsWith("/")) {
            site = site.substring(0, site.length() - 1);
        }
        if (!site.contains("://")) {
            site = "http://" + site;
        }
        return site;
    }
}
