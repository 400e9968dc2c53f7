/*
 * Declares the member-list module. It has lifecycle calls, lookups that return a participant or
 * the local user as MtgUIUser, and meeting callbacks for joins, leaves, host and presenter
 * changes, names, permissions, audio and video status and results, and hand raising. Video
 * callbacks carry a sourceId besides the uid, so each of a user's video sources is addressed on
 * its own. The module answers through one listener and exposes its popup content for display.
 */
package tb.mtguiengine.mtgui.module.userlist;

import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;
import tb.mtguiengine.mtgui.listener.IMtgUILocalVideoControlListener;
import tb.mtguiengine.mtgui.listener.IMtgUIPopupViewListener;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * 成员列表模块接口
 */
public interface IMtgUIUserListModuleKit {


    /**
     * Merges the popup, dialog and local-video-control callbacks, so one implementer must handle
     * all three kinds.
     */
    interface IMtgUIUserListModuleListener extends
            IMtgUIPopupViewListener,
            IMtgUIDialogShowListener,
            IMtgUILocalVideoControlListener {

    }


    void initModule();

    void unInitModule();

    void destroyView();

    /**
     * 获取本地与会者数据
     *
     * @param uid
     * @return
     */
    MtgUIUser getUserInfoByUid(int uid);

    /**
     * 获取自己的用户信息
     *
     * @return
     */
    MtgUIUser getSelfUserInfo();

    void setUserListModuleListener(IMtgUIUserListModuleListener listener);


    /**
     * Carries the meeting-wide permission before and after the change, so the implementer can
     * compare the two to see which bits flipped.
     */
    void onModifyGlobalPermission(int oldPermission, int newPermission);


    void onUserJoin(int uid, byte clientType, String userDisplayName,
                    String userName, byte userType);

    /**
     * Reports the local user's identity together with an errorCode. onUserJoin reports another
     * participant and carries a user type but no result code.
     */
    void onJoinMeeting(int selfUID, byte selfClientType, String selfDisplayName,
                       String selfUserName, byte selfUserType, int errorCode);

    void onUserLeave(int uid, long causeCode);

    void onLeaveMeeting();

    void onModifyDisplayName(int uid, String oldDisplayName,
                             String newDisplayName);

    void onModifyHost(int oldUserID, int newUserID);

    void onModifyPresenter(int oldUserID, int newUserID);

    /**
     * Both the old and the new permissions are passed, not one resulting value.
     */
    void onModifyPermission(int uid, int oldPermission, int newPermission);

    /**
     * Like onModifyPermission, it passes both the old and new request bits. Comparing them shows
     * which requests were added or withdrawn.
     */
    void onModifyReqPermission(int uid, int oldReqPermission,
                               int newReqPermission);

    void onModifyVideoPermission(int uid, String sourceId, int oldPermission,
                                 int newPermission);

    void onModifyReqVideoPermission(int uid, String sourceId,
                                    int oldReqPermission, int newReqPermission);

    void onModifyVideoSourceName(int uid, String sourceId, String oldSourceName,
                                 String newSourceName);

    void onLocalOpenAudioResult(int iResult);

    void onRemoteOpenAudioResult(int uid, int iResult);

    void onLocalVideoStatus(String sourceId, int iStatus);

    void onRemoteVideoStatus(int uid, String sourceId, int iStatus);

    void onLocalAudioStatus(int iStatus);

    void onRemoteAudioStatus(int uid, int iStatus);

    void onLocalOpenVideoResult(String sourceId, int iResult);

    void onRemoteOpenVideoResult(int uid, String sourceId, int iResult);

    /**
     * Besides the raised or lowered flag, it passes a timestamp for the change.
     */
    void onHandsUpStatus(int uid, boolean isHandsUp, long timestamp);

    MtgUIBasePopupContent getPopupContent();

    /**
     * 设置选项
     *
     * @param key   选项
     * @param value 选项的值
     */
    void setOption(int key, Object value);

}
