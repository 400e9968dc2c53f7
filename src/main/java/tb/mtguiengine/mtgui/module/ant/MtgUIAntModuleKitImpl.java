/*
 * Routes auxiliary-stream events between the meeting layer, a screen-share kit it owns, and a UI
 * listener. Share start, share stop and leave events go down to the kit unchanged. Zoom events go
 * down only when their type is screen share. View add and remove callbacks from the kit go up to
 * the IAntModuleListener. initModule must run before any events arrive, because it gives the kit
 * its context and registers this object as the kit's listener.
 */
package tb.mtguiengine.mtgui.module.ant;

import android.content.Context;
import android.view.View;

import tb.mtgengine.mtg.macros.MtgDataType;
import tb.mtguiengine.mtgui.module.ant.listener.IMtgUIAntViewChangeListener;
import tb.mtguiengine.mtgui.module.ant.screenshare.IMtgUIScreenShareModuleKit;
import tb.mtguiengine.mtgui.module.ant.screenshare.MtgUIScreenShareModuleKitImpl;
import tb.mtguiengine.mtgui.module.video.IMtgVideoModuleKit;

/**
 * 辅流共享模块
 */
public class MtgUIAntModuleKitImpl implements IMtgVideoModuleKit.IMtgUIOnDataFrameChangeListener,
        IMtgUIScreenShareModuleKit.IScreenShareListener {

    private Context mContext;

    private IAntModuleListener mAntModuleListener;

    /**
     * Created together with this object, but it has no context or listener until initModule runs.
     */
    private IMtgUIScreenShareModuleKit mScreenShareModuleKit = new MtgUIScreenShareModuleKitImpl();

    public void setAntModuleListener(IAntModuleListener listener) {
        mAntModuleListener = listener;
    }

    public void initModule(Context context) {
        mContext = context;

        mScreenShareModuleKit.initModule(context);
        mScreenShareModuleKit.setScreenShareListener(this);
    }

    public void unInitModule() {
        mContext = null;

        mScreenShareModuleKit.unInitModule();
    }

    public void onJoinMeeting(int uid, byte clientType, String userDisplayName, String userName, int result) {

    }

    public void onLeaveMeeting() {
        mScreenShareModuleKit.onLeaveMeeting();
    }

    public void onScreenShareStart(int uid, String deviceName, long timestampStart) {
        mScreenShareModuleKit.onScreenShareStart(uid, deviceName, timestampStart);
    }

    public void onScreenShareStop(int uid) {
        mScreenShareModuleKit.onScreenShareStop(uid);
    }

    @Override
    public void onDataFrameChangeZoomOut(int uid, int sourceId, int sourceType) {
        // 类型1为屏幕共享
        switch (sourceType) {
            // Every other source type falls through to default and is dropped, so only
            // screen-share frames reach the kit.
            case MtgDataType.kMeetingDataTypeAS:
                mScreenShareModuleKit.onDataFrameChangeZoomOut(uid, sourceId, sourceType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataFrameChangeZoomIn(int uid, int sourceId, int sourceType) {
        switch (sourceType) {
            case MtgDataType.kMeetingDataTypeAS:
                mScreenShareModuleKit.onDataFrameChangeZoomIn(uid, sourceId, sourceType);
                break;
            default:
                break;
        }
    }

    @Override
    public void addView(View surface, int uid, int videoId, int sourceType) {
        // With no listener set, the kit's view is passed to no one and no exception is thrown.
        if (mAntModuleListener != null) {
            mAntModuleListener.addView(surface, uid, videoId, sourceType);
        }
    }

    @Override
    public void removeView(View surface, int uid, int videoId, int sourceType) {
        if (mAntModuleListener != null) {
            mAntModuleListener.removeView(surface, uid, videoId, sourceType);
        }
    }

    /**
     * Adds no methods. Implementers receive the same addView and removeView callbacks under this
     * module's name.
     */
    public interface IAntModuleListener extends IMtgUIAntViewChangeListener {
    }

}
