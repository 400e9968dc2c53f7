/*
 * Runs the app update flow. checkAppUpdate fetches and parses the version file on a new thread,
 * then posts the device-specific entry to the main thread, where the strategy compares it with the
 * stored local version code. A mandatory or optional update shows a dialog whose confirm button
 * downloads the APK to external storage behind a progress dialog, then opens the system installer.
 * Every other outcome goes to the listener. mDownloadCall and mDownloadDialog are touched only in
 * main-thread code, and results from a call that is no longer current are dropped.
 */
package com.dorraria.wkimtiandroid.utils.version;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.utils.TbUpdateVersion;
import com.dorraria.wkimtiandroid.webapi.TBHttpResponse;
import com.dorraria.wkimtiandroid.webapi.TBHttpsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

/**
 * 版本升级管理: 读取站点的版本文件, 与本地版本比较, 提示升级, 下载并安装
 */
public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();

    public interface IUpdateListener {
        void onCheckNoUpdate();

        void onCancelUpdate(int updateCode);

        void onConfirmUpdate();

        void onCancelDownload();
    }

    /**
     * Used for dialogs and toasts, so it needs a context that can show windows, such as an
     * Activity.
     */
    private final Context mContext;
    private final IUpdateStrategy mUpdateStrategy;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private IUpdateListener mUpdateListener = null;
    private ProgressDialog mDownloadDialog = null;
    private Call mDownloadCall = null;

    public UpdateManager(Context context, IUpdateStrategy updateStrategy) {
        mContext = context;
        mUpdateStrategy = updateStrategy;
    }

    public void setUpdateListener(IUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    public boolean isHasNewVersion() {
        return mUpdateStrategy.isNewVersion();
    }

    /**
     * 后台读取版本文件, 在UI线程比较并提示
     * @param versionInfoUrl 版本文件地址
     * @param isPad 按 Android Pad 的升级信息比较
     * @param isStb 按 Android Stb 的升级信息比较
     * @param showAlwaysPromptTip 调用方传入, 当前未使用
     * @param isAutoDownload 调用方传入, 当前未使用
     */
    public void checkAppUpdate(final String versionInfoUrl, final boolean isPad, final boolean isStb,
                               boolean showAlwaysPromptTip, boolean isAutoDownload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateVersion updateVersion = new UpdateVersion();
                TbUpdateVersion info = null;
                if (updateVersion.checkVersion(versionInfoUrl)) {
                    // Pad takes precedence over Stb when both flags are set; a failed version-file
                    // check leaves info null.
                    info = isPad ? updateVersion.getPadUpdateVersionInfo()
                            : isStb ? updateVersion.getStbUpdateVersionInfo()
                            : updateVersion.getPhoneUpdateVersionInfo();
                }
                final TbUpdateVersion serverInfo = info;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _onVersionChecked(serverInfo, versionInfoUrl);
                    }
                });
            }
        }).start();
    }

    private void _onVersionChecked(TbUpdateVersion serverInfo, String versionInfoUrl) {
        // 0: 版本相同, 1: 必须升级(主/次版本较新), 2: 可选升级(修订版本较新), 3: 本地较新或版本号非法
        int updateAction = 0;
        // A missing entry or an empty version code keeps action 0, so the listener hears
        // onCheckNoUpdate.
        if (null != serverInfo && !TextUtils.isEmpty(serverInfo.getVersionCode())) {
            updateAction = mUpdateStrategy.getUpdateAction(serverInfo.getVersionCode(),
                    SharedPereferencesUtils.getVerCode(mContext));
        }
        Log.i(TAG, "update action " + updateAction);
        // Actions 0 and 3, or any other value, are reported as no update.
        if (updateAction == 1 || updateAction == 2) {
            _showUpdateDialog(serverInfo, updateAction, versionInfoUrl);
        } else if (null != mUpdateListener) {
            mUpdateListener.onCheckNoUpdate();
        }
    }

    private void _showUpdateDialog(final TbUpdateVersion serverInfo, final int updateAction, final String versionInfoUrl) {
        // Not cancelable, so only the two buttons close it; the title is formatted with the server
        // version code.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.update_title, serverInfo.getVersionCode()))
                .setMessage(serverInfo.getUpdateLog())
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mUpdateListener) {
                            mUpdateListener.onConfirmUpdate();
                        }
                        // downurl 可为相对版本文件的地址
                        HttpUrl downloadUrl = HttpUrl.get(versionInfoUrl).resolve(serverInfo.getDownloadUrl());
                        _download(null == downloadUrl ? serverInfo.getDownloadUrl() : downloadUrl.toString(),
                                serverInfo.getVersionCode());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mUpdateListener) {
                            // The action is passed along, so the listener can tell a declined
                            // mandatory update from a declined optional one.
                            mUpdateListener.onCancelUpdate(updateAction);
                        }
                    }
                })
                .show();
    }

    private void _download(String downloadUrl, String versionCode) {
        // The file goes under external storage at APK_DOWNLOAD_CONFIG_DIR, named APK_NAME plus the
        // version code, e.g. APK_NAME + "2.1.0.apk", so each version gets its own file.
        final File apkFile = new File(Environment.getExternalStorageDirectory() + UpdateVersion.APK_DOWNLOAD_CONFIG_DIR,
                UpdateVersion.APK_NAME + versionCode + ".apk");
        mDownloadDialog = new ProgressDialog(mContext);
        mDownloadDialog.setMessage(mContext.getString(R.string.update_downloading));
        // The back key cannot dismiss the progress dialog; its cancel button ends the download as
        // not completed.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _endDownload(false);
                    }
                });
        mDownloadDialog.show();
        // The returned call is kept so cancel can stop it and the result handlers can tell whether
        // it is still the current download.
        mDownloadCall = TBHttpsManager.getInstance().get(downloadUrl, new TBHttpResponse() {
            @Override
            public void onSuccess(final Call call, Response response) {
                // Runs on the HTTP callback thread. The body is streamed to the file in 8 KB
                // chunks. bSaved becomes true only after the file is fully written and closed, so
                // a non-2xx status or an IOException reports failure.
                boolean bSaved = false;
                try {
                    if (response.isSuccessful()) {
                        apkFile.getParentFile().mkdirs();
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(apkFile);
                        byte[] buffer = new byte[8192];
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                        bSaved = true;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download failed", e);
                } finally {
                    // The response is closed on every path, success or not.
                    response.close();
                }
                final boolean bDownloaded = bSaved;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a cancel, mDownloadCall is null, so a late result from the
                        // canceled call is dropped here instead of starting an install.
                        if (call == mDownloadCall && !call.isCanceled()) {
                            _endDownload(bDownloaded);
                            if (bDownloaded) {
                                _installApk(apkFile);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Call call, Exception e) {
                Log.e(TAG, "download failed", e);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null call, or the current call if it has not been canceled, ends the
                        // download as failed.
                        if (null == call || (call == mDownloadCall && !call.isCanceled())) {
                            _endDownload(false);
                        }
                    }
                });
            }
        });
    }

    // 结束下载: 未下载完成(取消或失败)时通知 onCancelDownload
    private void _endDownload(boolean bDownloaded) {
        // Both fields are nulled, so a repeated call only repeats the toast and the listener call
        // when nothing was downloaded.
        if (null != mDownloadCall) {
            mDownloadCall.cancel();
            mDownloadCall = null;
        }
        if (null != mDownloadDialog) {
            mDownloadDialog.dismiss();
            mDownloadDialog = null;
        }
        if (!bDownloaded) {
            Toast.makeText(mContext, R.string.update_download_stopped, Toast.LENGTH_SHORT).show();
            if (null != mUpdateListener) {
                mUpdateListener.onCancelDownload();
            }
        }
    }

    private void _installApk(File apkFile) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile)
                : Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read permission lets the installer open the content URI; NEW_TASK allows starting
        // from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
