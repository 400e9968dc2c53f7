/*
 * Relays screen-share start and stop events to an ISccScreenShareEvHandler on the Android main
 * thread. Each callback calls the handler directly when already on the main looper. Otherwise it
 * wraps the call in a Runnable and posts it through _post to a Handler bound to the main looper.
 * The two fields are shared state: destroyRes drops pending posts and clears both, after which
 * later callbacks do nothing.
 */
package tb.sccengine.scc.core.screenshare;

import android.os.Handler;
import android.os.Looper;

import tb.sccengine.scc.ISccScreenShareEvHandler;

public final class SccScreenShareEvHandlerJNIImpl implements ISccScreenShareEvHandlerJNI {

    /**
     * Bound to the main looper, so every posted task runs on the main thread; destroyRes sets it
     * to null.
     */
    Handler mMainHandler = null;
    /**
     * Receiver of relayed events; when null, each callback returns without doing anything.
     */
    ISccScreenShareEvHandler mSccScreenShareEvHandler = null;

    public SccScreenShareEvHandlerJNIImpl(ISccScreenShareEvHandler scrSharEvHandler) {
        // Passing the main looper explicitly lets the constructor run on any thread while still
        // targeting the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        mSccScreenShareEvHandler = scrSharEvHandler;
    }

    public final void destroyRes() {
        // Passing null removes every pending post on this handler, so queued events are dropped
        // instead of delivered after teardown.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mSccScreenShareEvHandler = null;
    }

    @Override
    public final void onScreenShareStart(final int uid, final String nickname, final long timestampStart) {
        if (mSccScreenShareEvHandler != null) {
            // On the main thread the event is delivered synchronously, before this method returns.
            if (_isMainThread()) {
                mSccScreenShareEvHandler.onScreenShareStart(uid, nickname, timestampStart);
            } else {
                // From any other thread the call is queued, and the final parameters let the
                // Runnable capture them.
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mSccScreenShareEvHandler.onScreenShareStart(uid, nickname, timestampStart);
                    }
                });
            }
        }
    }

    @Override
    public final void onScreenShareStop(final int uid) {
        if (mSccScreenShareEvHandler != null) {
            if (_isMainThread()) {
                mSccScreenShareEvHandler.onScreenShareStop(uid);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mSccScreenShareEvHandler.onScreenShareStop(uid);
                    }
                });
            }
        }
    }

    /**
     * Compares loopers by identity; a thread without a looper gets null from myLooper, so it
     * counts as not main.
     */
    private final boolean _isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mSccScreenShareEvHandler is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        Handler handler = mMainHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mSccScreenShareEvHandler) return;
                    runnable.run();
                }
            });
        }
    }
}
