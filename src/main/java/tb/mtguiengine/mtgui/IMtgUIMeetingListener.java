package tb.mtguiengine.mtgui;

import tb.mtguiengine.mtgui.model.MtgUser;

/**
 * Meeting events carry the meeting ID; user events carry only the user.
 */
public interface IMtgUIMeetingListener {
    void onMeetingCreated(long meetingID, String meetingTopic);
    void onMeetingClose(long meetingID);
    void onMeetingJoined(long meetingID, MtgUser user);
    void onMeetingDisconnect(long meetingID);
    void onMeetingLeft(long meetingID);
    void onUserJoined(MtgUser user);
    void onUserLeft(MtgUser user);
    void onUserUpdate(MtgUser user);
    Object onNotification(int eType, Object Param);
}
