/*
 * Shows at most one remote screen share at a time. When a share starts, it drops any share already
 * shown, builds a FrameLayout, binds it as that share's canvas, hands it to the listener, then
 * subscribes. A stop or a leave reverses those steps, but only for the uid currently shown. A
 * non-null mScreenShareView marks an active subscription, and mSubscribeUid names its owner.
 * initModule must come before any event, because it fetches the engine's screen-share interface
 * and stores the context the view is built with.
 */
package tb.mtguiengine.mtgui.module.ant.screenshare;

import android.content.Context;
import android.widget.FrameLayout;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.MtgScreenShareKit;
import tb.mtgengine.mtg.macros.MtgDataType;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;

/**
 * 辅流共享模块
 */
public class MtgUIScreenShareModuleKitImpl extends IMtgUIScreenShareModuleKit {
    private Context mContext;

    private MtgScreenShareKit mScreenShareKit;

    /**
     * 辅流共享视图
     */
    private FrameLayout mScreenShareView;

    private IScreenShareListener mScreenShareListener;

    /**
     * 订阅的共享流UID
     */
    private int mSubscribeUid;

    @Override
    public void setScreenShareListener(IScreenShareListener listener) {
        mScreenShareListener = listener;
    }

    public void initModule(Context context) {
        mContext = context;
        mScreenShareKit = (MtgScreenShareKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidScreenShare);
    }

    public void unInitModule() {
        mContext = null;
        mScreenShareKit = null;
    }

    public void onLeaveMeeting() {
        _unsubsribeScreenShare(mSubscribeUid);
    }

    public void onScreenShareStart(int uid, String deviceName, long timestampStart) {
        _subscribeScreenShare(uid);
    }

    public void onScreenShareStop(int uid) {
        _unsubsribeScreenShare(uid);
    }


    /**
     * @param uid
     */
    private void _subscribeScreenShare(int uid) {
        // A share still shown is taken down first: one view at a time.
        _unsubsribeScreenShare(mSubscribeUid);
        mSubscribeUid = uid;

        mScreenShareView = new FrameLayout(mContext);
        // The canvas is bound and the view handed to the listener before the subscribe call. Any
        // frames that follow already have a view to draw into.
        mScreenShareKit.addOrUpdateCanvas(mScreenShareView, uid, 1, "#FFFFFFFF");

        if (mScreenShareListener != null) {
            mScreenShareListener.addView(mScreenShareView, uid, 0, MtgDataType.kMeetingDataTypeAS);
        }

        mScreenShareKit.subscribeScreenShare(uid, true);
    }

    private void _unsubsribeScreenShare(int uid) {
        // A null mScreenShareView means nothing is subscribed, so a second stop does nothing, as
        // does a stop for a share that is not the one shown.
        if (mScreenShareView != null && uid == mSubscribeUid) {
            mScreenShareKit.unsubscribeScreenShare(uid);

            mScreenShareKit.removeCanvas(mScreenShareView);

            if (mScreenShareListener != null) {
                mScreenShareListener.removeView(mScreenShareView, uid, 0, MtgDataType.kMeetingDataTypeAS);
            }

            // Clearing the view is what marks the share as gone. After this, a repeated stop for
            // the same uid is ignored.
            mScreenShareView = null;
        }
    }

    @Override
    public void onDataFrameChangeZoomOut(int uid, int sourceId, int sourceType) {
        // Zooming only unsubscribes or resubscribes the stream. The canvas and view stay in place,
        // so mScreenShareView stays non-null and a later stop still takes them down.
        mScreenShareKit.unsubscribeScreenShare(uid);
    }

    @Override
    public void onDataFrameChangeZoomIn(int uid, int sourceId, int sourceType) {
        mScreenShareKit.subscribeScreenShare(uid, true);
    }
}
