package tb.mtgengine.mtg;

import tb.mtgengine.mtg.sync.MtgSyncLayout;

/**
 * Mtg Control Event Handler 会议控制事件 Handler
 */

public abstract class IMtgControlEvHandler {

	/** 修改主持人 uid 修改的用户(uid) 为主持人
	 * @param uid 用户 uid
	 * @param host_uid 获得&lt;主持人/共享人&gt; 的用户 uid
	 */
	public void onModifyHost(int uid, int host_uid) {}

	/** 修改共享人 uid 修改的用户(uid) 为共享人
	 * @param uid 用户 uid
	 * @param presenter_uid 获得&lt;共享人&gt;的用户 uid
	 */
	public void onModifyPresenter(int uid, int presenter_uid){}

	/** 修改全局权限权限 uid 所有人权限
	 * @param uid 用户 uid
	 * @param permission 用户权限 见 <a href="./MtgMacro.html#MTG_PERMISS_AUDIO">MtgMacro.h</a>
	 */
	public void onModifyGlobalPermission(int uid, int permission){}

	/** 修改共享人权限 uid 共享人权限
	 * @param uid 用户 uid
	 * @param permission 非 ManageMemeber 用户权限 见 <a href="./MtgMacro.html#MTG_PERMISS_AUDIO">MtgMacro.h</a>
	 */
	public void onModifyGlobalPresenterPermission(int uid, int permission){}

	/** 修改用户权限 uid 用户权限
	 * @param uid 获得或取得权力的 用户 uid
	 * @param permission 用户权限 见 <a href="./MtgMacro.html#MTG_PERMISS_AUDIO">MtgMacro.h</a>
	 * @param enable 是否获得 presenter 权限
	 */
	public void onModifyPermission(int uid, int permission, int enable){}

	/** 修改用户视频权限 uid 用户视频权限
	 * @param uid 获得或取得权力的 用户 uid
	 * @param source_id 视频id
	 * @param permission 用户权限 见 <a href="./MtgMacro.html#MTG_PERMISS_AUDIO">MtgMacro.h</a>
	 * @param enable 是否获得 presenter 权限
	 */
	public void onModifyVideoPermission(int uid, String source_id, int permission, int enable) {}

	/** 修改用户名称
	 * @param uid 修改名称发起的 用户 uid
	 * @param display_name 用户新名称
	 * @param old_display_name  uid 原名称
	 */
	public void onModifyDisplayName(int uid, String display_name, String old_display_name){}

	/** 申请权限响应事件  uid 申请的  用户 uid
	 * @param uid 申请权限的 用户 uid
	 * @param source_id 用户视频id ("" 非视频权限)
	 * @param permission 申请的权限 见 <a href="./MtgMacro.html#MTG_PERMISS_AUDIO">MtgMacro.h</a>
	 * @param handsup 操作结果 0:放下申请 1:申请
	 */
	public void onModifyReqVideoPermission(int uid, String source_id, int permission, int handsup) {}

	/** 申请权限响应事件  uid 申请的  用户 uid
	 * @param uid 申请权限的 用户 uid
	 * @param permission 申请的权限 见 <a href="./MtgMacro.html#MTG_PERMISS_AUDIO">MtgMacro.h</a>
	 * @param handsup 操作结果 0:放下申请 1:申请
	 */
	public void onModifyReqPermission(int uid, int permission, int handsup){}

	/**  修改会议状态 uid （会议关闭时间 uid==UINT_MAX) 会议关闭 否则会议开启
	 * @param uid 修改状态 用户 uid
	 * @param nStatus 会议状态 见 <a href="./MtgMacro.html#MTG_MSTATUS_INVALID">MtgMacro.h</a>
	 *      const int NMTG_MSTATUS_INVALID        0 初始状态
	 *      const int NMTG_MSTATUS_PLAY           1 会议开始
	 *      const int NMTG_MSTATUS_PAUSE          2 会议暂停
	 *      const int NMTG_MSTATUS_STOP           3 会议关闭
	 */
	public void onModifyMeetingStatus(int uid, int nStatus){}

	/** 修改会议控制状态 uid 用户
	 * nControl 会议控制状态 见 <a href="./MtgMacro.html#MTG_CSTATUS_INVALID">MtgMacro.h</a>
	 *      const int MTG_CSTATUS_INVALID                           0 初始状态
	 *      const int MTG_CSTATUS_VIDEOSEND_FORBIDE                 1 禁止视频
	 *      const int MTG_CSTATUS_VIDEORECV_FORBIDE                 2 禁止接收视频
	 *      const int MTG_CSTATUS_AUDIOSEND_FORBIDE                 4 禁止发声
	 *      const int MTG_CSTATUS_AUDIORECV_FORBIDE                 8 禁止接收声音
	 *      const int MTG_CSTATUS_FILESEND_FORBIDE                  16 禁止文件发送
	 *      const int MTG_CSTATUS_CHAT_FORBIDE                      32 禁止信息
	 * @param uid 修改状态 用户 uid
	 * */
	public void onModifyGlobalControl(int uid, int nControl){}

	/** 修改会议同步 uid 用户
	 * enable 是否开启会议同步 见 <a href="./MtgMacro.html#MTG_CSTATUS_INVALID">MtgMacro.h</a>
	 *      const bool MTG_MEETING_SYNCHR_START                     1 会议同步开启
	 *      const int MTG_MEETING_SYNCHR_CLOSE                      0 会议同步关闭
	 * @param synchr 是否会议发言同步
	 * */
	public void onModifyMeetingSynchr(boolean synchr){}

	/** 修改是否跟随演讲者 uid 用户
	 * enable 会议跟随演讲者开关 见 <a href="./MtgMacro.html#MTG_CSTATUS_INVALID">MtgMacro.h</a>
	 *      const bool MTG_MEETING_FOLLOW_PRESENTER_START           1 会议跟随演讲者开启
	 *      const int MTG_MEETING_FOLLOW_PRESENTER_CLOSE            0 会议跟随演讲者关闭
	 * @param follow 是否跟随演讲者
	 * */
	public void onModifyFollowPresenter(boolean follow){}

	/** 会议统一布局参数改变
	 * @param sync_layout 统一布局参数
	 * */
	public void onModifyMeetingSyncLayout(MtgSyncLayout sync_layout){}

	/** 被踢出事件 uid 被踢出的  用户 uid
	 * @param uid 被踢出的 用户
	 */
	public void onKickOut(int uid) {}

	/** 校验密码结果
	 * @param result 校验结果
	 */
	public void onCheckHostPwdResult(int result) {}

	/** 本地打开视频请求
	 * @param host_uid 主持人uid
	 * @param source_id 打开的视频源id
	 */
	public void onLocalVideoToOpenByHost(int host_uid, String source_id) {}

	/** 本地关闭视频请求
	 * @param host_uid 主持人uid
	 * @param source_id 关闭的视频源id
	 */
	public void onLocalVideoToCloseByHost(int host_uid, String source_id) {}

	/** 用户举手状态变化
     * @param uid 该用户的uid
     * @param is_hands_up 是否举手
     * @param timestamp 举手设置时服务器时间
	 */
	public void onHandsUpStatus(int uid, boolean is_hands_up, long timestamp) {}
}
