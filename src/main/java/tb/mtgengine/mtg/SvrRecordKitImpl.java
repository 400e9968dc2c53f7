/*
 * Gates each server recording call on a created flag and on the main thread, then forwards it to
 * the native recording bridge. Each kit method checks the thread before the flag, so a call made
 * off the main thread throws IllegalStateException even before creation. The caller's event
 * handler is wrapped in a JNI adapter that is passed to the bridge. destroy clears that handler
 * and then drops the flag.
 */
package tb.mtgengine.mtg;

import tb.mtgengine.mtg.bridge.MtgSvrRecordBridge;
import tb.mtgengine.mtg.core.svrrecord.IMtgSvrRecordEvHandlerJNI;
import tb.mtgengine.mtg.core.svrrecord.MtgSvrRecordEvHandlerJNIImpl;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.util.ThreadChecker;

/**
 * 服务器录制接口实现。Every call must run on the main thread. It returns 6 until created, and
 * otherwise passes back the bridge's result.
 */
public final class SvrRecordKitImpl implements MtgSvrRecordKit {
    /**
     * While false, every kit call returns kErrorInvalidState without reaching the bridge; destroy
     * sets it back to false.
     */
    boolean mbCreateEngine = false;
    private MtgSvrRecordBridge bridge = new MtgSvrRecordBridge();
    /**
     * Adapter that wraps the caller's handler for the native side; it is null when no handler is
     * set.
     */
    private IMtgSvrRecordEvHandlerJNI handlerJni;

    public final synchronized int destroy() {
        if (!mbCreateEngine) {
            return MtgErrorType.kErrorInvalidState;
        }
        // The handler is cleared while the flag is still set, because the setter returns 6 once it
        // is false.
        setMtgSvrRecordHandler(null);
        mbCreateEngine = false;
        return 0;
    }

    @Override
    public final int setMtgSvrRecordHandler(IMtgSvrRecordEvHandler handler) {
        ThreadChecker.checkIsMainThread();
        if (!mbCreateEngine) {
            return MtgErrorType.kErrorInvalidState;
        }
        // A null handler frees the adapter's resources and forgets it, so a later handler gets a
        // new adapter.
        if (handler == null) {
            if (handlerJni != null) {
                ((MtgSvrRecordEvHandlerJNIImpl) handlerJni).destroyRes();
            }
            handlerJni = null;
        } else if (handlerJni == null) {
            handlerJni = new MtgSvrRecordEvHandlerJNIImpl(handler);
        }
        // Both paths reach the bridge, so clearing the handler also passes null to the native
        // side.
        bridge.setMtgSvrRecordHandler(handlerJni);
        return 0;
    }

    @Override
    public final int start(String bucketName, int flags) {
        ThreadChecker.checkIsMainThread();
        // The same pattern holds for each call below: thread check, then flag check, then the
        // bridge's own return value.
        return !mbCreateEngine ? MtgErrorType.kErrorInvalidState : bridge.start(bucketName, flags);
    }

    @Override
    public final int pause() {
        ThreadChecker.checkIsMainThread();
        return !mbCreateEngine ? MtgErrorType.kErrorInvalidState : bridge.pause();
    }

    @Override
    public final int resume() {
        ThreadChecker.checkIsMainThread();
        return !mbCreateEngine ? MtgErrorType.kErrorInvalidState : bridge.resume();
    }

    @Override
    public final int stop() {
        ThreadChecker.checkIsMainThread();
        return !mbCreateEngine ? MtgErrorType.kErrorInvalidState : bridge.stop();
    }

    @Override
    public final int setLayout(String layout) {
        ThreadChecker.checkIsMainThread();
        return !mbCreateEngine ? MtgErrorType.kErrorInvalidState : bridge.setLayout(layout);
    }
}
