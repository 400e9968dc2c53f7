/*
 * Relays media stats to the app's ISccEngineMediaStatsObserver on the Android main thread. Each of
 * the six callbacks calls the observer directly when already on the main thread and otherwise
 * posts a Runnable to a Handler bound to the main looper. A callback is dropped when no observer
 * was given. destroyRes discards stats still queued and releases the Handler, but it leaves the
 * observer reference in place.
 */
package tb.sccengine.scc.core;

import android.os.Handler;
import android.os.Looper;

import tb.sccengine.scc.ISccEngineMediaStatsObserver;
import tb.sccengine.scc.mediastats.SccEngineAudioRecvStats;
import tb.sccengine.scc.mediastats.SccEngineAudioSendStats;
import tb.sccengine.scc.mediastats.SccEngineSystemStats;
import tb.sccengine.scc.mediastats.SccEngineVideoRecvStats;
import tb.sccengine.scc.mediastats.SccEngineVideoSendBweStats;
import tb.sccengine.scc.mediastats.SccEngineVideoSendStats;

public class SccEngineMediaStatsObserverJNImpl implements ISccEngineMediaStatsObserverJNI {

    /**
     * Bound to the main looper explicitly, so construction works from any thread; posts from one
     * thread run in the order they were made.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by the constructor; a null observer makes every callback a no-op.
     */
    ISccEngineMediaStatsObserver mSccEngineMediaStatsObserver = null;

    public SccEngineMediaStatsObserverJNImpl(ISccEngineMediaStatsObserver observer) {
        mSccEngineMediaStatsObserver = observer;
    }

    public void destroyRes() {
        // A null token removes every pending Runnable, so stats queued before teardown are never
        // delivered.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }

    /**
     * Each stats object is posted by reference, not copied, so the observer sees its contents as
     * they are when the Runnable runs. A direct call on the main thread may reach the observer
     * before stats that are still waiting in the queue.
     */
    public void onVideoSendStats(SccEngineVideoSendStats stats) {
        if (mSccEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mSccEngineMediaStatsObserver.onVideoSendStats(stats);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineMediaStatsObserver.onVideoSendStats(stats);
                    }
                });
            }
        }
    }

    public void onVideoRecvStats(SccEngineVideoRecvStats stats) {
        if (mSccEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mSccEngineMediaStatsObserver.onVideoRecvStats(stats);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineMediaStatsObserver.onVideoRecvStats(stats);
                    }
                });
            }
        }
    }

    public void onAudioSendStats(SccEngineAudioSendStats stats) {
        if (mSccEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mSccEngineMediaStatsObserver.onAudioSendStats(stats);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineMediaStatsObserver.onAudioSendStats(stats);
                    }
                });
            }
        }
    }

    public void onAudioRecvStats(SccEngineAudioRecvStats stats) {
        if (mSccEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mSccEngineMediaStatsObserver.onAudioRecvStats(stats);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineMediaStatsObserver.onAudioRecvStats(stats);
                    }
                });
            }
        }
    }

    public void onVideoSendBweStats(SccEngineVideoSendBweStats stats) {
        if (mSccEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mSccEngineMediaStatsObserver.onVideoSendBweStats(stats);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineMediaStatsObserver.onVideoSendBweStats(stats);
                    }
                });
            }
        }
    }

    public void onSystemStats(SccEngineSystemStats stats) {
        if (mSccEngineMediaStatsObserver != null) {
            if (_isMainThread()) {
                mSccEngineMediaStatsObserver.onSystemStats(stats);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineMediaStatsObserver.onSystemStats(stats);
                    }
                });
            }
        }
    }

    /**
     * Looper.myLooper() is null on a thread without a looper, so such a thread is never taken for
     * the main thread and its stats are posted.
     */
    private boolean _isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
