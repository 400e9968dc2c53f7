package tb.mtgengine.mtg;

import tb.mtgengine.mtg.sync.MtgSyncLayout;

/**
 * Most setters here are documented to fail if called before joinmeeting. Their int results are
 * returned directly, while other outcomes are described as arriving through IMtgControlEvHandler
 * callbacks.
 */
public interface  MtgControlKit {


    ////////////////////////////////////////////////////////// - Permission Interface - ////////////////////////////////////////////////////////////
    /**
     * 设置主持人(全局参数，在joinmeeting后执行否则失败)
     * @param user_id  主持人用户Id
     */
    public int setHost(int user_id);

    /**
     * 设置共享人人(全局参数，在joinmeeting后执行否则失败)
     * @param user_id  共享人用户Id
     */

    public int setPresenter(int user_id);
    /**
     * 添加整体（包括共享人）权限(全局参数，在joinmeeting后执行否则失败)
     * @param permissions 权限见<a href="MtgMacro.h">MtgMacro.h</a>
     * // 语音发送
     * MTG_PERMISS_AUDIO                                   = 0,
     * // 语音接收
     * MTG_PERMISS_AUDIORECV,
     * // 视频发送
     * MTG_PERMISS_VIDEO,
     * // 视频接收
     * MTG_PERMISS_VIDEORECV,
     * // 视频（资源录制）
     * MTG_PERMISS_VIDEORECORD,
     * // 视频（资源分享）
     * MTG_PERMISS_VIDEOSHARE,
     * // 压缩视频接收
     * MTG_PERMISS_COMPRESSVIDEORECV,
     * // 文件 上传/下载
     * MTG_PERMISS_FILETRANS,
     * // 信息交流
     * MTG_PERMISS_CHAT,
     * // 会议管理权限
     * MTG_PERMISS_PRESENTER,
     * // 管理者为非主持人，仅有 权限分配 和 取消本人的 共享权限
     * MTG_PERMISS_MANAGEMEMBER,
     * // 共享权限(含共享视频权限接收)
     * MTG_PERMISS_PRESENTER_VIDEOSHARE,
     * // 文档 页面同步
     * MTG_PERMISS_PRESENTER_DOCPAGE,
     * // 文档 滚屏同步
     * MTG_PERMISS_PRESENTER_DOCSCROLL,
     * // 桌面/应用共享 权限
     * MTG_PERMISS_PRESENTER_SCREENSHARE,
     * // 抽签权限 推荐为 MTG_PERMISS_PRESENTER
     * MTG_PERMISS_RAFFLE}
     * @return uid为0时 返回权限分配请求 MTG_REQ_INVALID_ID， 成功返回 MTG_RESULT_CLOSE ，其他分配情况 内部通过 onModifyPermission 通知
     *
     */
    public int addGlobalPermission(int permissions, boolean bSync);

    /**
     * Unlike addGlobalPermission, this takes no bSync flag.
     */
    int addGlobalPresenterPermission(int permissions);
    /**
     * 删除整体（包括共享人）权限(全局参数，在joinmeeting后执行否则失败)
     * @param permissions 权限见addGlobalPermission
     * */
    public int removeGlobalPermission(int permissions,  boolean bSync);

    /**
     * Unlike removeGlobalPermission, this takes no bSync flag.
     */
    int removeGlobalPresenterPermission(int permissions);

    /**
     * 添加某一用户权限(全局参数，在joinmeeting后执行否则失败)
     * @param user_id 用户ID
     * @param permissions 权限见参设置见addGlobalPermission
     */

    public int addPermission(int user_id, int permissions);
    /**
     * 删除某一用户权限(全局参数，在joinmeeting后执行否则失败)
     * @param user_id 用户ID
     * @param permissions 权限见参设置见addGlobalPermission
     */
    public int removePermission(int user_id, int permissions);
    /**
     * Keyed by both user and video id, so one user can hold permission for some video sources and
     * not others.
     */
    public int addVideoPermission(int user_id, String video_id);
    /**
     * @param video_id 视频设备GUID ID,为空时除了 屏幕和应用共享权限不处理，其他设置
     * */
    public int removeVideoPermission(int user_id, String video_id);

