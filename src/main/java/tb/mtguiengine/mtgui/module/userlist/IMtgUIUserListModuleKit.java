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
     * Gathers popup, dialog and local video control callbacks, so a single setter registers all
     * three.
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


    void onModifyGlobalPermission(int globalPermission, int uid);


    void onUserJoin(int uid, byte clientType, String userDisplayName,
                    String userName, byte reqCrtPermission);

    void onJoinMeeting(int result, byte status, String selfDisplayName,
                       String selfName, byte reqCrtPermission, int hostID);

    void onUserLeave(int uid, long earlyTime);

    void onLeaveMeeting();

    void onModifyDisplayName(int uid, String oldDisplayName,
                             String newDisplayName);

    /**
     * isAdd is passed as an int, not a boolean. onModifyPresenter takes it the same way.
     */
    void onModifyHost(int uid, int isAdd);

    void onModifyPresenter(int uid, int isAdd);

    /**
     * Both the held and the removed permissions are passed, not one resulting value.
     */
    void onModifyPermission(int uid, int hasPermission, int removedPermission);

    void onModifyReqPermission(int uid, int hasReqPermission,
                               int removeReqPermission);

    /**
     * Video callbacks carry sourceId as well as uid, matching MtgUserVideo, where one video is
     * keyed by both.
     */
    void onModifyVideoPermission(int uid, String sourceId, int hasPermission,
                                 int removedPermission);

    void onModifyReqVideoPermission(int uid, String sourceId,
                                    int hasReqPermission, int removeReqPermission);

    void onModifyVideoSourceName(int uid, String sourceId, String oldSourceName,
                                 String newSourceName);

    void onLocalOpenAudioResult(int iResult);

    void onRemoteOpenAudioResult(int uid, int iResult);

    /**
     * Local callbacks take no uid. They concern the current user, whose record getSelfUserInfo
     * returns.
     */
    void onLocalVideoStatus(String sourceId, int iStatus);

    void onRemoteVideoStatus(int uid, String sourceId, int iStatus);

    void onLocalAudioStatus(int iStatus);

    void onRemoteAudioStatus(int uid, int iStatus);

    void onLocalOpenVideoResult(String sourceId, int iResult);

    void onRemoteOpenVideoResult(int uid, String sourceId, int iResult);

    void onHandsUpStatus(int uid, boolean status, long time);

    MtgUIBasePopupContent getPopupContent();

    /**
     * 设置选项
     *
     * @param key   选项
     * @param value 选项的值
     */
    void setOption(int key, Object value);

}
