/*
 * Forwards native media-statistics callbacks to an app-level IMtgEngineMediaStatsObserver on the
 * Android main thread. Each of the eight callbacks first checks that an observer is set. It then
 * calls the observer directly when already on the main thread, and otherwise wraps the call in a
 * Runnable handed to _post, which queues it on the main-looper Handler. destroyRes is the teardown
 * step: it drops queued posts and clears both fields, after which the callbacks do nothing.
 */
package tb.mtgengine.mtg.core;

import android.os.Handler;
import android.os.Looper;

import tb.mtgengine.mtg.IMtgEngineMediaStatsObserver;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineSystemStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendBweStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendStats;

/**
 * java native回调接口，将在jni线程回调，需要切换到主线程回调
 */
public class MtgEngineMediaStatsObserverJNImpl implements IMtgEngineMediaStatsObserverJNI {
    /**
     * Bound to the main looper at construction, so posted runnables run on the main thread in the
     * order they were posted. A call that arrives on the main thread skips this queue, so it can
     * reach the observer ahead of stats still waiting in it.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the constructor and cleared only by destroyRes; passing null to the constructor turns
     * every callback into a no-op.
     */
    IMtgEngineMediaStatsObserver mMtgEngineMediaStatsObserver = null;

    public MtgEngineMediaStatsObserverJNImpl(IMtgEngineMediaStatsObserver observer) {
        mMtgEngineMediaStatsObserver = observer;
    }

    /**
     * removeCallbacksAndMessages(null) discards every pending post, so queued stats are never
     * delivered. Later stats stop at the observer check; one that races this on a native thread
     * posts only through a handler it read as set, and is checked again when it runs.
     */
    public void destroyRes() {
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mMtgEngineMediaStatsObserver = null;
    }

    @Override
    public void onVideoSendStats(MtgEngineVideoSendStats stats) {
        // For example, a report arriving on a native thread with no looper makes _isMainThread
        // false, so the call is posted and the observer receives it later on the main thread. A
        // report arriving on the main thread is delivered before this method returns.
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onVideoSendStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        // mMtgEngineMediaStatsObserver is read when the runnable runs, not when it
                        // was posted.
                        mMtgEngineMediaStatsObserver.onVideoSendStats(stats);
                    }
                });
            }
        }
    }

    @Override
    public void onVideoRecvStats(MtgEngineVideoRecvStats stats) {
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onVideoRecvStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgEngineMediaStatsObserver.onVideoRecvStats(stats);
                    }
                });
            }
        }
    }

    @Override
    public void onAudioSendStats(MtgEngineAudioSendStats stats) {
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onAudioSendStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgEngineMediaStatsObserver.onAudioSendStats(stats);
                    }
                });
            }
        }
    }

    @Override
    public void onAudioRecvStats(MtgEngineAudioRecvStats stats) {
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onAudioRecvStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgEngineMediaStatsObserver.onAudioRecvStats(stats);
                    }
                });
            }
        }
    }

    @Override
    public void onVideoSendBweStats(MtgEngineVideoSendBweStats stats) {
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onVideoSendBweStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgEngineMediaStatsObserver.onVideoSendBweStats(stats);
                    }
                });
            }
        }
    }

    /**
     * stats is declared final here; the other callbacks rely on their parameter being effectively
     * final, which Java 8 and later accept for capture by the anonymous Runnable.
     */
    @Override
    public void onOtherDataSendStats(final MtgEngineOtherDataSendStats stats) {
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onOtherDataSendStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgEngineMediaStatsObserver.onOtherDataSendStats(stats);
                    }
                });
            }
        }
    }

    @Override
    public void onOtherDataRecvStats(final MtgEngineOtherDataRecvStats stats) {
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onOtherDataRecvStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgEngineMediaStatsObserver.onOtherDataRecvStats(stats);
                    }
                });
            }
        }
    }

    @Override
    public void onSystemStats(final MtgEngineSystemStats stats) {
        if (mMtgEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mMtgEngineMediaStatsObserver.onSystemStats(stats);
            } else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgEngineMediaStatsObserver.onSystemStats(stats);
                    }
                });
            }
        }
    }

    /**
     * Looper.myLooper() returns null on a thread that has no looper, such as a plain native
     * thread, so such a call compares unequal to the main looper and gets posted.
     */
    private boolean _isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mMtgEngineMediaStatsObserver is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        // Copied to a local so that the null check and the post use the same reference, even if
        // destroyRes clears the field between the two.
        Handler handler = mMainHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mMtgEngineMediaStatsObserver) return;
                    runnable.run();
                }
            });
        }
    }
}
