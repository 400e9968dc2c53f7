/*
 * Relays engine events to the app's ISccEngineEvHandler so that nearly every callback reaches the
 * app on the Android main thread. A call already on the main thread is passed straight through. A
 * call from any other thread is wrapped in a Runnable and posted to a Handler bound to the main
 * looper. Join and disconnect events go through _onJoinRoom and _onDisconnectRoom, which first
 * notify an optional internal listener and then the app handler. onMessage is the exception and
 * runs on whichever thread calls it, while destroyRes drops the listeners, discards queued events
 * and releases the Handler.
 */
package tb.sccengine.scc.core;

import android.os.Handler;
import android.os.Looper;

import tb.sccengine.scc.ISccEngineEvHandler;
import tb.sccengine.scc.dataformat.SccVideoFormat;

public class SccEngineEvHandlerJNIImpl implements ISccEngineEvHandlerJNI {

    /**
     * Target of every event; it is set once in the constructor, and each public callback skips its
     * event entirely when it is null.
     */
    ISccEngineEvHandler mSccEngineEvHandler;
    /**
     * Optional hook that _onDisconnectRoom notifies before the app handler; null means no hook,
     * and destroyRes resets it to null.
     */
    IDisconnectRoomListener mDisconnectRoomListener = null;
    /**
     * Optional hook that _onJoinRoom notifies before the app handler; it receives only uid and
     * result, not rid.
     */
    IJoinRoomListener mJoinRoomListener = null;
    /**
     * Bound to the main looper explicitly, so the object can be constructed on any thread and
     * still deliver posted events on the main thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SccEngineEvHandlerJNIImpl(ISccEngineEvHandler sccEngineEvHandler) {
        mSccEngineEvHandler = sccEngineEvHandler;
    }

    public void destroyRes() {
        mDisconnectRoomListener = null;
        mJoinRoomListener = null;

        // Removing callbacks and messages with a null token discards every event that was posted
        // but has not yet run, so none of them reaches the handlers after teardown.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }

    /**
     * Replaces any earlier listener; passing null turns the disconnect hook off.
     */
    public void setOnDisconnectRoomListener(IDisconnectRoomListener listener) {
        mDisconnectRoomListener = listener;
    }

    public void setOnJoinRoomListener(IJoinRoomListener listener) {
        mJoinRoomListener = listener;
    }

