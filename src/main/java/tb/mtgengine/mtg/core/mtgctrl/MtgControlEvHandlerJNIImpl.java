/*
 * Relays meeting-control events from the native layer to an IMtgControlEvHandler on the Android
 * main thread. The events cover host, presenter, permission, display-name, meeting-status,
 * sync-layout, kick-out, host-password and hand-raising changes. Each event method first checks
 * that the handler field is set. On the main looper it calls the handler directly; on any other
 * thread it wraps the same call in a Runnable and passes it to _post, which queues it on a Handler
 * bound to the main looper. destroyRes drops queued work and clears both fields, after which every
 * event method does nothing.
 */
package tb.mtgengine.mtg.core.mtgctrl;

import android.os.Handler;
import android.os.Looper;

import tb.mtgengine.mtg.IMtgControlEvHandler;
import tb.mtgengine.mtg.sync.MtgSyncLayout;

/**
 * 将底层回调转发到主线程上的 IMtgControlEvHandler
 */
public final class MtgControlEvHandlerJNIImpl implements IMtgControlEvHandlerJNI {

    /**
     * Receiver of every forwarded event. Each event method checks it before doing anything, and
     * _post checks it again when the task runs. If it is null from construction or after
     * destroyRes, every event is silently dropped.
     */
    IMtgControlEvHandler mMtgControlEvHandler;

    /**
     * Bound to the main looper when the object is created, so anything posted through it runs on
     * the UI thread whichever native thread raised the event.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null handler is accepted here; it simply makes every event method a no-op.
     */
    public MtgControlEvHandlerJNIImpl(IMtgControlEvHandler handler) {
        mMtgControlEvHandler = handler;
    }

    /**
     * 清除待执行的回调，并释放 Handler 与回调引用
     */
    public final void destroyRes() {
        // Passing null removes every pending Runnable and message of this Handler. Events queued
        // by _post but not yet run are discarded before the references are cleared.
        mMainHandler.removeCallbacksAndMessages(null);
        // Once this is null, _post reads it and queues nothing more.
        mMainHandler = null;
        // Clearing this stops the event methods at their first check. It also stops any queued
        // wrapper that was not removed above, because that wrapper checks this field before
        // running.
        mMtgControlEvHandler = null;
    }

    @Override
    public final void onModifyHost(final int oldHost, final int newHost) {
        // The field is read on the calling thread. If it passes, the call either happens now or is
        // queued; a later destroyRes can still cancel the queued form.
        if (mMtgControlEvHandler != null) {
            // A main-thread caller gets the callback synchronously, before this method returns.
            // Such a call can therefore run ahead of events other threads queued earlier but that
            // have not yet run.
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyHost(oldHost, newHost);
            }
            else {
                // Posts run in the order queued, so events from background threads reach the
                // handler in arrival order. oldHost and newHost are final so the anonymous
                // Runnable can capture their values.
                _post(new Runnable() {
                    @Override
                    public void run() {
                        // This reads the field again when the task runs on the main thread, rather
                        // than using the value seen on the calling thread.
                        mMtgControlEvHandler.onModifyHost(oldHost, newHost);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyPresenter(final int oldPresenter, final int newPresenter) {
        // Same dispatch as onModifyHost, with the old and new presenter values captured for a
        // later post.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyPresenter(oldPresenter, newPresenter);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyPresenter(oldPresenter, newPresenter);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyGlobalPermission(final int oldPermission, final int newPermission) {
        // Carries a meeting-wide permission change as an old and new int pair, unchanged.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyGlobalPermission(oldPermission, newPermission);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyGlobalPermission(oldPermission, newPermission);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyGlobalPresenterPermission(final int oldPermission, final int newPermission) {
        // Same old/new pair pattern, for the global presenter permission.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyGlobalPresenterPermission(oldPermission, newPermission);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyGlobalPresenterPermission(oldPermission, newPermission);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyPermission(final int uid, final int oldPermission, final int newPermission) {
        // Per-user change: uid travels with the two permission ints in the same call.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyPermission(uid, oldPermission, newPermission);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyPermission(uid, oldPermission, newPermission);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyVideoPermission(final int uid, final String sourceID, final int oldPermission, final int newPermission) {
        // sourceID is captured by reference, and the receiver gets exactly the String the caller
        // passed, null included.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyVideoPermission(uid, sourceID, oldPermission, newPermission);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyVideoPermission(uid, sourceID, oldPermission, newPermission);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyDisplayName(final int uid, final String oldName, final String newName) {
        // Both names are passed through untouched; nothing here compares or checks them.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyDisplayName(uid, oldName, newName);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyDisplayName(uid, oldName, newName);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyReqVideoPermission(final int uid, final String sourceID, final int oldPermission, final int newPermission) {
        // Same shape as onModifyVideoPermission, for the requested video permission of one source.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyReqVideoPermission(uid, sourceID, oldPermission, newPermission);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyReqVideoPermission(uid, sourceID, oldPermission, newPermission);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyReqPermission(final int uid, final int oldReqPermission, final int newReqPermission) {
        // The requested-permission values are forwarded as given, with no range check.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyReqPermission(uid, oldReqPermission, newReqPermission);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyReqPermission(uid, oldReqPermission, newReqPermission);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyMeetingStatus(final int oldStatus, final int newStatus) {
        // Meeting status old/new values are forwarded unchanged.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyMeetingStatus(oldStatus, newStatus);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyMeetingStatus(oldStatus, newStatus);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyGlobalControl(final int oldControl, final int newControl) {
        // Global control old/new values follow the same direct-or-post dispatch.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyGlobalControl(oldControl, newControl);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyGlobalControl(oldControl, newControl);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyMeetingSynchr(final boolean synchr) {
        // The single boolean is captured for the posted path.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyMeetingSynchr(synchr);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyMeetingSynchr(synchr);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyFollowPresenter(final boolean followPresenter) {
        // Same single-boolean pattern as onModifyMeetingSynchr.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyFollowPresenter(followPresenter);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyFollowPresenter(followPresenter);
                    }
                });
            }
        }
    }

