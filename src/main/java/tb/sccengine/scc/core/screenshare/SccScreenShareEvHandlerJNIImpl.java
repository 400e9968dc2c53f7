package tb.sccengine.scc.core.screenshare;

import android.os.Handler;
import android.os.Looper;

import tb.sccengine.scc.ISccScreenShareEvHandler;

/**
 * Relays screen-share events to the app handler, always on the main thread, either by calling
 * directly or by posting to a main-looper Handler.
 */
public final class SccScreenShareEvHandlerJNIImpl implements ISccScreenShareEvHandlerJNI {

    Handler mMainHandler = null;
    ISccScreenShareEvHandler mMtgScreenShareEvHandler = null;

    public SccScreenShareEvHandlerJNIImpl(ISccScreenShareEvHandler scrSharEvHandler) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mMtgScreenShareEvHandler = scrSharEvHandler;
    }

    /**
     * Pending posted events are removed before the references are cleared. Events that arrive
     * later are skipped by the null check on the handler field.
     */
    public final void destroyRes() {
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mMtgScreenShareEvHandler = null;
    }

    @Override
    public final void onScreenShareStart(final int uid, final String nickname, final long timestampStart) {
        if (mMtgScreenShareEvHandler != null) {
            // The caller is already on the main thread, so the event is delivered at once instead
            // of being queued.
            if (_isMainThread()) {
                mMtgScreenShareEvHandler.onScreenShareStart(uid, nickname, timestampStart);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field when the runnable runs, not when it was posted.
                        mMtgScreenShareEvHandler.onScreenShareStart(uid, nickname, timestampStart);
                    }
                });
            }
        }
    }

    @Override
    public final void onScreenShareStop(final int uid) {
        if (mMtgScreenShareEvHandler != null) {
            if (_isMainThread()) {
                mMtgScreenShareEvHandler.onScreenShareStop(uid);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgScreenShareEvHandler.onScreenShareStop(uid);
                    }
                });
            }
        }
    }

    /**
     * Threads without a looper get null from myLooper, so this returns false for them.
     */
    private final boolean _isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mMtgScreenShareEvHandler is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        Handler handler = mMainHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mMtgScreenShareEvHandler) return;
                    runnable.run();
                }
            });
        }
    }
}
