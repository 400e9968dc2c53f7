/*
 * Gates live-streaming calls (start, stop, layout type and layout info) behind a main-thread check
 * and the mbCreateEngine flag, then forwards them to a MtgLiveBridge created with the kit. The app
 * handler is wrapped once in a MtgLiveEvHandlerJNIImpl and handed to the bridge, and passing null
 * releases that wrapper. While the kit is inactive, every call returns kErrorInvalidState.
 */
package tb.mtgengine.mtg;

import tb.mtgengine.mtg.bridge.MtgLiveBridge;
import tb.mtgengine.mtg.core.live.IMtgLiveEvHandlerJNI;
import tb.mtgengine.mtg.core.live.MtgLiveEvHandlerJNIImpl;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.util.ThreadChecker;

/**
 * 直播相关接口实现
 */
public final class MtgLiveKitImpl implements MtgLiveKit {
    boolean mbCreateEngine = false;

    private MtgLiveBridge                liveBridge;
    private IMtgLiveEvHandlerJNI         liveEvHandler;


    public MtgLiveKitImpl(){
        liveBridge = new MtgLiveBridge();
    }

    /**
     * Marks the kit active. A repeat call returns kErrorAlreadyInitialized and changes nothing.
     */
    private int createEngine(){
        if(mbCreateEngine){
            return MtgErrorType.kErrorAlreadyInitialized;
        }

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

        // Releases the wrapper and detaches the bridge before the flag is cleared.
        setMtgLiveHandler(null);
        mbCreateEngine = false;

        return 0;
    }

    /**
     * 设置直播回调事件处理器
     */
    @Override
    public final int setMtgLiveHandler(IMtgLiveEvHandler pEventHandler) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        // Null detaches the handler: the wrapper's native resources are freed before the reference
        // is dropped.
        if(pEventHandler == null){
            if(liveEvHandler != null){
                ((MtgLiveEvHandlerJNIImpl)liveEvHandler).destroyRes();
            }
            liveEvHandler = null;
        }else{
            // An existing wrapper is kept when another non-null handler arrives, so switching
            // handlers needs a null call in between.
            if(liveEvHandler == null){
                liveEvHandler = new MtgLiveEvHandlerJNIImpl(pEventHandler);
            }
        }
        // Called in both branches, so the bridge always holds the current wrapper or null.
        liveBridge.setMtgLiveHandler(liveEvHandler);

        return 0;
    }

    /**
     * 启动直播
     */
    @Override
    public final int start(String url) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        // The url is passed to the bridge unchecked, and the bridge's return code is returned to
        // the caller.
        return liveBridge.start(url);
    }

    /**
     * 停止直播
     */
    @Override
    public final int stop(){
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return liveBridge.stop();
    }

    @Override
    public final int setLayoutType(int layoutType) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return liveBridge.setLayoutType(layoutType);
    }

    /**
     * 指定直播布局
     */
    @Override
    public final int setLayoutInfo(String layout) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return liveBridge.setLayoutInfo(layout);
    }
}