    /**
     * Shows the dispatch pattern that every relayed callback follows. Posts from one thread run on
     * the main thread in the order they were posted, but a call made directly on the main thread
     * runs at once and can overtake events still waiting in the queue. Example: if onUserJoin(3,
     * ...) is posted from a worker and onJoinRoom is then called on the main thread, the join
     * result reaches the app before the user join does.
     */
    public void onJoinRoom(long rid, int uid, int result) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                // Routed through _onJoinRoom rather than straight to the app handler, so the
                // internal join listener is told first.
                _onJoinRoom(rid, uid, result);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // rid, uid and result are captured by value, so the queued call sees
                        // them as they were when posted.
                        _onJoinRoom(rid, uid, result);
                    }
                });
            }
        }
    }

    /**
     * Uses the same dispatch as onJoinRoom but has no internal listener, so only the app handler
     * learns that the room is ready.
     */
    public void onRoomReady() {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onRoomReady();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onRoomReady();
                    }
                });
            }
        }
    }

    /**
     * A leave reported here goes only to the app handler; the disconnect listener is reached only
     * through onDisconnect.
     */
    public void onLeaveRoom(int error) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onLeaveRoom(error);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onLeaveRoom(error);
                    }
                });
            }
        }
    }

    /**
     * nick and service are forwarded as the same String references, and any null among them
     * reaches the app handler unchanged.
     */
    public void onUserJoin(int uid, String nick, String service) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserJoin(uid, nick, service);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserJoin(uid, nick, service);
                    }
                });
            }
        }
    }
    public void onUserInfo(int uid, String propkey, String propval) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserInfo(uid, propkey, propval);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserInfo(uid, propkey, propval);
                    }
                });
            }
        }
    }

    public void onUserLeave(int uid, int error) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserLeave(uid, error);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserLeave(uid, error);
                    }
                });
            }
        }
    }

    public void onUserAudioStart(int uid) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserAudioStart(uid);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserAudioStart(uid);
                    }
                });
            }
        }
    }

    public void onUserAudioStop(int uid) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserAudioStop(uid);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserAudioStop(uid);
                    }
                });
            }
        }
    }

    public void onUserVideoStart(int uid, String devId) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserVideoStart(uid, devId);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserVideoStart(uid, devId);
                    }
                });
            }
        }
    }

    public void onUserVideoStop(int uid, String devId) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserVideoStop(uid, devId);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserVideoStop(uid, devId);
                    }
                });
            }
        }
    }

    /**
     * devId, width, height and elapsed are forwarded as received, with no range or sign check
     * here.
     */
    public void onFirstVideoFrame(String devId, int width, int height, int elapsed) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onFirstVideoFrame(devId, width, height, elapsed);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onFirstVideoFrame(devId, width, height, elapsed);
                    }
                });
            }
        }
    }

    public void onVideoSizeChanged(String devId, int width, int height, int rotation) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onVideoSizeChanged(devId, width, height, rotation);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onVideoSizeChanged(devId, width, height, rotation);
                    }
                });
            }
        }
    }

    /**
     * The posted Runnable holds the same image array object, not a copy, so the handler reads
     * whatever the array contains when the Runnable runs. imageLen travels alongside the array and
     * is not checked against its length here.
     */
    public void onSnapshot(int error, String path, byte[] image, int imageLen, SccVideoFormat format) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onSnapshot(error, path, image, imageLen, format);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onSnapshot(error, path, image, imageLen, format);
                    }
                });
            }
        }
    }

    public void onVideoDeviceStateChange(String devId, int deviceState, int deviceErrorCode) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onVideoDeviceStateChange(devId, deviceState, deviceErrorCode);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onVideoDeviceStateChange(devId, deviceState, deviceErrorCode);
                    }
                });
            }
        }
    }

    public void onRecordVolumeIndication(int volume) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onRecordVolumeIndication(volume);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onRecordVolumeIndication(volume);
                    }
                });
            }
        }
    }

    public void onPlaybackVolumeIndication(int volume) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onPlaybackVolumeIndication(volume);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onPlaybackVolumeIndication(volume);
                    }
                });
            }
        }
    }

    /**
     * The user-scoped video callbacks below mirror onFirstVideoFrame and onVideoSizeChanged with a
     * leading uid and use the same dispatch.
     */
    public void onUserFirstVideoFrame(int uid, String devId, int width, int height, int elapsed) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserFirstVideoFrame (uid, devId, width, height, elapsed);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserFirstVideoFrame (uid, devId, width, height, elapsed);
                    }
                });
            }
        }
    }

    public void onUserVideoSizeChanged(int uid, String devId, int width, int height, int rotation) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserVideoSizeChanged(uid, devId, width, height, rotation);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserVideoSizeChanged(uid, devId, width, height, rotation);
                    }
                });
            }
        }
    }

    public void onUserAudioVolumeIndication(int uid, int volume) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onUserAudioVolumeIndication(uid, volume);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onUserAudioVolumeIndication(uid, volume);
                    }
                });
            }
        }
    }

    /**
     * quality and bandwidthKbps are forwarded as received, with no unit conversion.
     */
    public void onNetworkQuality(int quality, int bandwidthKbps) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                mSccEngineEvHandler.onNetworkQuality(quality, bandwidthKbps);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSccEngineEvHandler.onNetworkQuality(quality, bandwidthKbps);
                    }
                });
            }
        }
    }

    /**
     * Unlike the other callbacks, this one calls the app handler synchronously on the calling
     * thread with no main-thread hop. A slow handler therefore blocks the caller, and the handler
     * must cope with being called on any thread. data is passed as the same array object.
     */
    public void onMessage(int uid, byte[] data, int length) {
        if (mSccEngineEvHandler != null) {
            mSccEngineEvHandler.onMessage(uid, data, length);
        }
    }

    /**
     * Routed through _onDisconnectRoom so the internal listener hears of the lost connection
     * before the app handler does.
     */
    public void onDisconnect(int error) {
        if (mSccEngineEvHandler != null) {
            if (_isMainThread()) {
                _onDisconnectRoom(error);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _onDisconnectRoom(error);
                    }
                });
            }
        }
    }

    /**
     * Runs only on the main thread, either directly or from a posted Runnable. The listener gets
     * uid and result but not rid. The app handler is then called without a null check of its own,
     * relying on the one made in onJoinRoom.
     */
    final void _onJoinRoom(long rid, int uid, int result) {
        if (mJoinRoomListener != null) {
            mJoinRoomListener.onJoinRoom(uid, result);
        }

        mSccEngineEvHandler.onJoinRoom(rid, uid, result);
    }

    /**
     * Follows the same order as _onJoinRoom: the listener first, then the app handler with the
     * same error value, which the listener receives as its reason argument.
     */
    final void _onDisconnectRoom(int error) {
        if (mDisconnectRoomListener != null) {
            mDisconnectRoomListener.onDisconnect(error);
        }

        mSccEngineEvHandler.onDisconnect(error);
    }

    /**
     * Compares the main looper with the current thread's looper. Looper.myLooper() returns null on
     * a thread that has no looper, so such threads count as off the main thread and take the post
     * path.
     */
    private boolean _isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Told of a join result before the app handler, with the uid and the result.
     */
    public interface IJoinRoomListener {
        void onJoinRoom(int uid, int result);
    }

    /**
     * Told of a lost connection before the app handler.
     */
    public interface IDisconnectRoomListener {
        void onDisconnect(int reason);
    }
}
