/*
 * Shows remote screen shares inside ViewGroups supplied by the app. Each container gets one
 * RenderWindow holding an MtgVideoRenderView; windows are looked up by container in add and
 * remove, and by uid in subscribe and unsubscribe. Subscribing marks the view to take render data
 * and asks the bridge for the stream. ScreenShareSurfaceListener then repeats that subscription
 * when the view's surface is created and drops it when the surface is destroyed. createEngine
 * needs an Application context and allocates the window list; destroy tears that list down
 * together with the handler wrapper.
 */
package tb.mtgengine.mtg;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.bridge.MtgScreenShareBridge;
import tb.mtgengine.mtg.core.render.MtgVideoRenderView;
import tb.mtgengine.mtg.core.screenshare.IMtgScreenShareEvHandlerJNI;
import tb.mtgengine.mtg.core.screenshare.MtgScreenShareEvHandlerJNIImpl;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.util.ThreadChecker;

/**
 * 屏幕分享接口
 */
public final class MtgScreenShareKitImpl implements MtgScreenShareKit {
    boolean mbCreateEngine = false;
    /**
     * Null while the kit is inactive. Each public method that walks it checks mbCreateEngine
     * first.
     */
    List<RenderWindow> mCanvasList = null;
    /**
     * Application context from createEngine, used to build each render view.
     */
    Context mContext;
    MtgScreenShareBridge                screenShareBridge;
    private IMtgScreenShareEvHandlerJNI screenShareEvHandler;


    public MtgScreenShareKitImpl(){
        screenShareBridge = new MtgScreenShareBridge();
    }

    private int createEngine(Context context){
        // The context type is checked before the active flag, so a non-Application context throws
        // even when the kit is already active.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("MtgScreenShareKitImpl create ,context should use ApplicationContext");
        }

        if(mbCreateEngine){
            return MtgErrorType.kErrorAlreadyInitialized;
        }

        mCanvasList = new ArrayList<>();
        mContext = context;
        mbCreateEngine = true;

        return 0;
    }

    /**
     * 销毁引擎
     */
    public final synchronized int destroy(){
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        // Shown windows are unsubscribed and detached first. After destroy the list is null, so
        // clearData and the canvas methods must not run until createEngine runs again.
        clearData();
        mCanvasList = null;
        mContext = null;
        setMtgScreenShareHandler(null);
        mbCreateEngine = false;
        return 0;
    }

    /**
     * For each window that has a view: the stream is unsubscribed, playback stopped, the render
     * canvas removed from the bridge and the view detached from its container. The list is then
     * emptied.
     */
    private void clearData(){
        for(RenderWindow w : mCanvasList){
            if(w.renderView != null){
                screenShareBridge.unsubscribeScreenShare(w.uid);
                w.renderView.stopPlay();
                screenShareBridge.removeCanvas(w.renderView.getRender());
                w.container.removeView(w.renderView);
            }
        }


        mCanvasList.clear();
    }

    /**
     * 设置屏幕分享回调事件处理器
     */
    @Override
    public final int setMtgScreenShareHandler(IMtgScreenShareEvHandler pEventHandler) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        if(pEventHandler == null){
            if(screenShareEvHandler != null){
                ((MtgScreenShareEvHandlerJNIImpl)screenShareEvHandler).destroyRes();
            }
            screenShareEvHandler = null;
        }else{
            if(screenShareEvHandler == null){
                screenShareEvHandler = new MtgScreenShareEvHandlerJNIImpl(pEventHandler);
            }
        }
        screenShareBridge.setMtgScreenShareHandler(screenShareEvHandler);
        return 0;
    }

    /**
     * 添加/更新视频渲染句柄。此接口在主线程中调用
     */
    @Override
    public final int addOrUpdateCanvas(ViewGroup pView, int uid, int renderMode, String backgroundColor) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        RenderWindow canvas = null;
        // Windows are matched by container identity (==), not by uid, so one uid can be shown in
        // two containers.
        for(RenderWindow w : mCanvasList){
            if(w.container == pView){
                canvas = w;
                break;
            }
        }

        // A new window is made only for a container not yet in the list. A known container returns
        // kErrorInvalidCanvas, and its uid and render mode stay as they were.
        if(canvas == null){
            canvas = new RenderWindow(this, (byte) 0);
            canvas.renderView = new MtgVideoRenderView(mContext);
            canvas.uid=uid;
            canvas.renderView.setUid(uid);
            canvas.renderView.setRenderMode(renderMode);

            canvas.renderView.startPlay(true);
            // Listeners are attached before the view is added to the container, so surface
            // callbacks raised by that attachment reach ScreenShareSurfaceListener.
            canvas.renderView.setVideoPlayerSurfaceViewListener(new ScreenShareSurfaceListener(this));
            canvas.renderView.setVideoPlayListener(new RenderCanvasListener(this));

            canvas.container = pView;
            mCanvasList.add(canvas);

            pView.addView(canvas.renderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            return MtgErrorType.kErrorInvalidCanvas;
        }

        return 0;
    }

    @Override
    public final int removeCanvas(ViewGroup pView) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        RenderWindow canvas = null;
        for(RenderWindow w : mCanvasList){
            if(w.container == pView){
                canvas = w;
                break;
            }
        }

        // A container with no window returns kErrorDeviceNotFound.
        if(canvas == null){
            return MtgErrorType.kErrorDeviceNotFound;
        }

        // The surface listener is dropped below, so a subscribed window is unsubscribed here.
        if(canvas.renderView.isInputRenderData()){
            screenShareBridge.unsubscribeScreenShare(canvas.uid);
        }
        //解除渲染相关的参数
        canvas.renderView.setUid(0);
        canvas.renderView.setInputRenderData(false);
        canvas.renderView.stopPlay();
        canvas.renderView.setVideoPlayerSurfaceViewListener(null);
        canvas.renderView.setVideoPlayListener(null);

        if(canvas.renderView != null){
            pView.removeView(canvas.renderView);
        }
        mCanvasList.remove(canvas);

        return 0;
    }

    @Override
    public final int subscribeScreenShare(int uid, boolean bLowData) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        RenderWindow canvas = null;
        // Takes the first window whose uid matches; if several windows show the same uid, only
        // that first one is flagged.
        for(RenderWindow w : mCanvasList){
            if(w.uid == uid){
                canvas = w;
                break;
            }
        }

        // Subscribing requires a window for the uid; otherwise kErrorInvalidCanvas is returned and
        // the bridge is not called.
        if(canvas == null){
            return MtgErrorType.kErrorInvalidCanvas;
        }

        // The flags are stored on the view first, so a later surface re-creation resubscribes with
        // the same bLowData value, which the view keeps as its mainStream flag.
        canvas.renderView.setInputRenderData(true);
        canvas.renderView.setMainStream( bLowData);
        return screenShareBridge.subscribeScreenShare(uid, bLowData);
    }

    @Override
    public final int unsubscribeScreenShare(int uid) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        RenderWindow canvas = null;
        for (RenderWindow w : mCanvasList) {
            if (w.uid == uid) {
                canvas = w;
                break;
            }
        }

        if(canvas == null){
            return MtgErrorType.kErrorInvalidCanvas;
        }

        // Clearing the input flag stops the surface listener from resubscribing when the surface
        // is next created.
        canvas.renderView.setInputRenderData(false);
        canvas.renderView.setMainStream(false);
        return screenShareBridge.unsubscribeScreenShare(uid);
    }
}
