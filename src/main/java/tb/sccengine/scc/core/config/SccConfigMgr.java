/*
 * Keeps a small per-device configuration in the app's files directory, fetched over HTTP and
 * consulted later. `config` asks `isNeedGetDeviceConfig` whether a fetch is needed. If so, it runs
 * the request on a worker thread and waits for it, and `writeConfigFile` turns the response into a
 * flat JSON record. `getVideohw` and `isNeedGetDeviceConfig` read that record back through
 * `readConfigFile`. All methods share one file, `config.txt`, and no state is kept in memory
 * between calls.
 */
package tb.sccengine.scc.core.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import tb.sccengine.scc.cpu.HttpClientHelper;
import tb.sccengine.scc.cpu.HttpResult;

public class SccConfigMgr {
    private static final String SCCCONFIG = "config.txt";

    /**
     * Returns 0 when the URL is empty, when a record for the same server already exists, or when
     * the HTTP status is 200. It returns 1 when the status is anything else or the wait is
     * interrupted. A 200 response whose body cannot be parsed still returns 0, because
     * `writeConfigFile` swallows its own exceptions.
     */
    public static int config(Context context, final String serverUrl) {
        // A one-element array, so the anonymous `Runnable` can write the result that the enclosing
        // method returns after `join`.
        final int[] returnCode = {0};
        if (TextUtils.isEmpty(serverUrl)) {
            Log.d("deviceConfig", "serverurl null");
            return returnCode[0];
        }
        if (isNeedGetDeviceConfig(context, serverUrl) == 0) {
            Log.d("deviceConfig", "not change");
            return returnCode[0];
        }

        final long startTime = System.nanoTime();
        String cpuType = "cpuType";
        // For example, server `S` yields
        // `S/api/v1/deviceConfig?manufacturer=…&model=…&hardware=…&cpuType=cpuType`, with the
        // `Build` values inserted unescaped.
        final String requestUrl = String.format(
                "%s/api/v1/deviceConfig?manufacturer=%s&model=%s&hardware=%s&cpuType=%s",
                serverUrl, Build.MANUFACTURER, Build.MODEL, Build.HARDWARE, cpuType);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpClientHelper().fetch(requestUrl);
                Log.d("deviceConfig", "" + result.body);
                if (HttpURLConnection.HTTP_OK == result.code) {
                    String json = result.body;
                    long endTime = System.nanoTime();
                    Log.d("deviceConfig", json + "time = " + (endTime - startTime) / 1000000 + "ms");
                    writeConfigFile(context, json, serverUrl);
                } else {
                    returnCode[0] = 1;
                }
            }
        });
        t.start();
        try {
            // Blocks the calling thread until the fetch and file write finish, so the call is
            // effectively synchronous. `Thread.join` also makes the worker's write to `returnCode`
            // visible here.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d("deviceConfig", "config," + e.getMessage() + " , " + e.getLocalizedMessage());
            returnCode[0] = 1;
            return returnCode[0];
        }
        long endTime = System.nanoTime();
        Log.d("deviceConfig", "finish,time = " + (endTime - startTime) / 1000000 + "ms");
        return returnCode[0];
    }


    /**
     * Returns 0 only when `config.txt` exists, parses, names exactly the same `serverURI`, and has
     * a numeric `date`. Any read or JSON failure leaves the result at 1, so a damaged or empty
     * file causes a refetch.
     */
    public static int isNeedGetDeviceConfig(Context context, String serverUrl) {
        int result = 1;
        File configFile = new File(context.getFilesDir(), SCCCONFIG);
        if (configFile.exists()) {
            try {
                String jsonStr = readConfigFile(configFile);
                JSONObject json = new JSONObject(jsonStr);
                String url = json.getString("serverURI");
                if (!url.equals(serverUrl)) {
                    Log.e("deviceConfig", "serverURI change");
                    return 1;
                }
                // Seconds since the epoch, matching what `writeConfigFile` stores; 3600 * 24 =
                // 86400 seconds is one day.
                long date = json.getLong("date");
                long currentTimeStamp = System.currentTimeMillis() / 1000;
                // a cached config for the same server is reused regardless of its age
                if (currentTimeStamp - date < 3600 * 24) {
                    result = 0;
                } else {
                    result = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("deviceConfig", "isNeedGetDeviceConfig," + e.getMessage() + " , " + e.getLocalizedMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("deviceConfig", "isNeedGetDeviceConfig," + e.getMessage() + " , " + e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * Reads the top-level `videohw` key, which `writeConfigFile` copies from the response's
     * `video.videohw`. Only the value 1 gives true; a missing file, unreadable JSON or a missing
     * key gives false.
     */
    public static boolean getVideohw(Context context) {
        boolean result = false;
        File configFile = new File(context.getFilesDir(), SCCCONFIG);
        if (configFile.exists()) {
            try {
                String jsonStr = readConfigFile(configFile);
                JSONObject json = new JSONObject(jsonStr);
                int value = json.getInt("videohw");
                if (1 == value) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("deviceConfig", "getVideohw," + e.getMessage() + " , " + e.getLocalizedMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("deviceConfig", "getVideohw," + e.getMessage() + " , " + e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * Loads the whole file in one read, sized by its length cast to int, and decodes the bytes
     * with the platform default charset.
     */
    private static String readConfigFile(File configFile) throws IOException {
        RandomAccessFile f = new RandomAccessFile(configFile, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Expects a response carrying `audio.aecmode` and `video.videohw` as integers. Any IO or JSON
     * failure is printed and ignored, so callers cannot tell it failed.
     */
    public static void writeConfigFile(Context context, String json, String serverURL) {
        FileOutputStream f = null;
        try {
            File configFile = new File(context.getFilesDir(), SCCCONFIG);
            // The file is opened, and so truncated, before the response is parsed. A response
            // lacking either key therefore leaves `config.txt` empty, and the next
            // `isNeedGetDeviceConfig` returns 1.
            f = new FileOutputStream(configFile);
            JSONObject jsonObject = new JSONObject(json);
            JSONObject audio = jsonObject.getJSONObject("audio");
            int aecValue = audio.getInt("aecmode");
            JSONObject video = jsonObject.getJSONObject("video");
            int videohwValue = video.getInt("videohw");

            // For example, `{"audio":{"aecmode":2},"video":{"videohw":1}}` becomes
            // `{"date":<seconds>,"aecMode":2,"videohw":1,"serverURI":<serverURL>}`.
            JSONObject object = new JSONObject();
            long currentTimeStamp = System.currentTimeMillis() / 1000;
            object.put("date", currentTimeStamp);
            object.put("aecMode", aecValue);
            object.put("videohw", videohwValue);
            object.put("serverURI", serverURL);
            f.write(object.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
