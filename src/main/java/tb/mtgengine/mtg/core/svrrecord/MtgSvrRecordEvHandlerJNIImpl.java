/*
 * Forwards the four server-recording events (start, pause, resume, stop) to an app callback,
 * always on the main thread. An event raised on the main thread is delivered synchronously; from
 * any other thread it is queued on a main-looper Handler through _post. destroyRes clears both
 * fields, and each event method returns early once the callback is gone.
 */
package tb.mtgengine.mtg.core.svrrecord;

import android.os.Handler;
import android.os.Looper;

import tb.mtgengine.mtg.IMtgSvrRecordEvHandler;

public final class MtgSvrRecordEvHandlerJNIImpl implements IMtgSvrRecordEvHandlerJNI {

    /**
     * App callback; once destroyRes sets it to null, every event is dropped, both on entry and
     * inside queued tasks.
     */
    IMtgSvrRecordEvHandler mMtgSvrRecordEvHandler;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * raised the event.
     */
    Handler mMainHandler;

    public MtgSvrRecordEvHandlerJNIImpl(IMtgSvrRecordEvHandler callback) {
        // Uses getMainLooper rather than the current looper, so the object can be built on any
        // thread, including one with no looper.
        mMainHandler = new Handler(Looper.getMainLooper());
        mMtgSvrRecordEvHandler = callback;
    }

    public final void destroyRes() {
        // Pending posts are removed before the handler is dropped; once the field is null they
        // could no longer be reached and would still fire.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mMtgSvrRecordEvHandler = null;
    }

    @Override
    public final void onSvrRecordStart() {
        if (mMtgSvrRecordEvHandler == null) {
            return;
        }

        // The other three events follow the same pattern: direct call on the main thread,
        // otherwise a queued call that runs later, in posting order.
        if (_isMainThread()) {
            mMtgSvrRecordEvHandler.onSvrRecordStart();
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the task runs, not when it is posted; the _post
                    // wrapper has already checked it for null.
                    mMtgSvrRecordEvHandler.onSvrRecordStart();
                }
            });
        }
    }

    @Override
    public final void onSvrRecordPause() {
        if (mMtgSvrRecordEvHandler == null) {
            return;
        }

        if (_isMainThread()) {
            mMtgSvrRecordEvHandler.onSvrRecordPause();
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgSvrRecordEvHandler.onSvrRecordPause();
                }
            });
        }
    }

    @Override
    public final void onSvrRecordResume() {
        if (mMtgSvrRecordEvHandler == null) {
            return;
        }

        if (_isMainThread()) {
            mMtgSvrRecordEvHandler.onSvrRecordResume();
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgSvrRecordEvHandler.onSvrRecordResume();
                }
            });
        }
    }

    @Override
    public final void onSvrRecordStop() {
        if (mMtgSvrRecordEvHandler == null) {
            return;
        }

        if (_isMainThread()) {
            mMtgSvrRecordEvHandler.onSvrRecordStop();
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgSvrRecordEvHandler.onSvrRecordStop();
                }
            });
        }
    }

    private final boolean _isMainThread() {
        // myLooper returns null on a thread without a looper, which never equals the main looper,
        // so such threads always take the posting path.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mMtgSvrRecordEvHandler is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        Handler handler = mMainHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mMtgSvrRecordEvHandler) return;
                    runnable.run();
                }
            });
        }
    }
}