    @Override
    public final void onModifyMeetingSyncLayout(final MtgSyncLayout syncLayout) {
        // The Runnable holds the same MtgSyncLayout reference, and nothing here copies it. A
        // posted callback therefore sees the object's state at run time, not at the time of the
        // call.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onModifyMeetingSyncLayout(syncLayout);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onModifyMeetingSyncLayout(syncLayout);
                    }
                });
            }
        }
    }

    @Override
    public final void onKickOut(final int uid) {
        // uid identifies the user removed; delivery is the same as for every other event.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onKickOut(uid);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onKickOut(uid);
                    }
                });
            }
        }
    }

    @Override
    public final void onCheckHostPwdResult(final int result) {
        // The result code is handed over as is; its meaning is decided by the receiver.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onCheckHostPwdResult(result);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onCheckHostPwdResult(result);
                    }
                });
            }
        }
    }

    @Override
    public final void onLocalVideoToOpenByHost(final int fromUid, final String sourceID) {
        // fromUid and sourceID are captured together, so the posted call receives the pair from
        // one event.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onLocalVideoToOpenByHost(fromUid, sourceID);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onLocalVideoToOpenByHost(fromUid, sourceID);
                    }
                });
            }
        }
    }

    @Override
    public final void onLocalVideoToCloseByHost(final int fromUid, final String sourceID) {
        // Mirror of onLocalVideoToOpenByHost for a close request.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onLocalVideoToCloseByHost(fromUid, sourceID);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onLocalVideoToCloseByHost(fromUid, sourceID);
                    }
                });
            }
        }
    }

    @Override
    public final void onHandsUpStatus(final int uid, final boolean handsUp, final long timestamp) {
        // The long timestamp is passed along with the hand-raise flag, without conversion.
        if (mMtgControlEvHandler != null) {
            if (_isMainThread()) {
                mMtgControlEvHandler.onHandsUpStatus(uid, handsUp, timestamp);
            }
            else {
                _post(new Runnable() {
                    @Override
                    public void run() {
                        mMtgControlEvHandler.onHandsUpStatus(uid, handsUp, timestamp);
                    }
                });
            }
        }
    }

    /**
     * 检查是否是UI线程
     * @return <span color=#ff0000>true</span>：执行主线程; <span color=#ff0000>false</span>：非主线程
     */
    private final boolean _isMainThread() {
        // Looper.myLooper returns null on a thread without a looper. The comparison is then false,
        // so such native threads always take the post path.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Posts through the main handler read once; after destroyRes has cleared it, nothing is posted.
     * The task runs only if mMtgControlEvHandler is still set then, as destroyRes may have cleared it since.
     */
    private void _post(final Runnable runnable) {
        // The field is copied once, so the null check and the post use the same Handler even if
        // destroyRes sets the field to null in between.
        Handler handler = mMainHandler;
        if (null != handler) {
            // The wrapper adds a run-time guard around the event's own Runnable instead of posting
            // that Runnable directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This check runs on the main thread just before delivery. A task that slipped
                    // into the queue while destroyRes was running therefore exits here.
                    if (null == mMtgControlEvHandler) return;
                    runnable.run();
                }
            });
        }
    }
}
