/*
 * A video source that reports its setter changes to one listener, tagged with its source ID.
 * MtgUIUser attaches itself as that listener when it stores the video, and detaches on removal.
 * Only the source name, status, permission and request-permission setters notify; uid, source ID,
 * profile and operated changes are silent.
 */
package tb.mtguiengine.mtgui.module.userlist.model;

import tb.mtguiengine.mtgui.listener.IMtgUIUserVideoInfoListener;
import tb.mtguiengine.mtgui.model.MtgUserVideo;

public class MtgUIUserVideo extends MtgUserVideo {
    private IMtgUIUserVideoInfoListener mUserVideoInfoListener;

    public MtgUIUserVideo() {
        super();
    }

    /**
     * No listener is set yet, so nothing is notified during construction.
     */
    public MtgUIUserVideo(String sourceID) {
        setSourceID(sourceID);
    }

    public MtgUIUserVideo(MtgUserVideo userVideo) {
        copy(userVideo);
    }

    /**
     * The source ID is copied before the notifying setters, so if a listener is already set, each
     * event it receives carries the new ID.
     */
    public void copy(MtgUserVideo userVideo) {
        setUid(userVideo.getUid());
        setSourceID(userVideo.getSourceID());
        setSourceName(userVideo.getSourceName());
        setStatus(userVideo.getStatus());
        setPermission(userVideo.getPermission());
        setReqPermission(userVideo.getReqPermission());
        setVideoProfile(userVideo.getVideoProfile());
        setOperated(userVideo.getOperated());
    }

    /**
     * 设置属性状态变化的监听器
     *
     * @param listener {@link IMtgUIUserVideoInfoListener} 将变化的结果传递出去
     */
    public void setUserVideoStatusChangeListener(IMtgUIUserVideoInfoListener listener) {
        mUserVideoInfoListener = listener;
    }

    @Override
    public void setSourceName(String sourceName) {
        // The value is stored before notifying, so the listener reads the new state back from this
        // object.
        super.setSourceName(sourceName);
        if (mUserVideoInfoListener != null) {
            mUserVideoInfoListener.onUserVideoSourceNameChange(getSourceID(), sourceName);
        }
    }

    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        if (mUserVideoInfoListener != null) {
            mUserVideoInfoListener.onUserVideoStatusChange(getSourceID(), status);
        }
    }

    @Override
    public void setPermission(int permission) {
        super.setPermission(permission);
        if (mUserVideoInfoListener != null) {
            mUserVideoInfoListener.onUserVideoPermissionChange(getSourceID(), permission);
        }
    }

    @Override
    public void setReqPermission(int reqPermission) {
        super.setReqPermission(reqPermission);
        if (mUserVideoInfoListener != null) {
            mUserVideoInfoListener.onUserVideoReqPermissionChange(getSourceID(), reqPermission);
        }
    }
}
