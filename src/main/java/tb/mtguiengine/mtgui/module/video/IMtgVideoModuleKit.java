package tb.mtguiengine.mtgui.module.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;

/**
 * Contract for the video module: lifecycle calls (initModule/unInitModule,
 * createView/destroyView), meeting and media events forwarded into it, and setters for the
 * listeners it reports back through.
 */
public interface IMtgVideoModuleKit {
    void initModule();

    void addView(View childRoot, int x, int y, int z);

    void removeView(View view, int targetIndex, int uid, int type);

    void unInitModule();

    void setOrientation(int orientation);

    void createView(Context context, ViewGroup viewGroup);

    void destroyView();

    /**
     * Called with the result of joining; error carries the join outcome alongside the local user's
     * ids and role.
     */
    void onJoinMeeting(int error, byte userType, String userId, String meetingId, byte role, int uid);

    void onLeaveMeeting();

    void onUserJoin(int uid, byte userType, String meetingId, String displayName, byte role);

    void onUserLeave(int uid, int reason);

    void onUserAudioVolumeIndication(int uid, int volumeLevel);

    void onRecordVolumeIndication(int volumeLevel);

    /**
     * Sources are identified by beInSrcId, so a single uid can own more than one video source.
     */
    void onUserFirstVideoFrame(int uid, String beInSrcId, int width, int height, int rotation);

    void onLocalVideoStatus(String srcId, int status);

    void onLocalAudioStatus(int status);

    void onRemoteVideoStatus(int uid, String beInSrcId, int status);

    void onRemoteAudioStatus(int uid, int status);

    void onModifyHost(int uid, int allow);

    void onModifyDisplayName(int uid, String displayName, String beInSrcId);

    void onModifyFollowPresenter(boolean follow);

    void onModifyMeetingSyncLayout(MtgSyncLayout layout);

    void onModifyGlobalPermission(int uid, int permission);

    void onModifyPermission(final int uid, final int permissionV2, final int targetRole);

    void onSvrRecordStart();

    void onVideoProfileChange(int videoProfile);

    void onModifyVideoSourceName(int uid, String sourceName, String srcType, String beInSrcId);

    void onModifyVideoPermission(int uid, String sourceId, int pubFlag, int subFlag);

    void setLiveStatus(boolean isLiving);

    void onModifyPresenter(int uid, int isPresenter);

    void openLocalVideo(String beInSrcId);

    void closeLocalVideo(String beInSrcId);

    void openAudio ();

    void closeAudio ();

    void setLayoutChangeListener(IMtgUILayoutChangeListener listener);

    void setSubscribeListener(IMtgUISubscribeListener listener);

    void setRenderMode(int mode);

    void setVideoDialogShowListener(IMtgUIDialogShowListener listener);

    void setDataFrameChangeListener(IMtgUIOnDataFrameChangeListener listener);

    /**
     * Callbacks raised by the module so the host can react to its layout and subscription choices.
     */
    interface IMtgUILayoutChangeListener {
        void onMtgListViewFullShow(boolean show, int changeUid);
    }

    interface IMtgUISubscribeListener {
        void onModifySubscribeAudio(boolean toSubscribe, int uid);
        void onModifySubscribeVideo(boolean toSubscribe, int uid, String srcId);
    }

    /**
     * Reports a data frame being zoomed, with the uid and the new width and height.
     */
    interface IMtgUIOnDataFrameChangeListener {
        void onDataFrameChangeZoomIn(int uid, int width, int height);
        void onDataFrameChangeZoomOut(int uid, int width, int height);
    }

    void setDataListViewVisible(boolean visible);
}
