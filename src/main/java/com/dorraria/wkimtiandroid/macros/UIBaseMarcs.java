package com.dorraria.wkimtiandroid.macros;

/**
 * APP宏设置
 */

public class UIBaseMarcs {
    // 站点地址
    public static final String TB_SITE_NAME = "site_name";
    // 是否再次加入会议
    public static final String TB_IS_JOIN_AGAIN = "is_join_again";
    // 是否加入其他会议
    public static final String TB_IS_JOIN_OTHER_MEETING = "is_join_other_meeting";
    // 会议类型
    public static final String TB_MEETING_TYPE = "meeting_type";
    // 会议ID
    public static final String TB_MEETING_ID = "meeting_id";
    // 会议密码
    public static final String TB_MEETING_PWD = "meeting_pwd";
    // 完整的LinkJoin
    public static final String TB_JOIN_LINK = "join_link";
    // 更新地址
    public static final String TB_UPDATE_URL = "update_url";
    // 分享——会议TOKEN
    public static final String TB_SHARE_MEETING_TOKEN = "meetingToken";
    // 分享——会议开始时间
    public static final String TB_SHARE_STARTTIME = "startTime";
    // 分享——会议主题
    public static final String TB_SHARE_MEETING_TOPIC = "meetingTopic";
    // 分享——会议Creator的名称
    public static final String TB_SHARE_MEETING_HOST_DISPLAY_NAME = "hostDisplayName";
    // 分享——会议持续时间
    public static final String TB_SHARE_MEETING_DURATION = "duration";
    // 分享——会议ID
    public static final String TB_SHARE_MEETING_ID = "meetingId";
    // 分享——会议Join Url
    public static final String TB_SHARE_MEETING_URL = "joinMeetingUrl";
    // 分享——会议时间
    public static final String TB_SHARE_MEETING_STARTTIME = "meetingStartTime";

    // 打开站点设置页面的原因
    public static final String TB_SET_SITE_ACTIVITY_OPEN_REASON = "setSiteActivityOpenReason";
    // 打开原因：为空
    public static final int TB_SET_SITE_ACTIVITY_OPEN_REASON_EMPTY = 1;
}
