/*
 * Serves as the single app-facing entry point of the meeting engine, forwarding meeting, audio,
 * video and message calls to a MtgEngineBridge and owning the Java-side rendering state for those
 * calls. create must run first with an Application context; until then, and after destroy, most
 * methods return kErrorInvalidState (or false or 0) without reaching the bridge, and most check
 * that they run on the main thread. Video display uses RenderSlot records that pair a caller's
 * ViewGroup with an MtgVideoContainer and a native render handle from the bridge, kept in one list
 * for local preview and one for per-user video canvases. The shared EglBase, the mirror flag and
 * the local-video flag tie these lists together, and leaveMeeting and destroy release every live
 * handle they hold.
 */
package tb.mtgengine.mtg;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

import tb.mtgengine.mtg.util.PermissionChecker;
import tb.mtgengine.mtg.util.ThreadChecker;
import tb.mtgengine.mtg.bridge.MtgEngineBridge;
import tb.mtgengine.mtg.core.IMtgEngineEvHandlerJNI;
import tb.mtgengine.mtg.core.IMtgEngineMediaStatsObserverJNI;
import tb.mtgengine.mtg.core.MtgEngineEvHandlerJNIImpl;
import tb.mtgengine.mtg.core.MtgEngineMediaStatsObserverJNImpl;
import tb.mtgengine.mtg.core.render.MtgVideoContainer;
import tb.mtgengine.mtg.macros.MtgAudioPlayOutDeviceType;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;

/**
 * Built only through its private constructor, so shareInstance hands out the single instance held
 * in sMtgEngine.
 */
public final class MtgEngine {
    /**
     * Created when the class loads and never reassigned here, so shareInstance cannot return null;
     * the instance outlives destroy and create can run on it again because destroy clears
     * mbCreateEngine.
     */
    private static MtgEngine sMtgEngine = new MtgEngine();
    private Context mContext;
    /**
     * Shared EGL context that every preview and video container is initialised against; it exists
     * only between create and destroy.
     */
    private EglBase mRootEglBase;

    /**
     * Wrapper handed to the bridge in place of the app's IMtgEngineEvHandler; setEngineHandler
     * builds it only when none exists and releases it for a null handler or in destroy.
     */
    private IMtgEngineEvHandlerJNI mMtgEngineJNIEvHandlerImplJNI;

    /**
     * Wrapper handed to the bridge for the app's stats observer, with the same create-once,
     * release-on-null lifecycle as the event handler wrapper.
     */
    private IMtgEngineMediaStatsObserverJNI mMtgEngineMediaStatsObserverImlJNI;

    private MtgControlKitImpl mMtgControlImpl = null;
    private MtgScreenShareKitImpl  mMtgScreenShareImpl = null;
    private SvrRecordKitImpl mMtgSvrRecordImpl = null;
    private MtgLiveKitImpl mMtgLiveImpl = null;
    private MtgAudioDeviceMgrImpl mMtgAudioDeviceMgrImpl = null;
    /**
     * Guard read by nearly every public method; create sets it at its end whatever code the
     * bridge's create returned, and destroy clears it last.
     */
    private boolean mbCreateEngine = false;

    /**
     * Mirror state applied to every preview surface and to the self user's video slot; create
     * turns it on, and switchVideoDevice or option key 2 change it through _setMirror.
     */
    private boolean mbLocalVideoPreviewMirror = false;
    /**
     * Per-user video slots, looked up by ViewGroup identity; null before create and after destroy.
     */
    private List<RenderSlot> mCanvasList = null;
    /**
     * Local preview slots, looked up the same way; leaveMeeting leaves this list alone and only
     * destroy empties it.
     */
    private List<RenderSlot> mCanvasPreviewList = null;
    /**
     * Compared with slot uids to find the local user's video slot and to decide mirroring;
     * _clearData resets it to 0.
     */
    int mSelfUid = 0;
    /**
     * Set by openVideo once the camera permission check passes and cleared by closeVideo and
     * _clearData; while it is true the self slot in mCanvasList is detached and re-attached
     * instead of being destroyed.
     */
    private boolean mbOpenLocalVideo = false;

