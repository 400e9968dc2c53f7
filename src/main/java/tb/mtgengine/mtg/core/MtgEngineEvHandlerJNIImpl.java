/*
 * Turns meeting-engine callbacks, which can arrive on any thread, into calls on one public
 * IMtgEngineEvHandler run on the Android main thread. Each callback first drops the event when no
 * handler is set. It then calls the handler directly if already on the main looper, or wraps the
 * call in a Runnable and queues it through _post on a Handler bound to the main looper. Join and
 * disconnect events also pass through two optional internal listeners, which are told before the
 * public handler. onMessage is the one callback delivered on the caller's thread instead, and
 * destroyRes clears all state so every later callback returns early.
 */
package tb.mtgengine.mtg.core;

import android.os.Handler;
import android.os.Looper;

import tb.mtgengine.mtg.IMtgEngineEvHandler;

public class MtgEngineEvHandlerJNIImpl implements IMtgEngineEvHandlerJNI{

    /**
     * The public handler that receives every event. It is null from destroyRes onward, or if the
     * constructor was given null, and then each callback does nothing. Queued tasks read this
     * field when they run, not when they were queued.
     */
    IMtgEngineEvHandler mMtgEngineEvHandler = null;

    /**
     * Optional internal listeners told about disconnect and join results before the public
     * handler; null means they are skipped.
     */
    IDisconnectMeetingListener mDisconnectMeetingListener = null;
    IJoinMeetingListener mJoinMeetingListener = null;
    /**
     * Bound to the main looper in the constructor, so everything posted through it runs on the
     * main thread in post order. destroyRes sets it to null, after which _post queues nothing.
     */
    Handler mMainHandler = null;

