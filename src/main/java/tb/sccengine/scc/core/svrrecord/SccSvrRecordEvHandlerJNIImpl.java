/*
 * Relays server-record start, pause, resume and stop events to an ISccSvrRecordEvHandler on the
 * Android main thread. Each of the four callbacks checks for a receiver, then calls it directly on
 * the main looper or posts a Runnable through _post otherwise. The main-looper Handler and the
 * receiver are shared state that destroyRes clears, and it also discards queued posts. Events
 * posted from one thread run in the order they were posted, because they share one Handler queue.
 */
package tb.sccengine.scc.core.svrrecord;

import android.os.Handler;
import android.os.Looper;

import tb.sccengine.scc.ISccSvrRecordEvHandler;

public final class SccSvrRecordEvHandlerJNIImpl implements ISccSvrRecordEvHandlerJNI {

    /**
     * Main-looper Handler that every posted event goes through; null after destroyRes.
     */
    Handler mMainHandler = null;
    /**
     * Target of every relayed event; a null value turns all four callbacks into no-ops.
     */
    ISccSvrRecordEvHandler mSccSvrRecordEvHandler = null;

    public SccSvrRecordEvHandlerJNIImpl(ISccSvrRecordEvHandler svrRecordEvHandler) {
        // Built on the main looper, so the constructor itself may run on any thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        mSccSvrRecordEvHandler = svrRecordEvHandler;
    }

    public final void destroyRes() {
        // Drops every queued event on this handler before the references are cleared, so nothing
        // reaches the receiver after teardown.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mSccSvrRecordEvHandler = null;
    }

    @Override
    public final void onSvrRecordStart() {
        // Skips the event when no receiver was given or destroyRes has already run.
        if (mSccSvrRecordEvHandler != null) {
            // An event raised on the main thread runs at once, ahead of any events still queued
            // from other threads.
            if (_isMainThread()) {
                mSccSvrRecordEvHandler.onSvrRecordStart();
            } else {
                // From a worker thread the call is posted and runs later on the main thread.
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mSccSvrRecordEvHandler.onSvrRecordStart();
                    }
                });
            }
        }
    }

    @Override
    public final void onSvrRecordPause() {
        // Same dispatch as onSvrRecordStart: inline on the main thread, posted otherwise.
        if (mSccSvrRecordEvHandler != null) {
            if (_isMainThread()) {
                mSccSvrRecordEvHandler.onSvrRecordPause();
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mSccSvrRecordEvHandler.onSvrRecordPause();
                    }
                });
            }
        }
    }

    @Override
    public final void onSvrRecordResume() {
        // Same dispatch as onSvrRecordStart; a resume posted after a pause from the same thread
        // runs after it.
        if (mSccSvrRecordEvHandler != null) {
            if (_isMainThread()) {
                mSccSvrRecordEvHandler.onSvrRecordResume();
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mSccSvrRecordEvHandler.onSvrRecordResume();
                    }
                });
            }
        }
    }

    @Override
    public final void onSvrRecordStop() {
        // Same dispatch as onSvrRecordStart; once destroyRes has run, a stop still in the queue is
        // discarded.
        if (mSccSvrRecordEvHandler != null) {
            if (_isMainThread()) {
                mSccSvrRecordEvHandler.onSvrRecordStop();
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mSccSvrRecordEvHandler.onSvrRecordStop();
                    }
                });
            }
        }
    }

    /**
     * True only when the calling thread's looper is the main looper; threads with no looper get
     * false.
     */
    private final boolean _isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mSccSvrRecordEvHandler is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        Handler handler = mMainHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mSccSvrRecordEvHandler) return;
                    runnable.run();
                }
            });
        }
    }
}
