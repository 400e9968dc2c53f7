/*
 * Downloads a version manifest over HTTP and keeps per-device update information for phone, pad
 * and set-top box. checkVersion opens a GET connection, reads only the first line of the body, and
 * hands it to _parsonJson. That method expects a JSON array of objects; inside objects whose
 * verName equals APP_NAME, each other key names a device and maps to an object holding version,
 * downurl and updatelog. Matching device keys replace the corresponding field, which the getters
 * return; until a parse reaches that device they return null.
 */
package com.dorraria.wkimtiandroid.utils.version;

import android.text.TextUtils;
import android.util.Log;

import com.dorraria.wkimtiandroid.utils.TbUpdateVersion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新升级信息类
 * @Desc 升级信息类，当前用于存储服务器信息
 */
public class UpdateVersion {

    private final String TAG = UpdateVersion.class.getName();
    // 版本信息
    private static final String NODE_VERSION = "version";
    // 更新日志
    private static final String NODE_UPDATELOG = "updatelog";
    // 下载路径
    private static final String NODE_DOWNURL = "downurl";
    private static final String NODE_VERNAME = "verName";

    /**
     * Only manifest entries whose verName equals this value are read; others are logged and
     * skipped.
     */
    private static final String APP_NAME = "TBMeetingCloud";
    private static final String ANDROID_PHONE = "AndroidPhone";
    private static final String ANDROID_PAD = "AndroidPad";
    private static final String ANDROID_STB = "AndroidStb";

    // 配置文件所在路径
    public static final String APK_DOWNLOAD_CONFIG_DIR = "/dorraria/update/";
    // 配置文件名称
    public static final String APK_DOWNLOAD_CONFIG_PATH = "mobileVersion/meetingcloud_ver.txt";
    // apk文件名
    public static final String APK_NAME = "TBApp_";

    // Android Phone版本升级信息
    private TbUpdateVersion mUpdateversionInfoPhone = null;
    // Android pad 版本升级信息
    private TbUpdateVersion mUpdateversionInfoPad = null;
    // Android stb 版本升级信息
    private TbUpdateVersion mUpdateversionInfoSTB = null;

    /**
     * 得到Android Phone版本升级信息
     * @return 升级信息
     */
    public TbUpdateVersion getPhoneUpdateVersionInfo() {
        return mUpdateversionInfoPhone;
    }

    /**
     * 得到Android pad 版本升级信息
     * @return 升级信息
     */
    public TbUpdateVersion getPadUpdateVersionInfo() {
        return mUpdateversionInfoPad;
    }
    /**
     * 得到Android Stb 版本升级信息
     * @return 升级信息
     */
    public TbUpdateVersion getStbUpdateVersionInfo() {
        return mUpdateversionInfoSTB;
    }

    public UpdateVersion() {
    }

    /**
     * 从指定地址读取版本配置并解析各设备的升级信息
     * @param urlString 版本配置地址
     * @return 读取并解析成功返回 true
     */
    public boolean checkVersion(String urlString)
    {
        // Stays false unless the whole request and parse finish without an exception; a network or
        // JSON error is printed and reported only through this value.
        boolean bRet = false;

        if(!TextUtils.isEmpty(urlString))
        {
            URL url = null;
            HttpURLConnection httpConnection = null;
            InputStreamReader inputReader = null;
            BufferedReader bufReader = null;
            String strLine = null;
            try {
                url=new URL(urlString);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.setRequestMethod("GET");
                // Bounds connecting to 10 seconds; the read and parse run on the calling thread,
                // which blocks until they finish.
                httpConnection.setConnectTimeout(10000);
                httpConnection.connect();
                inputReader =new InputStreamReader(httpConnection.getInputStream(), "utf-8");
                bufReader = new BufferedReader(inputReader);
                // The whole manifest must sit on this first line; any further lines are ignored.
                strLine = bufReader.readLine();

                // A JSONException from parsing skips the true assignment below; device fields set
                // before the failure stay set.
                _parsonJson(strLine);
                bRet = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the buffered reader also closes the wrapped InputStreamReader and
                    // the connection's stream.
                    if(bufReader != null)
                        bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(httpConnection != null)
                    httpConnection.disconnect();
            }
        }

        return bRet;

    }

    private void _parsonJson(String JsonString) throws JSONException
    {
        // remove \ufeff
        Log.d("_parsonJson", "_parsonJson:" + JsonString);
        // A leading byte-order mark would make the text invalid JSON, so one is dropped before
        // parsing.
        if( JsonString != null && JsonString.startsWith("\uFEFF"))
        {
            JsonString = JsonString.substring(1);
        }

        JSONArray array = new JSONArray(JsonString);
        for(int i = 0; i < array.length(); i++)
        {
            JSONObject jsonObj = array.getJSONObject(i);
            // getString throws when an element has no verName, which aborts the whole parse.
            String szVerName = jsonObj.getString(NODE_VERNAME);
            if(szVerName.equals(APP_NAME))
            {
                for(Iterator<?> iterator = jsonObj.keys(); iterator.hasNext();)
                {
                    // A fresh object is made for each key, so a device that appears again in a
                    // later matching element replaces the earlier values rather than merging with
                    // them.
                    TbUpdateVersion updateVerInfo = new TbUpdateVersion();

                    String key = (String) iterator.next();
                    try {
                        if (key.equals(NODE_VERNAME)) {
                            continue;
                        }
                        // If this value is not a JSON object, the exception is logged below, and
                        // the partly filled object is still stored when the key names a device.
                        JSONObject Obj = jsonObj.getJSONObject(key);

                        updateVerInfo.setVersionName(szVerName);

                        for(Iterator<?> iterator1 = Obj.keys(); iterator1.hasNext();)
                        {
                            String key1 = (String) iterator1.next();

                            if(key1.equals(NODE_VERSION))
                            {
                                updateVerInfo.setVersionCode(Obj.getString(key1));
                            }else if(key1.equals(NODE_DOWNURL))
                            {
                                updateVerInfo.setDownloadUrl(Obj.getString(key1));
                            }else if(key1.equals(NODE_UPDATELOG))
                            {
                                updateVerInfo.setUpdateLog(Obj.getString(key1));
                            }else {
                                // Keys other than version, downurl and updatelog are logged and
                                // ignored.
                                Log.d("_parsonJson","key1:"+key1);
                            }
                        }
                    } catch (JSONException e) {
                            Log.d("_parsonJson","throw:"+e.getLocalizedMessage());
                    }

                    // 按设备类型保存升级信息
                    if (key.equals(ANDROID_PHONE)) {
                        mUpdateversionInfoPhone = updateVerInfo;
                    } else if (key.equals(ANDROID_PAD)) {
                        mUpdateversionInfoPad = updateVerInfo;
                    } else if (key.equals(ANDROID_STB)) {
                        mUpdateversionInfoSTB = updateVerInfo;
                    }
                }
            }else {
                Log.d("","szVerName:" + szVerName);
            }
        }
    }

}
