/*
 * Wraps a native conferencing engine in one object for the whole process. The static init stores
 * the server address and runs configuration. create or createWithConfig then builds the per-engine
 * state and the native engine, and destroy tears both down so create can run again. Most public
 * calls return 6 until an engine exists, and otherwise forward to SccEngineBridge. The class also
 * owns the Android side of video: each canvas ViewGroup gets an SccVideoSlot holding a container
 * view, a native render handle and a ready flag, kept in one list for local preview and one for
 * remote video.
 */
package tb.sccengine.scc;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.voiceengine.WebRtcAudioUtils;

import tb.sccengine.scc.exception.NotInitializedException;
import tb.sccengine.scc.cpu.MainThreadCheck;
import tb.sccengine.scc.bridge.SccEngineBridge;
import tb.sccengine.scc.core.ISccEngineEvHandlerJNI;
import tb.sccengine.scc.core.ISccEngineMediaStatsObserverJNI;
import tb.sccengine.scc.core.SccEngineEvHandlerJNIImpl;
import tb.sccengine.scc.core.SccEngineMediaStatsObserverJNImpl;
import tb.sccengine.scc.core.config.SccConfigMgr;
import tb.sccengine.scc.core.config.SccEngineConfigJNI;
import tb.sccengine.scc.core.render.SccVideoContainer;
import tb.sccengine.scc.macros.SccAudioPlayOutDeviceType;
import tb.sccengine.scc.macros.SccEngineOptionType;

/**
 * A single instance is built when the class loads; the constructor is private, so every caller
 * reaches that one object through shareInstance, and the static flags below describe its state.
 */
public final class SccEngine {
    /**
     * Becomes true at the end of create or createWithConfig, even when the native create returned
     * non-zero, and false at the end of destroy; it is the gate behind the return code 6 used
     * across the class.
     */
    private static boolean msbCreateEngine = false;
    /**
     * Built eagerly at class load, so the constructor's device check, the bridge and the kit
     * objects exist before init is ever called.
     */
    private static SccEngine sSccEngine = new SccEngine();
    /**
     * Set by init and never cleared in this class, so after destroy a new create needs no second
     * init.
     */
    private static boolean msInit = false;
    /**
     * Kept from init; createWithConfig sends it as serverURI, while the plain create passes only
     * the app key to the bridge.
     */
    private static String sServerURI;

    /**
     * The Application context given to create; used for new container views and set to null by
     * destroy.
     */
    private Context mContext;
    private SccEngineBridge mSccEngineBridge ;
    /**
     * One EGL object per created engine; its base context goes to the native side as the hardware
     * video option and to every container's init, and destroy releases it only after all slot
     * renders are gone.
     */
    private EglBase mRootEglBase;

    /**
     * Wrapper around the caller's event handler that the bridge calls into; at most one exists at
     * a time, and destroyRes is run on it before it is dropped.
     */
    private ISccEngineEvHandlerJNI mSccEngineJNIEvHandlerImplJNI;
    /**
     * Wrapper around the caller's stats observer, managed in the same way as the event handler
     * wrapper.
     */
    private ISccEngineMediaStatsObserverJNI mSccEngineMediaStatsObserverImlJNI;

    /**
     * Feature kits handed out by getInterface; built once in the constructor, armed by _init on
     * create and shut down by destroy, while the objects themselves are kept for the next create.
     */
    private SccScreenShareKitImpl mSccScreenShareImpl = null;
    private SccSvrRecordKitImpl mSccSvrRecordImpl = null;
    private SccVideoDeviceMgrImpl mSccVideoDeviceMgrImpl = null;
    private SccBluetoothAudioDeviceMgr mSccAudioDeviceMgrImpl = null;

    /**
     * Engine-wide mirror state, applied to preview slots and to the remote slot whose uid equals
     * mSelfUid; only setOption changes it.
     */
    private boolean mbLocalVideoPreviewMirror = false;
    /**
     * Remote video slots, found by parent-view reference; _clearData empties the list on leave and
     * destroy, and it is null before the first create and after destroy.
     */
    private List<SccVideoSlot> mCanvasList = null;
    /**
     * Local preview slots, matched by parent view when added and by streamId (the device id) when
     * starting or stopping preview; leaveRoom leaves them in place.
     */
    private List<SccVideoSlot> mCanvasPreviewList = null;

    /**
     * Uid treated as the local user, both for mirroring and for the choice removeVideoCanvas makes
     * between stopVideo and unsubscribeVideo; _clearData resets it to 0.
     */
    int mSelfUid = 0;

    /**
     * 引擎类初始化函数。
     *
     * 初始化底层帮助函数
     *
     * @param context         应用上下文
     * @param serverURI       服务器地址
     * @return
     * - 6: 引擎实例已创建
     * - 其他: 配置结果，0 表示成功
     */
    public static int init(Context context, String serverURI) {
        MainThreadCheck.assertMainThread();
        // Returns 6 while an engine exists, leaving sServerURI and the configuration untouched;
        // before create or after destroy, init can be rerun.
        if (msbCreateEngine) {
            return 6;
        }
        sServerURI = serverURI;
        int ret = SccConfigMgr.config(context, sServerURI);
        // msInit is set whatever SccConfigMgr.config returned, so create can proceed after a
        // non-zero result; the caller sees that result only through ret.
        msInit = true;
        return ret;
    }

    /**
     * 获取 SccEngine 单例对象。
     */
    static public SccEngine shareInstance() {
        // Returns the eagerly built instance; calls that need an engine still return 6 or null on
        // it until create succeeds.
        return sSccEngine;
    }

