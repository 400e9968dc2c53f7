/*
 * String keys for entries in the meeting configuration. A key matches only if it is spelled
 * exactly, and several strings differ from their constant names, for example
 * kMtgConfigKeyVideoResution maps to "clarity" and kMtgConfigHasAudioModule to "mcAudio".
 */
package tb.mtgengine.mtg.macros;

public final class MtgMeetingConfigKey {
    public final static String kMtgConfigKeySyncMode        = "syncMode";
    public final static String kMtgConfigKeyHandsUp         = "handsUp"; //允许举手
    public final static String kMtgConfigKeyCdnConfig       = "cdnConfig";
    public final static String kMtgConfigKeyCountDown       = "countDown"; //启用会议开始倒计时
    public final static String kMtgConfigKeyVideoResution   = "clarity";//缺省采集分辨率
    public final static String kMtgConfigKeyRecordClarity   = "recordClarity";//缺省写入录像文件的分辨率
    /**
     * From here on the constant names omit the "Key" part but play the same role.
     */
    public final static String kMtgConfigVideoRenderMode    = "videoRenderMode";//视频渲染模式
    public final static String kMtgConfigMeetingTopic       = "meetingTopic";//主题
    public final static String kMtgConfigMeetingStartTime   = "meetingStartTime";
    public final static String kMtgConfigMeetingType        = "meetingType";

    /**
     * These seven keys act as switches that turn optional meeting features on or off.
     */
    public final static String kMtgConfigHasReqHost         = "reqHost";// 是否允许请申请成为主持人
    public final static String kMtgConfigHasServerRecord    = "serverRecord";// 是否允许服务器录像
    public final static String kMtgConfigHasMeetingInfoModule = "showMeetingInfo";// 是否允许显示会议信息
    public final static String kMtgConfigHasLiveBroadcastModule = "liveBroadcast";// 是否允许服务器直播
    public final static String kMtgConfigHasDesktopShareModule = "desktopSharing";// 是否允许桌面共享
    public final static String kMtgConfigHasAudioModule     = "mcAudio";// 音频模块
    public final static String kMtgConfigHasVideoModule     = "mcVideo";// 视频模块
}
