/*
 * Declares the Java entry points into native engine libraries for previewing, publishing and
 * subscribing to audio and video, room membership, rendering, dumps and messaging, and adds static
 * helpers that report device properties. The static initializer loads the native libraries when
 * the class is initialized, so no native method can run before that. Render handles come back from
 * createRender as longs and are passed to the canvas methods and to destroyRender. Most native
 * calls return an int status.
 */
package tb.sccengine.scc.bridge;

import static android.os.Build.*;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tb.sccengine.scc.DeviceIdentity;
import tb.sccengine.scc.cpu.CpuInfo;
import tb.sccengine.scc.cpu.MemoryStats;
import tb.sccengine.scc.cpu.PerformanceLevel;
import tb.sccengine.scc.core.ISccEngineEvHandlerJNI;
import tb.sccengine.scc.core.ISccEngineMediaStatsObserverJNI;
import tb.sccengine.scc.core.config.SccEngineConfigJNI;

public class SccEngineBridge {
    public static native void TBLOG(int logType, final String strMsg);
    public static native void TBLOGSVR(int logType, final String strMsg);
    public native String getVersion();
    public native void setEngineHandler(ISccEngineEvHandlerJNI handler);
    /**
     * Two create overloads: one takes a single identifier string, the other a full configuration
     * object.
     */
    public native int create(Context context, String agoraAppId);
    public native int create(Context context, SccEngineConfigJNI sccEngineConfigJNI);
    public native int destroy();
    public native int startPreview(String deviceId, int profileMode);
    public native int stopPreview(String deviceId);

    public native int startVideo(String streamId, int profileMode);

    public native int stopVideo(String streamId);

    public native int subscribeVideo(int uid, int quality, String streamType);

    public native int unsubscribeVideo(int uid, String streamType);

    public native int startAudio();

    public native int stopAudio();

    public native int subscribeAudio(int uid);

    public native int unsubscribeAudio(int uid);

    public native boolean loudspeakerStatus();
    public native int setLoudspeakerStatus(boolean streamState);
    public native boolean switchVideoDevice();
    public native int videodevicesCount();
    public native int startAudioDump(String path, long maxSize);
    public native int stopAudioDump();
    public native int snapshot(int uid, String path);
    public native int setOption(int type, Object data);
    public native int setLogLevel(int level);

    public native int joinRoom(String token, String roomId, int uid, String userName,
            String extraInfo);
    public native int leaveRoom();

    /**
     * The returned long is an opaque native handle; keep it and pass it to addOrUpdateVideoCanvas,
     * addOrUpdatePreviewCanvas, the remove methods and finally destroyRender.
     */
    public native long createRender(SurfaceView sv);
    public native int destroyRender(long render);

    public native int addOrUpdateVideoCanvas(long render, int uid, int renderMode, String backgroundColor,
            String streamType);

    public native int removeVideoCanvas(long render);

    public native int addOrUpdatePreviewCanvas(String deviceId, long render, int renderMode, String backgroundColor);

    public native int removePreviewCanvas(long render);

    public native int setStatsObserver(ISccEngineMediaStatsObserverJNI mediaObserverJNI);

    public native int modifyDisplayName(String name);

    /**
     * The byte count is passed separately from the array, so the native side can send just a
     * prefix of the buffer.
     */
    public native int sendMessage(int uid, byte[] data, int length);

    public native int sendExtendedUserData(String message);
    public native int startAudioRecording(int uid, String filePath, int format);
    public native int stopAudioRecording(int uid);

    public native int rejoinRoom();

    static {
        // Libraries load in this order when the class is first initialized, with the shared C++
        // runtime first; if any library cannot be found an UnsatisfiedLinkError is thrown and the
        // class fails to initialize.
        System.loadLibrary("c++_shared");
        System.loadLibrary("network-lib");
        System.loadLibrary("rtcengine");
        System.loadLibrary("sdemp-lib");
        System.loadLibrary("sccengine-lib");
    }

    public static String getDeviceID(Context context)
    {
        return DeviceIdentity.getDeviceID(context);
    }

