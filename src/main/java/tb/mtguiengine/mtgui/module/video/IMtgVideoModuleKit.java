/*
 * Declares the contract for a meeting video module, which hosts the video and data windows. Its
 * methods fall into three groups. Lifecycle calls set up and tear down the module and its views.
 * Meeting event callbacks pass user, media, host, permission and layout changes into the module.
 * Listener setters let the module report layout, subscription, data-frame zoom and dialog events
 * back to the caller. The interface itself puts no order on these calls.
 */
package tb.mtguiengine.mtgui.module.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;

public interface IMtgVideoModuleKit {
    void initModule();

    /**
     * Each added view is identified by the owning uid together with a dataId and dataType, and
     * removeView takes the same triple.
     */
    void addView(View view, int uid, int dataId, int dataType);

    void removeView(View view, int uid, int dataId, int dataType);

    void unInitModule();

    void setOrientation(int orientation);

    /**
     * The context and parent ViewGroup are passed in, so the caller chooses where the module's
     * views are placed.
     */
    void createView(Context context, ViewGroup viewGroup);

    void destroyView();

    /**
     * Called with the result of joining; errorCode carries the join outcome alongside the local
     * user's uid, names and types.
     */
    void onJoinMeeting(int uid, byte clientType, String userDisplayName, String userName, byte userType, int errorCode);

    void onLeaveMeeting();

    void onUserJoin(int uid, byte clientType, String userDisplayName, String userName, byte userType);

    void onUserLeave(int uid, int reason);

    void onUserAudioVolumeIndication(int uid, int volumeLevel);

    void onRecordVolumeIndication(int volumeLevel);

    /**
     * Sources are identified by sourceId, so a single uid can own more than one video source.
     */
    void onUserFirstVideoFrame(int uid, String sourceId, int width, int height, int elapsed);

    void onLocalVideoStatus(String sourceId, int status);

    void onLocalAudioStatus(int status);

    void onRemoteVideoStatus(int uid, String sourceId, int status);

    void onRemoteAudioStatus(int uid, int status);

    void onModifyHost(int oldHostUid, int newHostUid);

    void onModifyDisplayName(int uid, String oldDisplayName, String newDisplayName);

    void onModifyFollowPresenter(boolean follow);

    void onModifyMeetingSyncLayout(MtgSyncLayout layout);

    void onModifyGlobalPermission(int oldPermission, int newPermission);

    void onModifyPermission(final int uid, final int oldPermission, final int newPermission);

    void onSvrRecordStart();

    void onVideoProfileChange(int videoProfile);

    void onModifyVideoSourceName(int uid, String sourceId, String oldSourceName, String newSourceName);

    void onModifyVideoPermission(int uid, String sourceId, int oldPermission, int newPermission);

    /**
     * Only a flag is passed; how the module reacts to live status is left to the implementation.
     */
    void setLiveStatus(boolean isLiving);

    void onModifyPresenter(int oldPresenterUid, int newPresenterUid);

    void openLocalVideo(String sourceId);

    void closeLocalVideo(String sourceId);

    void openAudio ();

    void closeAudio ();

    /**
     * At most the listener set here is reached through this interface; it is told whether the list
     * view is shown full and the small window width.
     */
    void setLayoutChangeListener(IMtgUILayoutChangeListener listener);

    void setSubscribeListener(IMtgUISubscribeListener listener);

    void setRenderMode(int mode);

    void setVideoDialogShowListener(IMtgUIDialogShowListener listener);

    void setDataFrameChangeListener(IMtgUIOnDataFrameChangeListener listener);

    interface IMtgUILayoutChangeListener {
        void onMtgListViewFullShow(boolean isFullShow, int smallWindowWidth);
    }

    /**
     * Reports subscribe and unsubscribe requests: audio per uid, and video per uid plus source id.
     */
    interface IMtgUISubscribeListener {
        void onModifySubscribeAudio(boolean toSubscribe, int uid);
        void onModifySubscribeVideo(boolean toSubscribe, int uid, String srcId);
    }

    /**
     * Reports a data frame being zoomed, with the uid and the frame's data id and data type.
     */
    interface IMtgUIOnDataFrameChangeListener {
        void onDataFrameChangeZoomIn(int uid, int dataId, int dataType);
        void onDataFrameChangeZoomOut(int uid, int dataId, int dataType);
    }

    /**
     * Controls the visibility of the data list view on its own, without touching the other module
     * state.
     */
    void setDataListViewVisible(boolean visible);
}
