/*
 * Holds one device type's update entry as strings: version name, version code, download URL and
 * update log. Each stays null until its setter runs, and the version name has no getter.
 */
package com.dorraria.wkimtiandroid.utils;

/**
 * 服务器上一种设备的升级信息 (由 UpdateVersion 解析版本文件得到)
 */
public class TbUpdateVersion {
    private String mVersionName;
    private String mVersionCode;
    private String mDownloadUrl;
    private String mUpdateLog;

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * UpdateManager compares this code against the local one and uses it in the dialog title and
     * the APK file name.
     */
    public String getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getUpdateLog() {
        return mUpdateLog;
    }

    public void setUpdateLog(String updateLog) {
        mUpdateLog = updateLog;
    }
}
