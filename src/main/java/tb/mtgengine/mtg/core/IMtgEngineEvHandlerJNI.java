package tb.mtgengine.mtg.core;

/**
 * 引擎事件回调接口
 */
public interface IMtgEngineEvHandlerJNI {
    /**
     * @param result ENGINE_SUCCEED 成功
     */
    void onCreateMeeting(long numericalMeetId, int result);

    /**
     * @param result ENGINE_SUCCEED 成功
     */
    void onJoinMeeting(int selfUid, byte role, String userName, String userId, byte supportScreenShare, int result);

    /**
     * @param reason ENGINE_MTG_CLOSE_REASON
     */
    void onDisconnect(int reason);

    /**
     * @param reason ENGINE_LEAVE_REASON
     */
    void onLeaveMeeting(int reason);

    /**
     * @param reason ENGINE_MTG_CLOSE_REASON
     */
    void onCloseMeeting(int reason);

    /**
     * 用户加入
     *
     * @param role        ENGINE_USER_ROLE
     * @param supportScreenShare 0:不支持屏幕共享 1:支持屏幕共享
     */
    void onUserJoin(int userId, byte role, String userName, String userId2, byte supportScreenShare);

    /**
     * 用户离开
     *
     * @param reason ENGINE_USER_REASON
     */
    void onUserLeave(int userId, int reason);

    /*local*/

    /**
     * @param status ENGINE_LOCAL_VIDEO_STATUS
     */
    void onLocalVideoStatus(String streamId, int status);

    /**
     * @param result ENGINE_SUCCEED 成功
     */
    void onLocalOpenVideoResult(String streamId, int result);

    /**
     * @param status ENGINE_LOCAL_AUDIO_STATUS
     */
    void onLocalAudioStatus(int status);

    /**
     * @param result ENGINE_SUCCEED 成功
     */
    void onLocalOpenAudioResult(int result);

    /*remote*/
    void onVideoSizeChanged(String streamId, int width, int height, int rotation);

    /**
     * 远端视频源
     *
     * @param status ENGINE_REMOTE_VIDEO_STATUS
     */
    void onRemoteVideoStatus(int userId, String streamId, int status);

    /**
     * 接收到远端视频流的第一帧数据
     */
    void onUserFirstVideoFrame(int userId, String streamId, int width, int height, int elapsed);

    /**
     * 远端视频源大小变化
     */
    void onUserVideoSizeChanged(int userId, String streamId, int width, int height, int rotation);

    /**
     * 远端视频源名字修改
     */
    void onModifyVideoSourceName(int userId, String streamId, String srcName, String description);

    /**
     * 订阅远端视频的结果
     *
     * @param result ENGINE_SUCCEED 成功
     */
    void onRemoteOpenVideoResult(int userId, String streamId, int result);

    /**
     * 远端音频源
     *
     * @param status ENGINE_REMOTE_AUDIO_STATUS
     */
    void onRemoteAudioStatus(int userId, int status);

    /**
     * 订阅远端音频的结果
     *
     * @param result ENGINE_SUCCEED 成功
     */
    void onRemoteOpenAudioResult(int userId, int result);

    /**
     * 录音音量
     */
    void onRecordVolumeIndication(int volume);

    /**
     * 播放音量
     */
    void onPlaybackVolumeIndication(int volume);

    /**
     * 远端某个人说话音量
     */
    void onUserAudioVolumeIndication(int userId, int volume);

    /**
     * 接收到远端用户发来的消息
     */
    void onMessage(int userId, byte[] buf, int size);

    /*设备状态*/
    void onAudioDeviceStateChanged(String deviceId, int audiodevicetype, int state);

    /**
     * Same parameter shape as onAudioDeviceStateChanged: device id string, device type, then
     * state. Native code calls these methods by name and JNI signature. Renaming one, or changing
     * a parameter type such as byte to int, breaks the callback at run time, not at compile time.
     */
    void onVideoDeviceStateChanged(String deviceId, int videodevicetype, int state);

    /*音视频线路已准备就绪,可以通话*/
    void onMeetingReady();
}
