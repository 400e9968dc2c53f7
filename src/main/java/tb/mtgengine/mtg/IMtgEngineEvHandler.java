package tb.mtgengine.mtg;

/**
 * Event Handler
 *
 */
public abstract class IMtgEngineEvHandler {

    /**
     * 创建会议： 会调用 initialize 并且进入会议成功后调用
     * @param start_timestamp  会议开始时间戳 从创建会议到开始的函数从消息中获得
     * @param result unused
     */
    public void onCreateMeeting(long start_timestamp, int result) {}

    /**
     * 关闭会议： 会调用 uninitialize 并且进入会议成功后调用
     * @param result  unused
     */
    public void onCloseMeeting(int result) {}

    /** 加入会议事件
     * 加入到会议成功事件，加入到一个会议中，该回调函数会被触发。
     * 这个时候SDK可能还没有收到收到onUserJoin事件，但是可以获得会议所有权信息
     * @param uid 当前用户ID。
     * @param meeting_status 会议状态  见MtgMacro.h
     */
    public void onJoinMeeting(int uid, byte device_type, String device_id, String user_info, byte user_role, int meeting_status) {}

    /** 会议连接结束（用户列表准备完成）.
     * 该回调函数表示SDK已经加入到会议服务中，并且接收了大部分的会议信息
     */
    public void onMeetingReady() {}

    /** 退出会议事件.
     *
     @param reason 用户被踢出的原因 见MtgMacro.h
     <a href="./MtgMacro.html#MTG_STOP_REASON_ACTIVE">MTG_STOP_REASON_ACTIVE</a>   主动退出
     <a href="./MtgMacro.html#MTG_STOP_REASON_ERROR">MTG_STOP_REASON_ERROR</a>    错误终止
     <a href="./MtgMacro.html#MTG_STOP_REASON_KICK">MTG_STOP_REASON_KICK</a>     被踢出
     */
    public void onLeaveMeeting(int reason) {}

    /** 用户加入事件.
     *  当会议中有其他远程用户加入会议中时会触发此事件
     * @param uid 用户ID。
     */
    public void onUserJoin(int uid, byte device_type, String device_id, String user_info, byte user_role) {}

    /** 用户离开事件.
     *  当会议中有其他远程用户离开会议中时会触发此事件, 一共有以下三种原因：
     *  用户自己主动离开会议、用户掉线和用户被踢出会议。
     * @param uid 用户ID。
     * @param reason 用户被踢出的原因 见MtgMacro.h
     <a href="./MtgMacro.html#USER_OFFLINE_REASON_ACTIVE">USER_OFFLINE_REASON_ACTIVE</a>  主动退出
     <a href="./MtgMacro.html#USER_OFFLINE_REASON_DROPPED">USER_OFFLINE_REASON_DROPPED</a> 掉线退出
     <a href="./MtgMacro.html#USER_OFFLINE_REASON_KICK">USER_OFFLINE_REASON_KICK</a> 被踢出
     */
    public void onUserLeave(int uid, int reason) {}

    /**
     * Called when a user's video source name changes. Like every method in this class, it has an
     * empty default body, so a subclass overrides only the events it handles and ignored events do
     * nothing. The uid and video_id together identify the source, and both the new and the
     * previous display name are passed, so a listener needs no cached copy of the old name.
     */
    public void onModifyVideoSourceName(int uid, String video_id, String display_name, String old_display_name) {}

    /**
     * 本地语音状态
     * @param state  0:未初始化 1：未开启 2：未授权 3：开启成功 4：开启失敗  5：关闭成功
     */
    public void onLocalOpenAudioResult(int state) {}

    /**
     * 本地视频状态
     * @param video_id 视频 ID。
     * @param state  0:未初始化 1：未开启 2：未授权 3：开启成功 4：开启失敗  5：关闭成功
     */
    public void onLocalOpenVideoResult(String video_id, int state) {}

    /**
     * 远程用户语音状态
     * @param uid 用户ID。
     * @param state  0:未初始化 1：未开启 2：未授权 3：开启成功 4：开启失敗
     */
    public void onRemoteOpenAudioResult(int uid, int state) {}

    /**
     * 远程用户视频状态
     * @param uid 用户ID。
     * @param video_id 视频 ID。
     * @param state  0:未初始化 1：未开启 2：未授权 3：开启成功 4：开启失敗
     */
    public void onRemoteOpenVideoResult(int uid, String video_id, int state) {}