    /**
     * 创建一个 SccEngine 引擎实例。
     *
     * 未调用 init 时抛出异常；context 不是 ApplicationContext 类型时抛出 IllegalArgumentException。
     *
     * @param context 应用上下文
     * @param appKey 应用 key
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 8: 试图重新创建引擎实例。需要先销毁先前创建的引擎实例之后再创建 SccEngine 引擎实例。
     */
    public int create(Context context, String appKey) {
        MainThreadCheck.assertMainThread();
        int iRet;
        // The checks run in this order: no init throws, an existing engine returns 8, a
        // non-Application context throws, and only after all three is any state touched.
        if (!msInit) {
            throw new NotInitializedException();
        }
        if (msbCreateEngine) {
            return 8;
        }
        if (!Application.class.isInstance(context)) {
            throw new IllegalArgumentException("Scc create ,context should use ApplicationContext");
        }
        // _init must run first because it builds the canvas lists and the EGL object that the
        // setOption call below reads.
        _init(context);
        iRet = mSccEngineBridge.create(mContext, appKey);
        // The EGL base context is handed to the native engine right after create; it is the same
        // object later passed to each container's init.
        mSccEngineBridge.setOption(SccEngineOptionType.kOptionVideoHwOptions, mRootEglBase.getEglBaseContext());
        // The flag is raised even when iRet is non-zero, so after a failed create a call to
        // destroy is needed before create stops returning 8.
        msbCreateEngine = true;
        return iRet;
    }

    /**
     * 创建一个 SccEngine 引擎实例用带配置的构造函数。
     *
     * 未调用 init 时抛出异常；context 不是 ApplicationContext 类型时抛出 IllegalArgumentException。
     *
     * @param context 应用上下文
     * @param sccEngineConfig 配置结构体，可为 null
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 8: 试图重新创建引擎实例。需要先销毁先前创建的引擎实例之后再创建 SccEngine 引擎实例。
     */
    public int createWithConfig(Context context, SccEngineConfig sccEngineConfig) {
        MainThreadCheck.assertMainThread();
        int iRet;
        // Same guard order as create: init check, then the duplicate check returning 8, then the
        // Application context check.
        if (!msInit) {
            throw new NotInitializedException();
        }
        if (msbCreateEngine) {
            return 8;
        }
        if (!Application.class.isInstance(context)) {
            throw new IllegalArgumentException("Scc create ,context should use ApplicationContext");
        }
        _init(context);
        // Fields that are not copied keep the JNI object's defaults; with a null config, only
        // serverURI is filled in.
        SccEngineConfigJNI jniSccEngineConfig = new SccEngineConfigJNI();
        if (sccEngineConfig != null) {
            jniSccEngineConfig.appKey = sccEngineConfig.appKey;
            jniSccEngineConfig.onlyTwoParticipants = sccEngineConfig.onlyTwoParticipants;
            jniSccEngineConfig.serverTranscoding = sccEngineConfig.serverTranscoding;
            jniSccEngineConfig.localVideoMirrorPreview = sccEngineConfig.localVideoMirrorPreview;
            jniSccEngineConfig.logServerURI = sccEngineConfig.logServerURI;
            jniSccEngineConfig.clientTag = sccEngineConfig.clientTag;
        }
        // serverURI is assigned after the copy, so the address from init is what the native engine
        // receives.
        jniSccEngineConfig.serverURI = sServerURI;
        iRet = mSccEngineBridge.create(mContext, jniSccEngineConfig);
        mSccEngineBridge.setOption(SccEngineOptionType.kOptionVideoHwOptions, mRootEglBase.getEglBaseContext());
        msbCreateEngine = true;
        return iRet;
    }

