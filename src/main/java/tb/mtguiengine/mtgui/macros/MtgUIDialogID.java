/*
 * Integer IDs naming dialogs for permission requests, reconnection, being kicked out, leaving or
 * closing the meeting, duplicate-UID disconnects and device permissions. The values run from 1 to
 * 13 without gaps.
 */
package tb.mtguiengine.mtgui.macros;

public class MtgUIDialogID {
    public static final int DLG_ID_REQ_AUDIO_PERMISSION = 1;
    public static final int DLG_ID_REQ_VIDEO_PERMISSION = 2;
    public static final int DLG_ID_CANCEL_REQ_AUDIO = 3;
    public static final int DLG_ID_CANCEL_REQ_VIDEO = 4;

    /**
     * IDs from 5 on cover connection loss and ending or leaving the meeting.
     */
    public static final int DLG_ID_RECONNECT = 5;
    public static final int DLG_ID_RECONNECT_WAITTING = 6;
    public static final int DLG_ID_KICKOUT = 7;
    public static final int DLG_ID_KICKOUT_BYHOST = 8;
    public static final int DLG_ID_LEAVE_MEETING = 9;
    public static final int DLG_ID_CLOSE_MEETING = 10;
    public static final int DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER = 11;
    public static final int DLG_ID_DISCONNECT_DUPLICATE_UID = 12;
    public static final int DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION = 13;

}