    /**
     * 上报进入录音设备后的每一采样packet的最大音量的采样值的大小
     * 数值范围设置为 [0，32768] 或 [0，255]
     * @param volume 时间间隔内采样值的最大值
     */
    public void onLocalAudioStatus(int volume) {}

    /**
     * 上报进入录制设备后的每一视频capture frame的渲染状态
     * 设备磁能设置为 [0]：有效 [1]：还没进入数据 [2]：被禁用或者被删除
     * @param video_id 视频 ID。
     * @param state 设备状态，设置设备状态改变代码。
     */
    public void onLocalVideoStatus(String video_id, int state) {}

    /**
     * 上报进入录制设备后的最新的视频宽和高和视频格式
     * @param video_id 视频ID
     * @param width 视频宽。
     * @param height 视频高。
     * @param video_format 视频格式
     */
    public void onVideoSizeChanged(String video_id, int width, int height, int video_format) {}

    /**
     * 上报远程语音状态改变
     * @param uid 远程用户ID。
     * @param volume 时间间隔内采样值的最大值
     */
    public void onRemoteAudioStatus(int uid, int volume) {}

    /**
     * 远程视频状态
     * @param uid  用户ID。
     * @param video_id 视频ID
     * @param state 设备状态，设置设备状态改变代码。
     */
    public void onRemoteVideoStatus(int uid, String video_id, int state) {}

    /**
     * 音频设备状态改变
     * @param device_id 音频设备GUID ID。
     * @param device_state 设备状态，设置设备状态改变代码。
     * @param device_new_rule 新设置的设备类型
     */
    public void onAudioDeviceStateChanged(String device_id, int device_state, int device_new_rule) {}

    /**
     * 视频设备状态改变
     * @param device_id 录制设备GUID ID
     * @param device_state 设备状态，设置设备状态改变代码。
     * @param device_new_rule 新设置的设备类型
     */
    public void onVideoDeviceStateChanged(String device_id, int device_state, int device_new_rule) {}

    /**
     * Captured audio volume indication.
     *
     * @param volume Reporting interval of the volume level of the sampled audio signal collected by the sound card.
     * <br> @li 0 to 255.
     */
    public void onRecordVolumeIndication(int volume) {}

    /**
     * Talk-listening audio volume indication.
     *
     * @param volume Reports the volume level of the audio stream decoded from the amplitude of the audio signal (0
     * to 100).
     */
    public void onPlaybackVolumeIndication(int volume) {}

    /**
     * First Video Receive Frame Event.
     *
     * @param uid   Remote the user ID. The uid should correspond to that found in the \ref onUserJoin() callback.
     * @param video_id 视频 ID。
     * @param width  Video width in compressed format.
     * @param height Video height in compressed format.
     * @param format Video format.
     */
    public void onUserFirstVideoFrame(int uid, String video_id, int width, int height, int format) {}

    /**
     * Video Display Resolution Change.
     *
     * @param uid    Remote the user ID. The uid should correspond to that found in the \ref onUserJoin() callback.
     * @param video_id 视频 ID。
     * @param width   Video width in compressed format.
     * @param height  Video height in compressed format.
     * @param format  Video format.
     */
    public void onUserVideoSizeChanged(int uid, String video_id, int width, int height, int format) {}

    /**
     * Reports the volume level of the user sending the audio stream (0 to 100).
     *
     * @param uid The user ID of the user sending the audio stream.
     * <br> In local statistics, the value of the `uid` parameter is the same as that given in onJoinMeeting.
     * @param volume Volume of the audio stream (0 to 100).
     */
    public void onUserAudioVolumeIndication(int uid, int volume) {}

    /** 接收消息事件.
     *
     @param peer_uid 消息发送用户 ID。
     @param msg 消息内容格式化字符串。
     @param msgSize 消息内容大小。
     */
    public void onMessage(int peer_uid, byte[] msg, int msgSize) {}

    /**
     * Disconnected event.
     *
     * @param reason DISCONNECT_TYPE_NORMAL = 0, DISCONNECT_TYPE_KEEPALIVE_TIMEOUT = 1
     *
     */
    public void onDisconnect(int reason) {}
}