    public static String getDeviceBrand() {
        // Collects android.os.Build fields into one JSON object and returns it as a string, with
        // keys named after the Build fields.
        JSONObject baseObject = new JSONObject();
        try {
            baseObject.put("MANUFACTURER", MANUFACTURER);
            baseObject.put("MODEL", MODEL);
            baseObject.put("DISPLAY", DISPLAY);
            baseObject.put("BRAND", BRAND);
            baseObject.put("TAGS", TAGS);
            baseObject.put("CPU_ABI", CPU_ABI);
            baseObject.put("CPU_ABI2", CPU_ABI2);
            baseObject.put("VERSION_CODES.BASE", VERSION_CODES.BASE);
            baseObject.put("VERSION.RELEASE", VERSION.RELEASE);
            baseObject.put("DEVICE", DEVICE);
            baseObject.put("FINGERPRINT", FINGERPRINT);
            baseObject.put("ID", ID);
            baseObject.put("USER", USER);
            baseObject.put("ID", ID);
            baseObject.put("HARDWARE", HARDWARE);
            baseObject.put("HOST", HOST);
            baseObject.put("TYPE", TYPE);
            baseObject.put("TIME", TIME);
            baseObject.put("SERIAL", SERIAL);

            // SUPPORTED_*_ABIS exist only from API 21, so on older devices those three arrays are
            // left out of the JSON.
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                JSONArray supported32BitABIS = new JSONArray();
                for (String abi : SUPPORTED_32_BIT_ABIS) {
                    supported32BitABIS.put(abi);
                }
                baseObject.put("SUPPORTED_32_BIT_ABIS", supported32BitABIS);

                JSONArray supported64BitABIS = new JSONArray();
                for (String abi : SUPPORTED_64_BIT_ABIS) {
                    supported64BitABIS.put(abi);
                }
                baseObject.put("SUPPORTED_64_BIT_ABIS", supported64BitABIS);

                JSONArray supportedABIS = new JSONArray();
                for (String abi : SUPPORTED_ABIS) {
                    supportedABIS.put(abi);
                }
                baseObject.put("SUPPORTED_ABIS", supportedABIS);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the object built up to that point is still
            // returned, so callers may receive a partial set of keys.
            e.printStackTrace();
        }

        return baseObject.toString();
    }

    public static String getCpuInfo(){
        return CpuInfo.getCpuInfo();
    }

    /**
     * Divides by 1073741824 (fits in an int), e.g. 4294967296 bytes gives 4.0.
     */
    public static float getMemoryInfo(Context context){
        // bytes to GiB
        return (float) MemoryStats.getMemoryBytes(context) / ((float) (1024 * 1024 * 1024));
    }

    public static String getDeviceInfo(){
        // Produces a comma-joined string of brand, model, release and hardware, with no escaping
        // of commas inside the values.
        return String.format(Locale.CHINESE,"%s,%s,%s,%s", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE,Build.HARDWARE);
    }

    /**
     * Model YT3002 is checked first and fixed at LEVEL_6 without reading CPU info; otherwise the
     * level from PerformanceLevel is used.
     */
    public static long getDeviceCapacity(Context context){
        long PerLevel;
        if (Build.MODEL.equals("YT3002")) {
            PerLevel = PerformanceLevel.LEVEL_6;
            Log.d("scc", "getDeviceCapacity,model = YT3002, capacity = " + PerLevel);
        } else {
                PerLevel = PerformanceLevel.getLevel(context);
                String cpuInfo = getCpuInfo();
                // The check is a case-sensitive substring match on the whole CPU info text. The
                // level is scaled by 0.8 and rounded, e.g. 5 becomes 4 and 6 becomes round(4.8) =
                // 5.
                if (cpuInfo.contains("MT") || cpuInfo.contains("Helio")) {
                    // MediaTek/Helio CPUs get a reduced capacity
                    PerLevel = Math.round(PerLevel * 0.8);
                    Log.d("scc", "getDeviceCapacity,cpu = MT/Helio, capacity = " + PerLevel);
            }
        }
        return PerLevel;
    }

    public static float getCpuUsage(){

        return CpuInfo.getCpuUsage();
    }

    public static String getFilesDir(Context context){
        // Absolute path of the app's private files directory.
        return context.getFilesDir().getAbsolutePath();
    }
}