    private MtgEngineBridge mMtgEngineBridge = new MtgEngineBridge();

    public static MtgEngine shareInstance() {
        return sMtgEngine;
    }

    /**
     * Builds the five kits once; they stay inert until create flips their mbCreateEngine flags.
     */
    private MtgEngine() {
        mMtgControlImpl = new MtgControlKitImpl();
        mMtgScreenShareImpl = new MtgScreenShareKitImpl();
        mMtgSvrRecordImpl = new SvrRecordKitImpl();
        mMtgLiveImpl = new MtgLiveKitImpl();
        mMtgAudioDeviceMgrImpl = new MtgAudioDeviceMgrImpl();
    }

    /**
     * Returns kErrorAlreadyInitialized without side effects on a second call, throws
     * IllegalArgumentException for a non-Application context, and otherwise returns the bridge's
     * create code.
     */
    public final int create(Context context, String appId) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (this.mbCreateEngine) {
            ret = MtgErrorType.kErrorAlreadyInitialized;
        } else {
            // An Activity or other non-Application context falls to the else branch and throws
            // before any field changes.
            if (Application.class.isInstance(context)) {
                this.mCanvasList = new ArrayList<>();
                this.mCanvasPreviewList = new ArrayList<>();
                this.mContext = context;
                // Made before any canvas can be added, since every MtgVideoContainer.init takes
                // its context.
                this.mRootEglBase = EglBase.create();
                ret = this.mMtgEngineBridge.create(this.mContext, appId);
                // Each kit's flag is set only if it is still false, so repeated create after
                // destroy does not reinitialise a kit that kept its flag.
                MtgControlKitImpl control = this.mMtgControlImpl;
                if (!control.mbCreateEngine) {
                    control.mbCreateEngine = true;
                }
                // The screen share kit also gets its own canvas list and the Application context,
                // which _clearData later walks.
                MtgScreenShareKitImpl share = this.mMtgScreenShareImpl;
                if (!Application.class.isInstance(context)) {
                    throw new IllegalArgumentException("MtgScreenShareKitImpl create ,context should use ApplicationContext");
                }
                if (!share.mbCreateEngine) {
                    share.mCanvasList = new ArrayList<>();
                    share.mContext = context;
                    share.mbCreateEngine = true;
                }
                SvrRecordKitImpl record = this.mMtgSvrRecordImpl;
                if (!record.mbCreateEngine) {
                    record.mbCreateEngine = true;
                }
                MtgLiveKitImpl live = this.mMtgLiveImpl;
                if (!live.mbCreateEngine) {
                    live.mbCreateEngine = true;
                }
                // Audio routing starts with the same context; setLoudspeakerStatus and
                // loudspeakerStatus depend on this manager.
                this.mMtgAudioDeviceMgrImpl.startAudio(context);
                this.mbCreateEngine = true;
                // Preview mirroring is on by default after each create.
                this.mbLocalVideoPreviewMirror = true;
            } else {
                throw new IllegalArgumentException("mtg create ,context should use ApplicationContext");
            }
        }
        return ret;
    }

    /**
     * A null handler releases the current wrapper; a non-null handler creates a wrapper only when
     * none exists, otherwise the existing one is reused.
     */
    public final int setEngineHandler(IMtgEngineEvHandler handler) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            if (handler == null) {
                if (this.mMtgEngineJNIEvHandlerImplJNI != null) {
                    ((MtgEngineEvHandlerJNIImpl)this.mMtgEngineJNIEvHandlerImplJNI).setOnDisconnectMeetingListener(null);
                    ((MtgEngineEvHandlerJNIImpl)this.mMtgEngineJNIEvHandlerImplJNI).destroyRes();
                }
                this.mMtgEngineJNIEvHandlerImplJNI = null;
            } else if (this.mMtgEngineJNIEvHandlerImplJNI == null) {
                this.mMtgEngineJNIEvHandlerImplJNI = new MtgEngineEvHandlerJNIImpl(handler);
                ((MtgEngineEvHandlerJNIImpl)this.mMtgEngineJNIEvHandlerImplJNI).setOnDisconnectMeetingListener(new MtgDisconnectListener(MtgEngine.this));
                ((MtgEngineEvHandlerJNIImpl)this.mMtgEngineJNIEvHandlerImplJNI).setOnJoinMeetingListener(new MtgJoinListener(this));
            }
            // The bridge is handed the current wrapper even when it is null, which detaches native
            // callbacks after a null handler.
            this.mMtgEngineBridge.setEngineHandler(this.mMtgEngineJNIEvHandlerImplJNI);
        }
        return ret;
    }

    /**
     * Teardown order: preview renderers first, then video canvas renderers, then the kits, then
     * the bridge is detached from both wrappers before their resources are released and the
     * bridge itself is destroyed.
     */
    public final synchronized int destroy() {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            // Releases every preview slot still holding a render before the list is cleared.
            Iterator it = this.mCanvasPreviewList.iterator();

            while (it.hasNext()) {
                RenderSlot slot = (RenderSlot) it.next();
                // A render of 0 marks a slot whose renderer is already released, so a slot is
                // never released twice.
                if (0L != slot.render) {
                    // Preview is stopped before the slot's renderer and surface are released.
                    this.stopPreview();

                    slot.videoContainer.release();
                    slot.videoContainer.surfaceView.release();
                    this.mMtgEngineBridge.removePreviewCanvas(slot.render);
                    this.mMtgEngineBridge.destroyRender(slot.render);
                    slot.render = 0L;
                }
            }
            this.mCanvasPreviewList.clear();
            // Video slots use the same zero-render marker; their list entries are dropped when the
            // list is nulled below.
            for (RenderSlot slot : this.mCanvasList) {
                if (0L != slot.render) {
                    slot.videoContainer.release();
                    slot.videoContainer.surfaceView.release();
                    this.mMtgEngineBridge.destroyRender(slot.render);
                    slot.render = 0L;
                }
            }
            this.mMtgControlImpl.destroy();
            this.mMtgScreenShareImpl.destroy();
            this.mMtgSvrRecordImpl.destroy();
            this.mMtgLiveImpl.destroy();
            this.mMtgAudioDeviceMgrImpl.destroy();
            // Both lists become null here, which is safe for later calls only because every list
            // user checks mbCreateEngine first.
            this.mCanvasList = null;
            this.mCanvasPreviewList = null;
            this.mRootEglBase.release();
            this.mRootEglBase = null;
            this.mContext = null;
            this.mMtgEngineBridge.setStatsObserver(null);
            this.mMtgEngineBridge.setEngineHandler(null);
            if (this.mMtgEngineJNIEvHandlerImplJNI != null) {
                ((MtgEngineEvHandlerJNIImpl)this.mMtgEngineJNIEvHandlerImplJNI).destroyRes();
            }

            if (this.mMtgEngineMediaStatsObserverImlJNI != null) {
                ((MtgEngineMediaStatsObserverJNImpl)this.mMtgEngineMediaStatsObserverImlJNI).destroyRes();
            }

            // The value destroy returns is the bridge's destroy result; the wrapper fields are
            // cleared only after that call.
            ret = this.mMtgEngineBridge.destroy();
            this.mMtgEngineJNIEvHandlerImplJNI = null;
            this.mMtgEngineMediaStatsObserverImlJNI = null;
            this.mbCreateEngine = false;
        }
        return ret;
    }

    /**
     * Neither getVersion nor setLogLevel checks the thread or creation state, so both work before
     * create.
     */
    public final String getVersion() {
        return this.mMtgEngineBridge.getVersion();
    }

    /**
     * Returns null before create or for an unknown id; otherwise one of the kit instances built in
     * the constructor, the same object across create and destroy cycles.
     */
    public final Object getInterface(int id) {
        ThreadChecker.checkIsMainThread();
        Object object = null;
        if (this.mbCreateEngine) {
            switch(id) {
                case MtgInterfaceIdType.kIidAudioDeviceManager:
                    object = this.mMtgAudioDeviceMgrImpl;
                    break;
                case MtgInterfaceIdType.kIidSvrRecord:
                    object = this.mMtgSvrRecordImpl;
                    break;
                case MtgInterfaceIdType.kIidScreenShare:
                    object = this.mMtgScreenShareImpl;
                    break;
                case MtgInterfaceIdType.kIidMeetingCtrl:
                    object = this.mMtgControlImpl;
                    break;
                case MtgInterfaceIdType.kIidLive:
                    object = this.mMtgLiveImpl;
            }
        }

        return object;
    }

    /**
     * Forwarded directly, with no state or thread check.
     */
    public final int setLogLevel(int level) {
        return this.mMtgEngineBridge.setLogLevel(level);
    }

    public final int createMeeting(String meetingNo, String meetingName, String meetingPwd, String hostPwd) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.createMeeting(meetingNo, meetingName, meetingPwd, hostPwd);
    }

    public final int closeMeeting() {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.closeMeeting();
    }

    public final int joinMeeting(String meetingIdOrJoinCode, long numericalMeetId, int role, String pwdOrHostKey, String userName, String userCustomInfo) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.joinMeeting(meetingIdOrJoinCode, numericalMeetId, role, pwdOrHostKey, userName, userCustomInfo);
    }

    /**
     * The bridge's leave result is returned, but _clearData runs whatever that result is.
     */
    public final int leaveMeeting() {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            ret = this.mMtgEngineBridge.leaveMeeting();
            this._clearData();
        }
        return ret;
    }

    public final int rejoinMeeting() {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.rejoinMeeting();
    }

    /**
     * Reports 0 devices when the engine is not created.
     */
    public final int videodevicesCount() {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? 0 : this.mMtgEngineBridge.videodevicesCount();
    }

    /**
     * The bridge's boolean result becomes the mirror state: true mirrors the preview and self
     * video, false unmirrors them; false is also returned before create.
     */
    public final boolean switchVideoDevice() {
        ThreadChecker.checkIsMainThread();
        boolean ret = false;
        if (!this.mbCreateEngine) {
            ret = false;
        } else {
            ret = this.mMtgEngineBridge.switchVideoDevice();
            this._setMirror(ret);
        }
        return ret;
    }

    public final int startPreview(int videoQuality) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.startPreview(videoQuality);
    }

    public final int stopPreview() {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.stopPreview();
    }

    /**
     * A missing RECORD_AUDIO permission returns kErrorAndroidNoPermission and the bridge is not
     * called.
     */
    public final int openAudio() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine) {
            return MtgErrorType.kErrorInvalidState;
        }

        int code = 0;
        if (!PermissionChecker.hasPermission(mContext, "android.permission.RECORD_AUDIO")) {
            code = MtgErrorType.kErrorAndroidNoPermission;
        } else {
            code = this.mMtgEngineBridge.openAudio();
        }
        return code;
    }

    public final int closeAudio() {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.closeAudio();
    }

    /**
     * A missing CAMERA permission returns kErrorAndroidNoPermission; otherwise mbOpenLocalVideo
     * becomes true before the bridge call, whatever code that call returns.
     */
    public final int openVideo(int videoQuality, String videoDevice) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine) {
            return MtgErrorType.kErrorInvalidState;
        }

        int code = 0;
        if (!PermissionChecker.hasPermission(this.mContext, "android.permission.CAMERA")) {
            code = MtgErrorType.kErrorAndroidNoPermission;
        } else {
            this.mbOpenLocalVideo = true;
            code = this.mMtgEngineBridge.openVideo(videoQuality, videoDevice);
        }

        return code;
    }

    /**
     * The local-video flag is cleared before the bridge call, so the self slot is destroyed
     * normally by removeVideoCanvas afterwards.
     */
    public final int closeVideo(String videoDevice) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            this.mbOpenLocalVideo = false;
            ret = this.mMtgEngineBridge.closeVideo(videoDevice);
        }
        return ret;
    }

    public final int openRemoteAudio(int uid) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.openRemoteAudio(uid);
    }

    public final int closeRemoteAudio(int uid) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.closeRemoteAudio(uid);
    }

    public final int openRemoteVideo(int uid, String streamName, int videoQuality) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.openRemoteVideo(uid, streamName, videoQuality);
    }

    public final int closeRemoteVideo(int uid, String streamName) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.closeRemoteVideo(uid, streamName);
    }

    /**
     * Adds a preview renderer to the ViewGroup, or updates the one already there. A new slot gets
     * its renderer, list entry and view placement before bridge registration; a non-zero bridge
     * result releases the renderer, drops the slot and is returned.
     */
    public final int addOrUpdatePreviewCanvas(ViewGroup viewGroup, int renderMode) {
        ThreadChecker.checkIsMainThread();
        if (!this.mbCreateEngine) {
            return MtgErrorType.kErrorInvalidState;
        }
        // Slots match by ViewGroup reference, not equals, so each ViewGroup holds at most one
        // preview slot.
        Iterator it = this.mCanvasPreviewList.iterator();
        RenderSlot slot = null;
        while (it.hasNext()) {
            RenderSlot next = (RenderSlot) it.next();
            if (next.viewGroup == viewGroup) {
                slot = next;
                break;
            }
        }
        if (slot == null) {
            RenderSlot slot2 = new RenderSlot(this, (byte) 0);
            slot2.videoContainer = new MtgVideoContainer(this.mContext);
            slot2.viewGroup = viewGroup;
            slot2.videoContainer.init(this.mRootEglBase.getEglBaseContext());
            slot2.videoContainer.setBackgroundColor(Color.parseColor("#000000"));
            slot2.videoContainer.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            // The native render handle is created for this surface; a handle of 0 marks the slot
            // as released everywhere in this class.
            slot2.render = this.mMtgEngineBridge.createRender(slot2.videoContainer.surfaceView);
            this.mCanvasPreviewList.add(slot2);
            // The -1 arguments are MATCH_PARENT for width and height, so the container fills the
            // ViewGroup.
            viewGroup.addView(slot2.videoContainer, -1, -1);
            slot2.videoContainer.surfaceView.setMirror(this.mbLocalVideoPreviewMirror);
            int ret = this.mMtgEngineBridge.addOrUpdatePreviewCanvas(slot2.render, renderMode, "");
            // On failure the renderer is released, the container is taken out of the view and the
            // slot is dropped, leaving no trace of the attempt.
            if (ret != 0) {
                if (0 != slot2.render) {
                    slot2.videoContainer.release();
                    slot2.videoContainer.surfaceView.release();
                    this.mMtgEngineBridge.destroyRender(slot2.render);
                    slot2.render = 0;
                }
                viewGroup.removeView(slot2.videoContainer);
                this.mCanvasPreviewList.remove(slot2);
                return ret;
            }
        } else if (slot.viewGroup != viewGroup) {
            return MtgErrorType.kErrorInvalidCanvas;
        } else {
            // Updating an existing preview slot only switches its scaling to aspect fill; new
            // slots start with aspect balanced.
            slot.videoContainer.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
        return 0;
    }

    /**
     * Returns kErrorDeviceNotFound when no slot matches this ViewGroup, and also when the matching
     * slot's render is already 0; otherwise returns the bridge's removePreviewCanvas code.
     */
    public final int removePreviewCanvas(ViewGroup viewGroup) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            ret = MtgErrorType.kErrorDeviceNotFound;
            Iterator it = this.mCanvasPreviewList.iterator();

            // The inner loop scans for the slot whose ViewGroup is this one; the list is modified
            // only after the match, immediately followed by break, so the iterator is not used
            // after removal.
            while(true) {
                RenderSlot slot;
                do {
                    if (!it.hasNext()) {
                        return ret;
                    }

                    slot = (RenderSlot)it.next();
                } while(slot.viewGroup != viewGroup);

                // Preview is stopped for the whole engine, not just this slot, before its view is
                // detached.
                this.stopPreview();
                if (slot.videoContainer != null) {
                    viewGroup.removeView(slot.videoContainer);
                }

                if (0L != slot.render) {
                    slot.videoContainer.release();
                    slot.videoContainer.surfaceView.release();
                    ret = this.mMtgEngineBridge.removePreviewCanvas(slot.render);
                    this.mMtgEngineBridge.destroyRender(slot.render);
                    slot.render = 0;
                }

                this.mCanvasPreviewList.remove(slot);
                break;
            }
        }
        return ret;
    }

    public final int subscribeVideo(int uid, int videoQuality, String streamName) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.subscribeVideo(uid, videoQuality, streamName);
    }

    public final int unsubscribeVideo(int uid, String streamName) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.unsubscribeVideo(uid, streamName);
    }

    /**
     * Three cases: the self uid while local video is open only re-attaches an existing slot; an
     * unknown ViewGroup gets a new slot registered with the bridge; a known ViewGroup only updates
     * colour and render mode.
     */
    public final int addOrUpdateVideoCanvas(ViewGroup viewGroup, int uid, int renderMode, String backgroundColor, String streamName) {
        ThreadChecker.checkIsMainThread();
        if (!this.mbCreateEngine) {
            return MtgErrorType.kErrorInvalidState;
        }
        Iterator it = this.mCanvasList.iterator();
        RenderSlot slot = null;
        while (it.hasNext()) {
            RenderSlot next = (RenderSlot) it.next();
            if (next.viewGroup == viewGroup) {
                slot = next;
                break;
            }
        }
        // while the local video is open, its slot is only re-attached to the view
        if (this.mSelfUid == uid && this.mbOpenLocalVideo) {
            if (slot == null) {
                Log.e("canvas", "not start video");
                return MtgErrorType.kErrorInvalidState;
            } else if (slot.started) {
                Log.e("canvas", "has add canvas");
                return MtgErrorType.kErrorInvalidState;
            } else {
                Log.e("canvas", "add canvas");
                slot.started = true;
                // The container is initialised again because removeVideoCanvas released it when it
                // detached the self slot.
                slot.videoContainer.init(this.mRootEglBase.getEglBaseContext());
                viewGroup.addView(slot.videoContainer, -1, -1);
                return 0;
            }
        } else if (slot == null) {
            RenderSlot slot2 = new RenderSlot(this, (byte) 0);
            slot2.uid = uid;
            slot2.streamName = streamName;
            slot2.videoContainer = new MtgVideoContainer(this.mContext);
            slot2.viewGroup = viewGroup;
            // Color.parseColor throws IllegalArgumentException for an unparseable colour, before
            // the slot is added to the list or the view.
            slot2.videoContainer.setBackgroundColor(Color.parseColor(backgroundColor));
            slot2.videoContainer.init(this.mRootEglBase.getEglBaseContext());
            slot2.videoContainer.surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            slot2.videoContainer.setRenderMode(renderMode);
            slot2.render = this.mMtgEngineBridge.createRender(slot2.videoContainer.surfaceView);
            this.mCanvasList.add(slot2);
            // The slot is marked started before it is attached, so the self re-attach path refuses
            // to add it a second time.
            slot2.started = true;
            viewGroup.addView(slot2.videoContainer, -1, -1);
            // Only the local user's video follows the mirror setting; remote users are never
            // mirrored.
            if (this.mSelfUid == uid) {
                slot2.videoContainer.surfaceView.setMirror(this.mbLocalVideoPreviewMirror);
            }
            int ret = this.mMtgEngineBridge.addOrUpdateVideoCanvas(slot2.render, uid, renderMode, backgroundColor, streamName);
            // A non-zero bridge result rolls the slot back exactly like the preview path and is
            // returned.
            if (ret != 0) {
                if (0 != slot2.render) {
                    slot2.videoContainer.release();
                    slot2.videoContainer.surfaceView.release();
                    this.mMtgEngineBridge.destroyRender(slot2.render);
                    slot2.render = 0;
                }
                viewGroup.removeView(slot2.videoContainer);
                this.mCanvasList.remove(slot2);
                return ret;
            }
            return 0;
        } else if (slot.viewGroup != viewGroup) {
            return MtgErrorType.kErrorInvalidCanvas;
        } else {
            // The uid and streamName passed on an update are ignored; the slot keeps those it was
            // created with.
            slot.videoContainer.setBackgroundColor(Color.parseColor(backgroundColor));
            slot.videoContainer.setRenderMode(renderMode);
            return 0;
        }
    }

    /**
     * Like removePreviewCanvas, this returns kErrorDeviceNotFound when no slot matches or the
     * matched render is already 0.
     */
    public final int removeVideoCanvas(ViewGroup viewGroup) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            ret = MtgErrorType.kErrorDeviceNotFound;
            Iterator it = this.mCanvasList.iterator();
            while (true) {
                RenderSlot slot;
                do {
                    if (!it.hasNext()) {
                        return ret;
                    }

                    slot = (RenderSlot)it.next();
                } while(slot.viewGroup != viewGroup);
                // While the local video is open, the self slot is only detached and its container
                // released; the slot, render and list entry stay so addOrUpdateVideoCanvas can
                // re-attach it.
                if (this.mSelfUid == slot.uid && this.mbOpenLocalVideo) {
                    if (!slot.started) {
                        Log.e("canvas", "not add canvas");
                        return MtgErrorType.kErrorInvalidState;
                    }

                    if (slot.videoContainer != null) {
                        viewGroup.removeView(slot.videoContainer);
                    }

                    if (0L != slot.render) {
                        slot.videoContainer.release();
                        slot.videoContainer.surfaceView.release();
                    }

                    slot.started = false;
                    Log.e("canvas", "remove canvas");
                    return 0;
                }

                // When local video is not open, removing the self slot also closes the local video
                // stream, while a remote slot is unsubscribed.
                if (slot.uid == this.mSelfUid) {
                    this.mMtgEngineBridge.closeVideo(slot.streamName);
                    slot.started = false;
                } else {
                    this.mMtgEngineBridge.unsubscribeVideo(slot.uid, slot.streamName);
                }

                if (slot.videoContainer != null) {
                    viewGroup.removeView(slot.videoContainer);
                }

                if (0L != slot.render) {
                    slot.videoContainer.release();
                    slot.videoContainer.surfaceView.release();
                    // The returned code is the bridge's removeVideoCanvas result, taken before the
                    // render handle is destroyed.
                    ret = this.mMtgEngineBridge.removeVideoCanvas(slot.render);
                    this.mMtgEngineBridge.destroyRender(slot.render);
                    slot.render = 0;
                }

                this.mCanvasList.remove(slot);
                break;
            }
        }
        return ret;
    }

    /**
     * true routes playback to the speakerphone and false to the earpiece; 0 is returned whatever
     * the audio manager does.
     */
    public final int setLoudspeakerStatus(boolean enable) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else if (enable) {
            this.mMtgAudioDeviceMgrImpl.setPlaybackDevice(MtgAudioPlayOutDeviceType.SPEAKER_PHONE);
        } else {
            this.mMtgAudioDeviceMgrImpl.setPlaybackDevice(MtgAudioPlayOutDeviceType.EARPIECE);
        }

        return ret;
    }

    /**
     * Reports false before create, whatever route the audio manager holds.
     */
    public final boolean loudspeakerStatus() {
        ThreadChecker.checkIsMainThread();
        return this.mbCreateEngine && this.mMtgAudioDeviceMgrImpl.getPlaybackDevice() == MtgAudioPlayOutDeviceType.SPEAKER_PHONE;
    }

    public final int subscribeAudio(int uid) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.subscribeAudio(uid);
    }

    public final int unsubscribeAudio(int uid) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.unsubscribeAudio(uid);
    }

    /**
     * The buffer and length are passed on without checks, so length is not compared with
     * data.length here.
     */
    public final int sendMessage(int msgType, byte[] data, int length) {
        ThreadChecker.checkIsMainThread();
        return !this.mbCreateEngine ? MtgErrorType.kErrorInvalidState : this.mMtgEngineBridge.sendMessage(msgType, data, length);
    }

    /**
     * Follows the setEngineHandler pattern: null releases the wrapper, and a new wrapper is made
     * only when none exists, then the bridge gets the current value.
     */
    public final int setStatsObserver(IMtgEngineMediaStatsObserver observer) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            if (observer == null) {
                if (this.mMtgEngineMediaStatsObserverImlJNI != null) {
                    ((MtgEngineMediaStatsObserverJNImpl)this.mMtgEngineMediaStatsObserverImlJNI).destroyRes();
                }
                this.mMtgEngineMediaStatsObserverImlJNI = null;
            } else if (this.mMtgEngineMediaStatsObserverImlJNI == null) {
                this.mMtgEngineMediaStatsObserverImlJNI = new MtgEngineMediaStatsObserverJNImpl(observer);
            }
            ret = this.mMtgEngineBridge.setStatsObserver(this.mMtgEngineMediaStatsObserverImlJNI);
        }
        return ret;
    }

    /**
     * Key 0 needs a String and goes to the bridge; key 2 needs an Integer and is handled locally;
     * any other key returns kErrorNotSupport.
     */
    public final int setOption(int key, Object data) {
        ThreadChecker.checkIsMainThread();
        int ret = 0;
        if (!this.mbCreateEngine) {
            ret = MtgErrorType.kErrorInvalidState;
        } else {
            switch(key) {
                case 0:
                    if (!(data instanceof String)) {
                        return MtgErrorType.kErrorInvalidParam;
                    } else {
                        return this.mMtgEngineBridge.setOption(key, data);
                    }
                case 2:
                    // local video mirror, 1 turns it on
                    if (!(data instanceof Integer)) {
                        return MtgErrorType.kErrorInvalidParam;
                    } else {
                        // For example, setOption(2, 1) while unmirrored calls _setMirror(true) and
                        // returns 0; setOption(2, 5) counts as off.
                        boolean mirror = (Integer)data == 1;
                        if (mirror != this.mbLocalVideoPreviewMirror) {
                            this._setMirror(mirror);
                        }
                    }
                    break;
                default:
                    ret = MtgErrorType.kErrorNotSupport;
            }
        }
        return ret;
    }

    /**
     * Runs after leaving a meeting: releases each video slot's renderer, empties the video and
     * screen share lists and resets the local-video flag and self uid; preview slots are
     * untouched.
     */
    final void _clearData() {
        Iterator it;
        for (it = this.mCanvasList.iterator(); it.hasNext(); ) {
            RenderSlot slot = (RenderSlot) it.next();
            if (0 != slot.render) {
                slot.videoContainer.release();
                slot.videoContainer.surfaceView.release();
                this.mMtgEngineBridge.destroyRender(slot.render);
                slot.render = 0;
            }
        }
        this.mbOpenLocalVideo = false;
        this.mCanvasList.clear();

        MtgScreenShareKitImpl share = this.mMtgScreenShareImpl;
        // Each shown screen share window is unsubscribed, stopped and unregistered from the screen
        // share bridge before its view leaves its container.
        for (it = share.mCanvasList.iterator(); it.hasNext(); ) {
            RenderWindow slot = (RenderWindow) it.next();
            if (slot.renderView != null) {
                share.screenShareBridge.unsubscribeScreenShare(slot.uid);
                slot.renderView.stopPlay();
                share.screenShareBridge.removeCanvas(slot.renderView.getRender());

                slot.container.removeView(slot.renderView);
            }
        }
        share.mCanvasList.clear();

        this.mSelfUid = 0;
    }

    /**
     * Returns true only when the state changed, and then applies it to every preview surface and
     * to the first video slot whose uid is the self uid.
     */
    private boolean _setMirror(boolean mirror) {
        if (mirror != this.mbLocalVideoPreviewMirror) {
            this.mbLocalVideoPreviewMirror = mirror;
            Iterator it = this.mCanvasPreviewList.iterator();

            while(it.hasNext()) {
                RenderSlot slot = (RenderSlot)it.next();
                slot.videoContainer.surfaceView.setMirror(this.mbLocalVideoPreviewMirror);
            }

            it = this.mCanvasList.iterator();

            while(it.hasNext()) {
                RenderSlot slot = (RenderSlot)it.next();
                if (this.mSelfUid == slot.uid) {
                    slot.videoContainer.surfaceView.setMirror(this.mbLocalVideoPreviewMirror);
                    break;
                }
            }
            return true;
        }
        return false;
    }
}
