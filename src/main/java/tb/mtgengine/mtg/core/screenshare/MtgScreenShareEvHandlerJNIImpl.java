package tb.mtgengine.mtg.core.screenshare;

import android.os.Handler;
import android.os.Looper;

import tb.mtgengine.mtg.IMtgScreenShareEvHandler;

/**
 * 屏幕分享回调（jni）
 * */
public final class MtgScreenShareEvHandlerJNIImpl implements IMtgScreenShareEvHandlerJNI {

    /**屏幕分享回调*/
    IMtgScreenShareEvHandler mMtgScreenShareEvHandler;
    /**用于将回调发送到主线程*/
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 构造函数.
     *
     * @param mtgScreenShareEvHandler 屏幕分享回调
     * */
    public MtgScreenShareEvHandlerJNIImpl(IMtgScreenShareEvHandler mtgScreenShareEvHandler) {
        mMtgScreenShareEvHandler = mtgScreenShareEvHandler;
    }

    /**
     * 销毁资源
     * */
    public final void destroyRes() {
        // Queued callbacks are cleared while the handler is still reachable. Once the field is
        // null, the queue can no longer be cleared.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
        mMtgScreenShareEvHandler = null;
    }

    /**
     * 屏幕分享开始回调
     *
     * @param uid 分享者uid
     * @param deviceName 设备名
     * @param timestampStart 开始时间戳
     * */
    @Override
    public final void onScreenShareStart(int uid, String deviceName, long timestampStart) {
        // A cleared handler marks a destroyed instance, so later events are dropped.
        if (null != mMtgScreenShareEvHandler) {
            //是否是主线程
            if (_isMainThread()) {
                mMtgScreenShareEvHandler.onScreenShareStart(uid, deviceName, timestampStart);
            } else {
                //切换到主线程
                _post(new Runnable() {
                    @Override
                    public void run() {
                        // The handler field is read when the runnable runs, not when it is posted.
                        mMtgScreenShareEvHandler.onScreenShareStart(uid, deviceName, timestampStart);
                    }
                });
            }
        }
    }

    /**
     * 屏幕分享结束回调
     *
     * @param uid 分享者uid
     * */
    @Override
    public final void onScreenShareStop(int uid) {
        if (null != mMtgScreenShareEvHandler) {
            //是否是主线程
            if (_isMainThread()) {
                mMtgScreenShareEvHandler.onScreenShareStop(uid);
            } else {
                //切换到主线程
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
     * 是否是主线程
     *
     * @return true or false
     * */
    private final boolean _isMainThread() {
        // myLooper() is null on threads without a looper, so those always post to the main thread.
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