    /**
     * 设置 SccEngineEvHandler 回调对象。
     *
     * @param handler SccEngineEvHandler 回调对象。
     * 若该参数设置为 null,对应的回调会被取消。
     *
     * @return
     * - 0: 方法调用成功
     * - 6: 引擎实例未创建成功。
     */
    public int setEngineHandler(ISccEngineEvHandler handler) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            // Null clears the handler: the existing wrapper frees its resources, and the bridge is
            // then given null at the call below.
            if (handler == null) {
                if (mSccEngineJNIEvHandlerImplJNI != null) {
                    ((SccEngineEvHandlerJNIImpl) mSccEngineJNIEvHandlerImplJNI).destroyRes();
                }
                mSccEngineJNIEvHandlerImplJNI = null;
            } else if (mSccEngineJNIEvHandlerImplJNI == null) {
                mSccEngineJNIEvHandlerImplJNI = new SccEngineEvHandlerJNIImpl(handler);
                ((SccEngineEvHandlerJNIImpl) mSccEngineJNIEvHandlerImplJNI).setOnDisconnectRoomListener(new SccEngineDisconnectListener(this));
                ((SccEngineEvHandlerJNIImpl) mSccEngineJNIEvHandlerImplJNI).setOnJoinRoomListener(new SccEngineJoinRoomListener(this));
            }
            // Runs on both branches, so after this method the bridge holds the current wrapper or
            // null.
            mSccEngineBridge.setEngineHandler(mSccEngineJNIEvHandlerImplJNI);
        }

        return 0;
    }

    /**
     * 销毁 SccEngine 引擎实例并释放所有相关的资源。
     *
     * 该方法释放所有由 SccEngine 引擎实例占用的资源。
     *
     * 销毁 SccEngine 引擎实例后，你将无法再使用引擎内的任何方法和回调。若需要重新使用 SccEngine 引擎，请先调用 create 方法创建一个 SccEngine 引擎实例。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 引擎实例未创建成功。不需要进行销毁操作。
     */
    public synchronized int destroy() {
        MainThreadCheck.assertMainThread();
        // With no engine, nothing is touched and 6 is returned, so a second destroy in a row only
        // returns 6.
        if (!msbCreateEngine) {
            return 6;
        }
        int iRet;
        // Preview slots are stopped and released here, the remote and screen-share canvases by
        // _clearData below. A renderHandle of 0 means the native render was never created or has
        // already been destroyed.
        for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
            if (0 != sccVideoSlot.renderHandle) {
                // A slot that is still previewing is stopped on the native side before its views
                // and render are released.
                if (sccVideoSlot.ready) {
                    mSccEngineBridge.stopPreview(sccVideoSlot.streamId);
                    sccVideoSlot.ready = false;
                }
                // Container and surface view are released before the native render is unregistered
                // and destroyed, the same order removePreviewCanvas and _clearData use.
                sccVideoSlot.renderContainer.release();
                sccVideoSlot.renderContainer.surfaceView.release();
                mSccEngineBridge.removePreviewCanvas(sccVideoSlot.renderHandle);
                mSccEngineBridge.destroyRender(sccVideoSlot.renderHandle);
                sccVideoSlot.renderHandle = 0;
            }
        }

        // The preview list can be cleared before _clearData because _clearData walks only
        // mCanvasList and the screen-share list.
        mCanvasPreviewList.clear();
        _clearData();
        // Kits are shut down only after every canvas that might use them has been released.
        mSccScreenShareImpl.destroy();
        mSccSvrRecordImpl.destroy();
        mSccVideoDeviceMgrImpl.destroy();
        mSccAudioDeviceMgrImpl.destroy();
        mCanvasList = null;
        mCanvasPreviewList = null;
        // EGL is released only after the renders created with its context have been destroyed
        // above.
        mRootEglBase.release();
        mRootEglBase = null;
        mContext = null;
        // The bridge drops its observer and handler before the wrappers run destroyRes and before
        // the native destroy, so the bridge no longer points at wrappers being torn down.
        mSccEngineBridge.setStatsObserver(null);
        mSccEngineBridge.setEngineHandler(null);
        if (mSccEngineJNIEvHandlerImplJNI != null) {
            ((SccEngineEvHandlerJNIImpl) mSccEngineJNIEvHandlerImplJNI).destroyRes();
        }
        if (mSccEngineMediaStatsObserverImlJNI != null) {
            ((SccEngineMediaStatsObserverJNImpl) mSccEngineMediaStatsObserverImlJNI).destroyRes();
        }
        // Native destroy runs last; its result is returned, but the engine is marked destroyed
        // whatever that result is.
        iRet = mSccEngineBridge.destroy();
        mSccEngineJNIEvHandlerImplJNI = null;
        mSccEngineMediaStatsObserverImlJNI = null;
        msbCreateEngine = false;
        return iRet;

    }

    /**
     * 获取 SDK 版本号
     */
    public String getVersion() {
        // Not gated on msbCreateEngine; the bridge is built in the constructor, so this works
        // before create.
        return mSccEngineBridge.getVersion();
    }

    /**
     * 获取 SccEngine 支持的不同功能接口。
     *
     * @param interfaceId 指定获取的接口类型：1 音频设备管理，2 视频设备管理，4 屏幕共享，7 服务端录制
     *
     * @return
     * - 要获取的不同类型的 api 接口句柄。
     * - 引擎实例未创建或 Id 非法时返回 null。
     */
    public Object getInterface(int interfaceId) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine)
            return null;
        switch (interfaceId) {
            case 4:
                return mSccScreenShareImpl;
            case 2:
                return mSccVideoDeviceMgrImpl;
            case 7:
                return mSccSvrRecordImpl;
            case 1:
                return mSccAudioDeviceMgrImpl;
        }
        return null;
    }

    /**
     * 设置SDK打印日志的级别。
     *
     * @param saveLevel 日志级别
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     */
    public int setLogLevel(int saveLevel) {
        // Also ungated, forwarding straight to the bridge that exists from construction.
        return mSccEngineBridge.setLogLevel(saveLevel);
    }

    /**
     * 加入指定频道：可以视频通话。
     *
     * 该方法让用户加入由频道名指定的频道，也允许指定用户名和加入后的相关信息。
     *
     * 在同一个频道中的用户可以相互交流，多个用户同时加入同一个频道，可以群聊。
     *
     * @param token
     * 动态生成的工程令牌。用于证明合法身份，以及允许使用的权限。
     *
     * @param roomId 频道 ID。
     *
     * @param uid 用户 ID。指定用户的身份。
     *
     * @param userName 用户名称。
     *
     * @param extraInfo 内部使用。或者第三方信息扩展。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要首先创建引擎实例。
     */
    public int joinRoom(String token, String roomId, int uid, String userName, String extraInfo) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.joinRoom(token, roomId, uid, userName, extraInfo);
        }
    }

    /**
     * 离开频道。
     *
     * 离开频道，即挂断或退出频道。
     *
     * 该方法会清除远端视图和屏幕共享视图。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int leaveRoom() {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        }
        // _clearData runs whatever the native leave returned, so remote and screen-share views are
        // detached even when leaving reports an error.
        int iRet = mSccEngineBridge.leaveRoom();
        _clearData();
        return iRet;
    }

    /**
     * 重新加入频道
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int rejoinRoom(){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        }
        return mSccEngineBridge.rejoinRoom();
    }

    /**
     * 修改用户名称
     *
     * @param userName 用户新名称
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int modifyDisplayName(String userName){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        }
        return mSccEngineBridge.modifyDisplayName(userName);
    }

    /**
     * 发送用户扩展信息
     *
     * @param extendInfo 用户扩展信息
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int sendExtendedUserData(String extendInfo){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        }
        return mSccEngineBridge.sendExtendedUserData(extendInfo);
    }

    /**
     * 获取视频设备数量，引擎实例未创建时返回 6
     */
    public int videodevicesCount(){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        }
        return mSccEngineBridge.videodevicesCount();
    }

    /**
     * 切换摄像头
     */
    public boolean switchVideoDevice(){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return false;
        }
        return mSccEngineBridge.switchVideoDevice();
    }

    /**
     * 开始视频通话。
     *
     * @param profileMode 视频分辨率。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int startVideo(int profileMode) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            // 'video-default' is the fixed stream id used by the single-stream calls; startVideo2
            // and stopVideo2 take an explicit one.
            return mSccEngineBridge.startVideo("video-default", profileMode);
        }
    }

    /**
     * 开始视频通话。
     *
     * @param profileMode 视频分辨率。
     *
     * @param streamId 视频流 ID
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int startVideo2(String streamId,int profileMode) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.startVideo(streamId, profileMode);
        }
    }

    /**
     * 停止视频通话。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int stopVideo() {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.stopVideo("video-default");
        }
    }

    /**
     * 停止视频通话。
     *
     * @param streamId 视频流 ID
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int stopVideo2(String streamId) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.stopVideo(streamId);
        }
    }

    /**
     * 开启本地视频采集，若不调用该方法，则不会在本地预览采集到的视频流。
     *
     * 在调用 startPreview 之前，必须先调用 addOrUpdatePreviewCanvas 添加预览视图。
     *
     * @param profileMode 视频分辨率。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 引擎实例未创建，或尚未添加预览视图。
     */
    public int startPreview(int profileMode) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            // getDevice writes a device id for 'video-default' into the buffer; 20 is only its
            // starting capacity. The preview slot is then found by comparing that id with each
            // slot's streamId, which addOrUpdatePreviewCanvas filled from the same lookup.
            StringBuffer videoDevice = new StringBuffer(20);
            mSccVideoDeviceMgrImpl.getDevice(videoDevice,"video-default");
            SccVideoSlot videoSlot = null;
            for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
                // Slots with an empty streamId never match, and the first matching slot in list
                // order wins when several canvases share one device id.
                if (!TextUtils.isEmpty((sccVideoSlot.streamId)) && sccVideoSlot.streamId.equals(videoDevice.toString())) {
                    videoSlot = sccVideoSlot;
                    break;
                }
            }
            if (videoSlot == null) {
                SccEngineBridge.TBLOGSVR(0,"startPreview, you should add canvas firstly, deviceID=" + videoDevice.toString());
                return 6;
            }
            // ready is set before the native start and stays set if that call fails; stopPreview
            // and removePreviewCanvas read it to decide whether a native stop is due.
            videoSlot.ready = true;
            SccEngineBridge.TBLOG(2, "startPreview, profile" + profileMode);
            return mSccEngineBridge.startPreview(videoDevice.toString(), profileMode);
        }
    }

    /**
     *  开启本地视频采集，若不调用该方法，则不会在本地预览采集到的视频流。
     *
     * @param deviceID 本地视频设备ID
     *
     * @param profileMode 视频分辨率。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 3: deviceID 为空。
     * - 6: 引擎实例未创建，或尚未添加预览视图。
     */
    public int startPreview2(String deviceID, int profileMode){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            // An empty or null id is rejected with 3 before the slot search.
            if (TextUtils.isEmpty((deviceID))) {
                SccEngineBridge.TBLOG(0, "startPreview2, deviceID empty");
                return 3;
            }
            SccVideoSlot videoSlot = null;
            for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
                if (!TextUtils.isEmpty((sccVideoSlot.streamId)) && sccVideoSlot.streamId.equals(deviceID)) {
                    videoSlot = sccVideoSlot;
                    break;
                }
            }
            if (videoSlot == null) {
                SccEngineBridge.TBLOGSVR(0,"startPreview2, you should add canvas firstly, deviceID=" + deviceID);
                return 6;
            }
            videoSlot.ready = true;
            SccEngineBridge.TBLOG(2, "startPreview2, profile" + profileMode + ",deviceId=" + deviceID + ",canvas=" + videoSlot.parentView);
            return mSccEngineBridge.startPreview(deviceID, profileMode);
        }
    }

    /**
     * 停止预览本地视频。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 引擎实例未创建，或未开启预览。
     */
    public int stopPreview() {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            StringBuffer videoDevice = new StringBuffer(20);
            mSccVideoDeviceMgrImpl.getDevice(videoDevice,"video-default");
            SccVideoSlot videoSlot = null;
            for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
                if (!TextUtils.isEmpty((sccVideoSlot.streamId)) && sccVideoSlot.streamId.equals(videoDevice.toString())) {
                    videoSlot = sccVideoSlot;
                    break;
                }
            }
            if (videoSlot == null) {
                SccEngineBridge.TBLOGSVR(0,"stopPreview, you not start preview, deviceID=" + videoDevice.toString());
                return 6;
            }
            // A slot that exists but is not ready also gives 6, so 6 here means no engine, no
            // matching slot, or preview already stopped.
            if (!videoSlot.ready){
                SccEngineBridge.TBLOGSVR(0, "stopPreview, you has stop preview, deviceID=" + videoDevice.toString());
                return 6;
            }
            // ready is cleared before the native stop, so a failed stop still leaves the slot
            // marked as stopped.
            videoSlot.ready = false;
            SccEngineBridge.TBLOG(2, "stopPreview,deviceId=" + videoDevice.toString() + ",canvas=" + videoSlot.parentView);
            return mSccEngineBridge.stopPreview(videoDevice.toString());
        }
    }

    /**
     * 停止预览本地视频。
     *
     * @param deviceID 本地视频设备ID
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 引擎实例未创建，或未开启预览。
     */
    public int stopPreview2(String deviceID) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            // There is no empty check here: a null or empty deviceID matches no slot, because only
            // non-empty streamIds compare, and the method returns 6.
            SccVideoSlot videoSlot = null;
            for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
                if (!TextUtils.isEmpty((sccVideoSlot.streamId)) && sccVideoSlot.streamId.equals(deviceID)) {
                    videoSlot = sccVideoSlot;
                    break;
                }
            }
            if (videoSlot == null) {
                SccEngineBridge.TBLOGSVR(0,"stopPreview2, you not start preview, deviceID=" + deviceID);
                return 6;
            }
            if (!videoSlot.ready){
                SccEngineBridge.TBLOGSVR(0, "stopPreview, you has stop preview, deviceID=" + deviceID);
                return 6;
            }
            videoSlot.ready = false;
            SccEngineBridge.TBLOG(2, "stopPreview2,deviceId =" + deviceID + ",canvas=" + videoSlot.parentView);
            return mSccEngineBridge.stopPreview(deviceID);
        }
    }

    /**
     * 设置本地视图，并配置本地视频显示属性。
     *
     * 在加入频道前和加入频道后均可调用，以达到设置或更新本地视图的目的。
     *
     * 本地视图的镜像模式可通过 setOption 配置。
     *
     * @param canvas 本地视图的父视图。
     *
     * @param renderMode 本地视图的渲染模式。
     *
     * @return
     * - 0: 方法调用成功
     * - 6: 需要先创建引擎实例。
     */
    public int addOrUpdatePreviewCanvas(ViewGroup canvas, int renderMode) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            SccEngineBridge.TBLOG(2, "addOrUpdatePreviewCanvas,canvas=" + canvas);
            StringBuffer videoDevice = new StringBuffer(20);
            mSccVideoDeviceMgrImpl.getDevice(videoDevice,"video-default");
            // Resolves the default device id and delegates with background "000000".
            return addOrUpdatePreviewCanvas2(canvas, videoDevice.toString(), renderMode, "000000");
        }

    }

    /**
     * 设置本地视图，并配置本地视频显示属性。
     *
     * 在加入频道前和加入频道后均可调用，以达到设置或更新本地视图的目的。
     *
     * 本地视图的镜像模式可通过 setOption 配置。
     *
     * @param canvas 本地视图的父视图。
     *
     * @param deviceID 本地视频设备ID
     *
     * @param renderMode 本地视图的渲染模式。
     *
     * @param backgroundColor 当视频渲染区域显示的宽高比与用户设置的显示模式不一致时，部分区域出现黑边（边框），这里设置黑边区域的颜色
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int addOrUpdatePreviewCanvas2(ViewGroup canvas, String deviceID, int renderMode, String backgroundColor) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            SccVideoSlot videoSlot = null;
            // Matching is by parent-view reference, so one canvas holds at most one preview slot,
            // while one device id may be bound to several canvases.
            for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
                if (sccVideoSlot.parentView == canvas) {
                    SccEngineBridge.TBLOG(0, "addOrUpdatePreviewCanvas2,has add canvas=" + canvas + ",update render");
                    videoSlot = sccVideoSlot;
                    break;
                }
            }
            SccEngineBridge.TBLOG(2,"addOrUpdatePreviewCanvas2,canvas=" +canvas+",deviceId=" + deviceID);
            if (videoSlot == null) {
                videoSlot = new SccVideoSlot(this, (byte) 0);
                videoSlot.renderContainer = new SccVideoContainer(mContext);
                videoSlot.parentView = canvas;
                videoSlot.streamId = deviceID;
                // The container is initialised with the engine's EGL context before its surface
                // view is handed to createRender.
                videoSlot.renderContainer.init(mRootEglBase.getEglBaseContext());
                // Media-overlay z-order lets this preview surface be drawn over a regular
                // SurfaceView in the same window.
                videoSlot.renderContainer.surfaceView.setZOrderMediaOverlay(true);
                videoSlot.renderContainer.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                videoSlot.renderHandle = mSccEngineBridge.createRender(videoSlot.renderContainer.surfaceView);
                SccEngineBridge.TBLOG(2, "addOrUpdatePreviewCanvas2,surfaceview=" + videoSlot.renderContainer.surfaceView + ",deviceId=" + videoSlot.streamId + ",nativeRender=" + Long.toHexString(videoSlot.renderHandle));
                // The slot is listed and attached to the canvas before native registration, so
                // after a failure below it stays in mCanvasPreviewList and in the view tree with a
                // zero handle, and removePreviewCanvas can still find and detach it.
                mCanvasPreviewList.add(videoSlot);
                canvas.addView(videoSlot.renderContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Mirroring follows the current engine-wide flag; later changes reach this slot
                // through setOption.
                videoSlot.renderContainer.surfaceView.setMirror(mbLocalVideoPreviewMirror);
                int iRet = mSccEngineBridge.addOrUpdatePreviewCanvas(deviceID, videoSlot.renderHandle, renderMode, backgroundColor);
                // On a non-zero result only the render resources are freed and the handle is
                // zeroed, so later release loops skip this slot; the native error code is returned
                // unchanged.
                if (0 != iRet) {
                    if (0 != videoSlot.renderHandle) {
                        videoSlot.renderContainer.release();
                        videoSlot.renderContainer.surfaceView.release();
                        mSccEngineBridge.destroyRender(videoSlot.renderHandle);
                        videoSlot.renderHandle = 0;
                    }
                    return iRet;
                } else {
                    return 0;
                }
            } else {
                if (videoSlot.parentView != canvas) {
                    SccEngineBridge.TBLOGSVR(0, "addOrUpdatePreviewCanvas2,canvas not same, canvas =" + canvas);
                    return 600;
                }
                // Updating an existing canvas only switches its scaling to fill; deviceID,
                // renderMode and backgroundColor from this call are not applied, and no native
                // call is made.
                videoSlot.renderContainer.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                return 0;
            }
        }
    }

    /**
     * 停止预览视频并释放渲染资源。
     *
     * @param canvas 本地视图的父视图。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 500: 未找到该视图
     * - 6: 需要先创建引擎实例。
     */
    public int removePreviewCanvas(ViewGroup canvas) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            SccEngineBridge.TBLOG(2,"removePreviewCanvas,canvas=" + canvas);
            // Removing from the list inside the for-each avoids ConcurrentModificationException
            // only because the method returns right after the removal.
            for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
                if (sccVideoSlot.parentView == canvas) {
                    SccEngineBridge.TBLOG(2,"removePreviewCanvas,canvas=" + canvas +",deviceId="+sccVideoSlot.streamId+",nativeRender="+Long.toHexString(sccVideoSlot.renderHandle));
                    // stopPreview2 clears ready and stops the native preview for the slot's device
                    // id; its result is ignored here.
                    if (sccVideoSlot.ready) {
                        stopPreview2(sccVideoSlot.streamId);
                    }
                    if (sccVideoSlot.renderContainer != null) {
                        canvas.removeView(sccVideoSlot.renderContainer);
                    }
                    // 500 stays the result when the slot had no native render, for example after a
                    // failed add that zeroed the handle; such a slot is still detached and removed
                    // from the list.
                    int iRet = 500;
                    if (0 != sccVideoSlot.renderHandle) {
                        sccVideoSlot.renderContainer.release();
                        sccVideoSlot.renderContainer.surfaceView.release();
                        iRet = mSccEngineBridge.removePreviewCanvas(sccVideoSlot.renderHandle);
                        mSccEngineBridge.destroyRender(sccVideoSlot.renderHandle);
                        sccVideoSlot.renderHandle = 0;
                    }
                    mCanvasPreviewList.remove(sccVideoSlot);
                    return iRet;
                }
            }
        }

        return 500;
    }

    /**
     * 订阅频道中远端视频流。
     *
     * @param uid 远端流用户ID
     * @param quality 订阅视频画质
     * @param streamType 订阅视频流子流ID
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int subscribeVideo(int uid, int quality, String streamType ) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.subscribeVideo(uid, quality, streamType);
        }
    }

    /**
     * 取消订阅频道中远端视频流。
     *
     * @param uid 远端流用户ID
     * @param streamType 取消订阅视频流子流ID
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int unsubscribeVideo(int uid, String streamType) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.unsubscribeVideo(uid, streamType);
        }
    }

    /**
     * 设置远端视图，并配置远端视频显示属性。
     *
     * 在加入频道前和加入频道后均可调用，以达到设置或更新远端视图的目的。在退出频道时，SDK 会自动清除远端视图的设置。
     *
     * 视图属于本地用户时，使用本地预览的镜像设置。
     *
     * @param canvas 远端视图的父视图。
     *
     * @param uid 远端视频流用户ID
     *
     * @param renderMode 远端视图的渲染模式。
     *
     * @param backgroundColor 当视频渲染区域显示的宽高比与用户设置的显示模式不一致时，部分区域出现黑边（边框），这里设置黑边区域的颜色 需要符合 16进制主流Format如：#FF0000
     *
     * @param streamType 远端视图的id
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int addOrUpdateVideoCanvas( ViewGroup canvas, int uid, int renderMode, String backgroundColor, String streamType) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            SccVideoSlot videoSlot = null;
            // Matching is by parent-view reference, as in the preview path; uid and streamType
            // matter only when a new slot is made, so updating a canvas with another uid keeps its
            // original stream.
            for (SccVideoSlot sccVideoSlot : mCanvasList) {
                if (sccVideoSlot.parentView == canvas) {
                    videoSlot = sccVideoSlot;
                    break;
                }
            }
            if (videoSlot == null) {

                videoSlot = new SccVideoSlot(this, (byte) 0);

                videoSlot.uid = uid;
                videoSlot.streamId = streamType;

                videoSlot.renderContainer = new SccVideoContainer(mContext);
                videoSlot.parentView = canvas;
                // Color.parseColor accepts strings such as "#FF0000" and throws
                // IllegalArgumentException on one it cannot parse; here that happens before the
                // slot is listed, attached or given a native render.
                videoSlot.renderContainer.setBackgroundColor(Color.parseColor(backgroundColor));
                videoSlot.renderContainer.init(mRootEglBase.getEglBaseContext());
                // Remote slots start with fill scaling, while a new preview slot starts balanced.
                videoSlot.renderContainer.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                videoSlot.renderContainer.setRenderMode(renderMode);
                videoSlot.renderHandle = mSccEngineBridge.createRender(videoSlot.renderContainer.surfaceView);
                mCanvasList.add(videoSlot);
                canvas.addView(videoSlot.renderContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Only the slot whose uid equals mSelfUid is mirrored, using the preview flag;
                // while mSelfUid is at its reset value 0, a slot for uid 0 counts as local.
                if (mSelfUid == uid) {
                    videoSlot.renderContainer.surfaceView.setMirror(mbLocalVideoPreviewMirror);
                }

                // The native side gets the render handle and the raw color string; on failure the
                // render is freed as in the preview path, and the slot stays listed and attached.
                int iRet = mSccEngineBridge.addOrUpdateVideoCanvas(videoSlot.renderHandle, uid, renderMode, backgroundColor, streamType);
                if (0 != iRet) {
                    if (0 != videoSlot.renderHandle) {
                        videoSlot.renderContainer.release();
                        videoSlot.renderContainer.surfaceView.release();
                        mSccEngineBridge.destroyRender(videoSlot.renderHandle);
                        videoSlot.renderHandle = 0;
                    }
                    return iRet;
                } else {
                    return 0;
                }

                //视图已经存在可以更新
            } else {
                if (videoSlot.parentView != canvas) {
                    return 600;
                }
                // For an existing canvas, background and render mode change on the container only;
                // uid and streamType stay as first set, and the native side is not called.
                videoSlot.renderContainer.setBackgroundColor(Color.parseColor(backgroundColor));
                videoSlot.renderContainer.setRenderMode(renderMode);
                return 0;
            }
        }

    }

    /**
     * 移除远端视图。
     *
     * @param canvas 远端视图的父视图。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 500: 未找到该视图
     * - 6: 需要先创建引擎实例。
     */
    public int removeVideoCanvas( ViewGroup canvas) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            for (SccVideoSlot sccVideoSlot : mCanvasList) {
                if (sccVideoSlot.parentView == canvas) {
                    //本地用户停止视频，远端用户取消订阅
                    if (sccVideoSlot.uid == mSelfUid) {
                        mSccEngineBridge.stopVideo(sccVideoSlot.streamId);
                    } else {
                        mSccEngineBridge.unsubscribeVideo(sccVideoSlot.uid, sccVideoSlot.streamId);
                    }
                    if (sccVideoSlot.renderContainer != null) {
                        canvas.removeView(sccVideoSlot.renderContainer);
                    }
                    // As in removePreviewCanvas, 500 means the slot had no native render, and the
                    // removal inside the loop is followed at once by a return.
                    int iRet = 500;
                    if (0 != sccVideoSlot.renderHandle) {
                        sccVideoSlot.renderContainer.release();
                        sccVideoSlot.renderContainer.surfaceView.release();
                        iRet = mSccEngineBridge.removeVideoCanvas(sccVideoSlot.renderHandle);
                        mSccEngineBridge.destroyRender(sccVideoSlot.renderHandle);
                        sccVideoSlot.renderHandle = 0;
                    }
                    mCanvasList.remove(sccVideoSlot);
                    return iRet;
                }
            }
        }

        return 500;
    }

    /**
     * 对正在播放的视频截取快照。
     *
     * @param uid 视频流用户ID
     *
     * @param filePath 截图保存地址
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int snapshot( int uid, String filePath ) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.snapshot(uid,filePath);
        }
    }

    /**
     * 启用/关闭扬声器播放。
     *
     * @param enable 设置是否启用扬声器播放
     *
     * @return
     * - 0: 方法调用成功
     * - 6: 需要先创建引擎实例。
     */
    public int setLoudspeakerStatus(boolean enable) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            // Only speakerphone or earpiece is chosen; 0 is returned without reading back what the
            // audio manager did.
            if (enable)
                mSccAudioDeviceMgrImpl.setPlaybackDevice(SccAudioPlayOutDeviceType.SPEAKER_PHONE);
            else
                mSccAudioDeviceMgrImpl.setPlaybackDevice(SccAudioPlayOutDeviceType.EARPIECE);
            return 0;
        }
    }

    /**
     * 查询是否已启用扬声器播放。
     */
    public boolean loudspeakerStatus() {
        // Not gated on msbCreateEngine; it reads the audio manager, which exists from
        // construction, and returns true only for SPEAKER_PHONE, so any other playback device
        // reads as false.
        return mSccAudioDeviceMgrImpl.getPlaybackDevice() == SccAudioPlayOutDeviceType.SPEAKER_PHONE ? true : false;
    }

    /**
     * 采集本地麦风数据。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int startAudio(){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.startAudio();
        }
    }

    /**
     * 停止采集本地麦风数据。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int stopAudio(){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.stopAudio();
        }
    }

    /**
     * 订阅远端麦风音频数据。
     *
     * @param uid 远端用户ID。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int subscribeAudio( int uid ){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.subscribeAudio(uid);
        }
    }

    /**
     * 取消订阅指定远端用户的音频流。
     *
     * @param uid 远端用户ID。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int unsubscribeAudio( int uid ){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.unsubscribeAudio(uid);
        }
    }

    /**
     * 开始音频录制到文件。
     *
     * @param uid 用户ID。
     *
     * @param filePath 存放的文件路径。包含文件名。
     *
     * @param format 录制格式。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int startAudioRecording( int uid, String filePath, int format ){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.startAudioRecording(uid, filePath, format);
        }
    }

    /**
     * 停止音频录制到文件。
     *
     * @param uid 用户ID。
     *
     * @return
     * - 0: 方法调用成功
     * - 非0: 方法调用失败
     * - 6: 需要先创建引擎实例。
     */
    public int stopAudioRecording( int uid ){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.stopAudioRecording(uid);
        }
    }

    //调试使用，采集音频数据到文件
    public int startAudioDump( String localPath, long maxSize ){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.startAudioDump(localPath,maxSize);
        }
    }

    //调试使用，停止采集音频数据到文件
    public int stopAudioDump(){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.stopAudioDump();
        }
    }

    /*
     * 发送RTC通话过程中的自定义消息
     */
    public int sendMessage( int uid, byte[] data, int len ){
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            return mSccEngineBridge.sendMessage(uid, data, len);
        }
    }

    /*
     * 设置统计监听者，传入 null 取消监听
     */
    public int setStatsObserver(ISccEngineMediaStatsObserver sccEngineMediaStatsObserver) {
        MainThreadCheck.assertMainThread();
        if (!msbCreateEngine) {
            return 6;
        } else {
            // Same pattern as setEngineHandler: null destroys the wrapper, a non-null observer is
            // wrapped only when no wrapper exists, and the bridge then receives the current
            // wrapper or null.
            if (sccEngineMediaStatsObserver == null) {
                if (mSccEngineMediaStatsObserverImlJNI != null) {
                    ((SccEngineMediaStatsObserverJNImpl) mSccEngineMediaStatsObserverImlJNI).destroyRes();
                }
                mSccEngineMediaStatsObserverImlJNI = null;
            } else if (mSccEngineMediaStatsObserverImlJNI == null) {
                mSccEngineMediaStatsObserverImlJNI = new SccEngineMediaStatsObserverJNImpl(sccEngineMediaStatsObserver);
            }
            return mSccEngineBridge.setStatsObserver(mSccEngineMediaStatsObserverImlJNI);
        }
    }

    /**
     * 设置内部参数
     *
     * 2: 本地预览镜像（Integer，1 表示开启）；3、7: String 参数；4、5、6: Byte 参数。
     * 参数类型不符返回 3，不支持的类型返回 5。
     */
    public int setOption( int Type, Object data ) {
        MainThreadCheck.assertMainThread();
        int iRet = 0;
        if (!msbCreateEngine) {
            return 6;
        } else {
            switch (Type) {
                case SccEngineOptionType.kOptionVideoPreviewMirror:
                    // A wrong Java type yields 3 and leaves the mirror flag and all views
                    // unchanged.
                    if (!(data instanceof Integer)) {
                        iRet = 3;
                    } else {
                        int mirrorFlag = ((Integer)data).intValue();
                        // Only the value 1 turns mirroring on; 0, 2 or -1 all turn it off.
                        boolean bFlag = (1 == mirrorFlag);
                        // Views are touched only when the flag really changes: every preview slot
                        // is re-mirrored, and in mCanvasList only the first slot whose uid equals
                        // mSelfUid, because that loop breaks there.
                        if (bFlag != mbLocalVideoPreviewMirror) {
                            mbLocalVideoPreviewMirror = bFlag;
                            for (SccVideoSlot sccVideoSlot : mCanvasPreviewList) {
                                sccVideoSlot.renderContainer.surfaceView.setMirror(mbLocalVideoPreviewMirror);
                            }
                            for (SccVideoSlot sccVideoSlot : mCanvasList) {
                                if (mSelfUid == sccVideoSlot.uid) {
                                    sccVideoSlot.renderContainer.surfaceView.setMirror(mbLocalVideoPreviewMirror);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case SccEngineOptionType.kOptionLogServerURI:
                    if (!(data instanceof String)) {
                        iRet = 3;
                    } else {
                        // String and Byte options are forwarded to the native engine unchanged,
                        // and its code becomes the result; a wrong type gives 3 with no native
                        // call.
                        iRet = mSccEngineBridge.setOption(SccEngineOptionType.kOptionLogServerURI, data);
                    }
                    break;
                case SccEngineOptionType.kOptionClientTag:
                    if (!(data instanceof String)) {
                        iRet = 3;
                    } else {
                        iRet = mSccEngineBridge.setOption(SccEngineOptionType.kOptionClientTag, data);
                    }
                    break;
                case SccEngineOptionType.kOptionServerTranscoding:
                case SccEngineOptionType.kOptionOnlyTwoParticipants:
                case SccEngineOptionType.kOptionEvaluateDevicePerformance:
                    if (!(data instanceof Byte)) {
                        iRet = 3;
                    } else {
                        iRet = mSccEngineBridge.setOption(Type, data);
                    }
                    break;
                default:
                    // Unrecognised types return 5 at once, bypassing iRet.
                    return 5;
            }
        }

        return iRet;
    }

    //====================================================//
    //内部方法
    final void _clearData() {
        // Called by leaveRoom after the native leave, and by destroy. It releases only remote
        // video canvases and screen-share views; preview canvases in mCanvasPreviewList survive,
        // so local preview continues after leaving.
        for (SccVideoSlot sccVideoSlot : mCanvasList) {
            // Each container is detached from its parent before release; a slot with a zero
            // handle, such as one left by a failed add, is only detached.
            sccVideoSlot.parentView.removeView(sccVideoSlot.renderContainer);
            if (0 != sccVideoSlot.renderHandle) {
                sccVideoSlot.renderContainer.release();
                sccVideoSlot.renderContainer.surfaceView.release();
                mSccEngineBridge.removeVideoCanvas(sccVideoSlot.renderHandle);
                mSccEngineBridge.destroyRender(sccVideoSlot.renderHandle);
                sccVideoSlot.renderHandle = 0;
            }
        }
        mCanvasList.clear();
        // Screen-share slots without a renderView are skipped; for the rest, the share is
        // unsubscribed, playback stopped and the native canvas removed before the view is
        // detached, and the kit's list is cleared either way.
        for (SccScreenShareCanvas screenShareSlot : mSccScreenShareImpl.mCanvasList) {
            if (screenShareSlot.renderView != null) {
                mSccScreenShareImpl.bridge.unsubscribeScreenShare(screenShareSlot.uid);
                screenShareSlot.renderView.stopPlay();
                mSccScreenShareImpl.bridge.removeCanvas(screenShareSlot.renderView.getRender());
                screenShareSlot.parentView.removeView(screenShareSlot.renderView);
            }
        }
        mSccScreenShareImpl.mCanvasList.clear();
        // mSelfUid goes back to 0 after every leave or destroy.
        mSelfUid = 0;
    }

    /**
     * Runs on every create. It builds new canvas lists and a fresh EglBase each time. The
     * screen-share, record and video kits are set up only once, guarded by their started or opened
     * flags, while the audio manager's start runs on every call.
     */
    private void _init( Context context ) {
        mCanvasList = new ArrayList<SccVideoSlot>();
        mCanvasPreviewList = new ArrayList<SccVideoSlot>();
        mContext = context;
        mRootEglBase = EglBase.create();
        // This Application check repeats the one in create and runs only after the lists and the
        // EglBase have been replaced.
        if (!Application.class.isInstance(context)) {
            throw new IllegalArgumentException("SccScreenShareKitImpl create ,context should use ApplicationContext");
        }
        if (!mSccScreenShareImpl.started) {
            // The screen-share kit gets a new list and the context only when its started flag is
            // false; while that flag stays true, later creates keep both.
            mSccScreenShareImpl.mCanvasList = new ArrayList<>();
            mSccScreenShareImpl.mContext = context;
            mSccScreenShareImpl.started = true;
        }
        if (!mSccSvrRecordImpl.started) {
            mSccSvrRecordImpl.started = true;
        }
        if (!mSccVideoDeviceMgrImpl.opened) {
            mSccVideoDeviceMgrImpl.opened = true;
        }
        // The audio manager receives the context on every create, without a started check.
        mSccAudioDeviceMgrImpl.start(context);
    }

    private SccEngine() {
        // YT3002 设备使用 16000 采样率
        if (Build.MODEL.equals("YT3002")) {
            // The sample rate is set before the bridge and kits are built below, so it is in place
            // before any object made in this constructor.
            WebRtcAudioUtils.setDefaultSampleRateHz(16000);
            SccEngineBridge.TBLOGSVR(2, "setDefaultSampleRateHz 16000 for devcie YT3002");
        }
        // The bridge and kits are built once here; as the only instance lives as long as the
        // class, they carry over through every create and destroy cycle.
        mSccEngineBridge = new SccEngineBridge();
        mSccScreenShareImpl = new SccScreenShareKitImpl();
        mSccSvrRecordImpl = new SccSvrRecordKitImpl();
        mSccVideoDeviceMgrImpl = new SccVideoDeviceMgrImpl();
        mSccAudioDeviceMgrImpl = new SccBluetoothAudioDeviceMgr();
    }
}
