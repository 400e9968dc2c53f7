/*
 * Bit flags for a user's status word. Each constant is a single bit from 0x01 up to 0x80, so
 * several states combine with | and are tested with &; for example, host plus hands-up gives 0x81.
 */
package tb.mtguiengine.mtgui.module.userlist.macros;

public class MtgUserStatus {
    /**主持人*/
    public static final int kMeetingUserStatusHost = 0x01;
    /**演讲人*/
    public static final int kMeetingUserStatusPresenter = 0x01<<1;
    /**麦克风*/
    public static final int kMeetingUserStatusHasAudioDevice = 0x01<<2;
    /**相机*/
    public static final int kMeetingUserStatusHasVideoDevice = 0x01<<3;
    /**音频状态*/
    public static final int kMeetingUserStatusAudioEnable = 0x01<<4;
    /**视频状态*/
    public static final int kMeetingUserStatusVideoEnable = 0x01<<5;
    /**是否有扬声器*/
    public static final int kMeetingUserStatusHasSpeader = 0x01<<6;
    /**是否举手*/
    public static final int kMeetingUserStatusHandsUp = 0x01<<7;
}
