package tb.mtguiengine.mtgui;

import tb.mtguiengine.mtgui.model.MtgUser;

/**
 * The join, leave, close and disconnect events carry a result or reason code; user events carry
 * only the user.
 */
public interface IMtgUIMeetingListener {
    void onMeetingCreated(long meetingID, String meetingTopic);
    void onMeetingClose(long result);
    void onMeetingJoined(long result, MtgUser user);
    void onMeetingDisconnect(long result);
    void onMeetingLeft(long result);
    void onUserJoined(MtgUser user);
    void onUserLeft(MtgUser user);
    void onUserUpdate(MtgUser user);
    Object onNotification(int eType, Object Param);
}