    /**
     * Takes only a video id and no user id.
     */
    int reqVideoPermission(String video_id);
    int giveupReqVideoPermission(String video_id);
    /**
     * Request and give-up take only a permission mask and no user id.
     */
    public int reqPermission(int permissions);
    public int giveupReqPermission(int permissions);
    /**
     * Refusal names the requesting user together with the video id being refused.
     */
    public int refuseReqVideoPermission(int user_id, String video_id);

    public int refuseReqPermission(int user_id, int permissions);
    //////////////////////////////////////////////////////// - Control Interface - /////////////////////////////////////////////////////////////
    /** 修改会议控制状态（全局参数，在joinmeeting后执行否则失败）
     * @param control 会议控制状态 见"MicroChannelKitCallbacks.h"
     * */
    public int modifyMeetingControl(int control, int on_off);
    /**
     * Self form of isHost, taking no user id.
     */
    public boolean isSelfHost();
    /** 是否会议主持人
     * @param user_id 是否用户ID
     */
    public boolean isHost(int user_id);
    /**
     * Self form of isPresenter, taking no user id.
     */
    public boolean isSelfPresenter();
    public boolean isPresenter(int user_id); ///< 是否会议共享人
    //////////////////////////////////////////////////////// - Sync Interface - /////////////////////////////////////////////////////////////
    /** 设置会议发言是否同步（全局参数，在joinmeeting后执行否则失败）
     * @param bIsSync 同步开关
     */
    public int setMeetingSynchr(boolean bIsSync);
    /** 获得会议发言是否被同步
     * */
    public boolean getMeetingSynchr();

    /** 设置是否跟随演讲者（全局参数，在joinmeeting后执行否则失败）
     * @param bIsFollow 跟随开关True：跟随 False:不跟随
     */
    public int setFollowPresenter(boolean bIsFollow);
    /** 获得是否是会议是否跟随同步演讲者
     */
    public boolean getFollowPresenter();

    /**
     * @fn int SetMeetingSyncInfo(const MtgSyncLayout * pSyncLayout);
     * @brief 设置会议布局同步数据（全局参数，在joinmeeting后执行否则失败）
     *        从会议状态中获得最新布局，不用TBModutilBase
     * @param layout 布局同步数据
     **/
    public int setMeetingSyncInfo(MtgSyncLayout layout);

    /**
    * @fn int ModifyMeetingStatus(int iStatus);
    * @brief 主持人触发会议状态（会议关闭时输入关闭状态, 全局参数，在joinmeeting后执行否则失败,）
    *        会议开启时发送会议开启事件
    * @param iStatus 会议状态 见MeetingCallbeckBase.h MTG_MSTATUS_PLAY MTG_MSTATUS_STOP
    *
    **/
    public int modifyMeetingStatus(int iStatus);

    /**
     * Returns the host's uid as an int.
     */
    public int hostUid();

    public int presenterUid();

    //////////////////////////////////////////////////////// - Meeting Interface - /////////////////////////////////////////////////////////////

    /**
     * 修改用户名称
     * @param user_id 用户ID
     * @param display_name 用户名称
     */
    public int modifyDisplayName(int user_id, String display_name);
    /**
     *  踢人 kickOut
     * @param user_id 用户ID
     */
    public int kickOut(int user_id);

    /** 会议开始时间戳
     */
    public long mtgOpenTimestamp();

    /** 当前服务器时间戳
     */
    public long curServerTimestamp();

    /** 举手状态
     */
    public int handsUp();
    /** 放下举手状态
     */
    public int handsDown();
    /** 倒计时
     */
    public int countDown();

    //// 当前会议配置参数
    int setMeetingProfile(int profile);

    /**
     * Looks up a meeting parameter by name. The last argument of each of these three lookups is
     * the default value.
     */
    String findParamString(String paramName, String strDef);
    int findParamInt(String paramName, int iDef);
    boolean findParamBool(String paramName, boolean bDef);

    /**
     * Every IMtgControlEvHandler method has an empty default body, so the handler passed here may
     * override only some events.
     */
    int setMtgControlHandler(IMtgControlEvHandler ctrlHandler);

    /**
     * IMtgControlEvHandler declares onCheckHostPwdResult for a password check result.
     */
    int checkHostPwd(String pwd);
}