    /**
     * Can be built on any thread, because the Handler is tied to the main looper explicitly rather
     * than to the calling thread's looper. Passing a null handler makes every event a no-op.
     */
    public MtgEngineEvHandlerJNIImpl(IMtgEngineEvHandler handler) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mMtgEngineEvHandler = handler;
    }

    /**
     * Clears the join and disconnect listeners and the public event handler, and drops every event
     * still waiting on the main handler. Events already posted but not yet run are never delivered.
     * A native thread may race this: it posts only through a handler it read as set, and the
     * posted event checks the event handler again when it runs.
     */
    public void destroyRes() {
        mDisconnectMeetingListener = null;
        mJoinMeetingListener = null;
        // A null token matches every callback and message on this Handler, so all queued events
        // are dropped. This must run before the field is cleared, or the queue could no longer be
        // reached.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mMtgEngineEvHandler = null;
    }

    /**
     * 设置结束会议监听
     */
    public void setOnDisconnectMeetingListener(IDisconnectMeetingListener listener) {
        // Only one listener is held: a new call replaces the earlier one and null removes it. The
        // field is read on the main thread when a disconnect is delivered, so a listener set after
        // a disconnect was queued still receives it.
        mDisconnectMeetingListener = listener;
    }

    /**
     * 设置加入会议监听
     */
    public void setOnJoinMeetingListener(IJoinMeetingListener listener) {
        // Same single-slot rule as the disconnect listener; the field is read only when a join
        // result is delivered on the main thread.
        mJoinMeetingListener = listener;
    }

    @Override
    public void onCreateMeeting(long lMeetingCtlr, int nResult) {
        // Every callback below follows this pattern: drop the event if no handler is set, so
        // nothing new is queued after destroyRes.
        if (null == mMtgEngineEvHandler) {
            return;
        }
        // Calling directly when already on the main looper skips a queue hop. An event arriving
        // this way runs at once, ahead of any earlier events still queued from other threads.
        if (_isMainThread()) {
            mMtgEngineEvHandler.onCreateMeeting(lMeetingCtlr, nResult);
        } else {
            // lMeetingCtlr and nResult are captured as effectively final values at post time,
            // while the handler field itself is read only when the task runs on the main thread.
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onCreateMeeting(lMeetingCtlr, nResult);
                }
            });
        }
    }

    @Override
    public void onCloseMeeting(int result) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onCloseMeeting(result);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onCloseMeeting(result);
                }
            });
        }
    }

    /**
     * The internal join listener receives only the UID and the last argument, nResult, which
     * _onJoinMeeting passes on to both the listener and the handler.
     */
    @Override
    public void onJoinMeeting(int nSelfUID, byte nSelfType, String szSelfNickName, String szSelfHeadUrl, byte nSelfRole, int nResult) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            _onJoinMeeting(nSelfUID, nSelfType, szSelfNickName, szSelfHeadUrl, nSelfRole, nResult);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    // Both the internal listener and the handler are read from inside the queued
                    // task, so they reflect the state current when it runs, not when the event
                    // arrived.
                    _onJoinMeeting(nSelfUID, nSelfType, szSelfNickName, szSelfHeadUrl, nSelfRole, nResult);
                }
            });
        }
    }

    @Override
    public void onMeetingReady() {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onMeetingReady();
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onMeetingReady();
                }
            });
        }
    }

    @Override
    public void onLeaveMeeting(int result) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onLeaveMeeting(result);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onLeaveMeeting(result);
                }
            });
        }
    }

    @Override
    public void onUserJoin(int uid, byte nSelfType, String szSelfNickName, String szSelfHeadUrl, byte role) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            // Unlike onJoinMeeting, a remote user's join reaches only the public handler; the
            // internal join listener is not told.
            mMtgEngineEvHandler.onUserJoin(uid, nSelfType, szSelfNickName, szSelfHeadUrl, role);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onUserJoin(uid, nSelfType, szSelfNickName, szSelfHeadUrl, role);
                }
            });
        }
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onUserLeave(uid, reason);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onUserLeave(uid, reason);
                }
            });
        }
    }

    @Override
    public void onModifyVideoSourceName(int nUID, String szSourceId, String szOldSourceName, String szNewSourceName) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onModifyVideoSourceName(nUID, szSourceId, szOldSourceName, szNewSourceName);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onModifyVideoSourceName(nUID, szSourceId, szOldSourceName, szNewSourceName);
                }
            });
        }
    }

    @Override
    public void onLocalOpenAudioResult(int nResult) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onLocalOpenAudioResult(nResult);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onLocalOpenAudioResult(nResult);
                }
            });
        }
    }

    @Override
    public void onLocalOpenVideoResult(String szSourceId, int nResult) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onLocalOpenVideoResult(szSourceId, nResult);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onLocalOpenVideoResult(szSourceId, nResult);
                }
            });
        }
    }

    @Override
    public void onRemoteOpenAudioResult(int nUID, int nResult) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onRemoteOpenAudioResult(nUID, nResult);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onRemoteOpenAudioResult(nUID, nResult);
                }
            });
        }
    }

    @Override
    public void onRemoteOpenVideoResult(int nUID, String szSourceId, int nResult) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onRemoteOpenVideoResult(nUID, szSourceId, nResult);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onRemoteOpenVideoResult(nUID, szSourceId, nResult);
                }
            });
        }
    }

    @Override
    public void onLocalAudioStatus(int nActive) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onLocalAudioStatus(nActive);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onLocalAudioStatus(nActive);
                }
            });
        }
    }

    @Override
    public void onLocalVideoStatus(String szSourceId, int nActive) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onLocalVideoStatus(szSourceId, nActive);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onLocalVideoStatus(szSourceId, nActive);
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(String szSourceId, int nWidth, int nHeight, int nRotation) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            // Width, height and rotation are forwarded exactly as received; no swap of width and
            // height for rotation is done here.
            mMtgEngineEvHandler.onVideoSizeChanged(szSourceId, nWidth, nHeight, nRotation);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onVideoSizeChanged(szSourceId, nWidth, nHeight, nRotation);
                }
            });
        }
    }

    @Override
    public void onRemoteAudioStatus(int uid, int nActive) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onRemoteAudioStatus(uid, nActive);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onRemoteAudioStatus(uid, nActive);
                }
            });
        }
    }

    @Override
    public void onRemoteVideoStatus(int uid, String szSourceId, int nActive) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onRemoteVideoStatus(uid, szSourceId, nActive);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onRemoteVideoStatus(uid, szSourceId, nActive);
                }
            });
        }
    }

    @Override
    public void onAudioDeviceStateChanged(String szDeviceId, int nDeviceType, int nDeviceState) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onAudioDeviceStateChanged(szDeviceId, nDeviceType, nDeviceState);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onAudioDeviceStateChanged(szDeviceId, nDeviceType, nDeviceState);
                }
            });
        }
    }

    @Override
    public void onVideoDeviceStateChanged(String szDeviceId, int nDeviceType, int nDeviceState) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onVideoDeviceStateChanged(szDeviceId, nDeviceType, nDeviceState);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onVideoDeviceStateChanged(szDeviceId, nDeviceType, nDeviceState);
                }
            });
        }
    }

    @Override
    public void onRecordVolumeIndication(int volume) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            // Each indication from another thread is queued as its own task and events are not
            // merged, so a burst of five indications runs the handler five times on the main
            // thread.
            mMtgEngineEvHandler.onRecordVolumeIndication(volume);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onRecordVolumeIndication(volume);
                }
            });
        }
    }

    @Override
    public void onPlaybackVolumeIndication(int volume) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onPlaybackVolumeIndication(volume);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onPlaybackVolumeIndication(volume);
                }
            });
        }
    }

    @Override
    public void onUserFirstVideoFrame(int nUID, String szSourceId, int nWidth, int nHeight, int rotation) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onUserFirstVideoFrame(nUID, szSourceId, nWidth, nHeight, rotation);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onUserFirstVideoFrame(nUID, szSourceId, nWidth, nHeight, rotation);
                }
            });
        }
    }

    @Override
    public void onUserVideoSizeChanged(int nUID, String szSourceId, int nWidth, int nHeight, int rotation) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onUserVideoSizeChanged(nUID, szSourceId, nWidth, nHeight, rotation);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onUserVideoSizeChanged(nUID, szSourceId, nWidth, nHeight, rotation);
                }
            });
        }
    }

    @Override
    public void onUserAudioVolumeIndication(int nUID, int volume) {
        if (null == mMtgEngineEvHandler) {
            return;
        }
        if (_isMainThread()) {
            mMtgEngineEvHandler.onUserAudioVolumeIndication(nUID, volume);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    mMtgEngineEvHandler.onUserAudioVolumeIndication(nUID, volume);
                }
            });
        }
    }

    @Override
    public void onMessage(int userId, byte[] data, int dataLen) {
        // Read once: destroyRes may clear the field on the main thread meanwhile.
        IMtgEngineEvHandler handler = mMtgEngineEvHandler;
        if (null == handler) {
            return;
        }
        // data and dataLen are handed over as received, on whatever thread called onMessage, so
        // the handler cannot assume it is on the main thread here.
        handler.onMessage(userId, data, dataLen);
    }

    @Override
    public void onDisconnect(int err) {

        if (null == mMtgEngineEvHandler) {
            return;
        }

        if (_isMainThread()) {
            // Both branches go through _onDisconnectMeeting, so the internal listener is told
            // first either way.
            _onDisconnectMeeting(err);
        } else {
            _post(new Runnable() {
                @Override
                public void run() {
                    _onDisconnectMeeting(err);
                }
            });
        }
    }

    /**
     * Always reached on the main thread. The optional internal join listener is told before the
     * public handler. The handler is not checked for null again here, because its callers
     * checked it first.
     */
    final void _onJoinMeeting(int nSelfUID, byte nSelfType, String szSelfNickName, String szSelfHeadUrl, byte nSelfRole, int nResult) {
        if (mJoinMeetingListener != null) {
            mJoinMeetingListener.onJoinMeeting(nSelfUID, nResult);
        }
        mMtgEngineEvHandler.onJoinMeeting(nSelfUID, nSelfType, szSelfNickName, szSelfHeadUrl, nSelfRole, nResult);
    }

    /**
     * Runs only on the main thread, via onDisconnect's direct branch or a task queued through
     * _post. In both cases the handler was found non-null just before on that same thread, so it
     * is not checked again. The listener receives err unchanged as its reason.
     */
    final void _onDisconnectMeeting(int err) {
        if (mDisconnectMeetingListener != null) {
            mDisconnectMeetingListener.onDisconnect(err);
        }

        mMtgEngineEvHandler.onDisconnect(err);
    }

    private boolean _isMainThread() {
        // Looper.myLooper() returns null on a thread that never prepared a looper. That compares
        // unequal to the main looper, so such a thread takes the posting branch.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mMtgEngineEvHandler is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        Handler handler = mMainHandler;
        if (null != handler) {
            // Handler.post returns false if the main looper is quitting; that result is ignored,
            // so the event is then dropped without notice.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This single check guards every queued event, so the inner Runnables call the
                    // field without their own null test.
                    if (null == mMtgEngineEvHandler) return;
                    runnable.run();
                }
            });
        }
    }

    /**
     * 加入会议结果的内部监听
     */
    public interface IJoinMeetingListener {
        /**
         * Gets only the local user's UID and the join result; type, nickname, head URL and role go
         * only to the public handler.
         */
        void onJoinMeeting(int uid, int result);
    }

    /**
     * 会议断开的内部监听
     */
    public interface IDisconnectMeetingListener {
        /**
         * reason receives the err code passed to onDisconnect, unchanged.
         */
        void onDisconnect(int reason);
    }
}
