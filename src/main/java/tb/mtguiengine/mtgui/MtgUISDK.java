/*
 * Public facade for the UI SDK. A single instance is created eagerly, and getInstance returns it.
 */
package tb.mtguiengine.mtgui;

import android.content.Context;

public abstract class MtgUISDK {
    /**
     * The instance is built when the class initialises and is never reassigned, so every caller
     * shares one object and no locking is needed.
     */
    private static MtgUISDK mInstance = new MtgUISDKImpl();
    public static MtgUISDK getInstance() {
        return mInstance;
    }

    public  abstract String version(Context context);
    public  abstract int initUISDK(Context context, String strAppKey);
    public  abstract int unInitUISDK();
    /**
     * Returns no status; the implementation only launches the meeting screen, and only when not
     * already in a meeting.
     */
    public  abstract void joinMeeting(String meetingConfig, String userName, String displayName, long meetingID, String meetingPwd,
                                      String option);
    public  abstract int leaveMeeting();
    public  abstract int closeMeeting();
    public  abstract int setOption(int eOptionType, Object OptionData);
    public  abstract String getErrorMsg(long eErrorCode);
    public  abstract void setMeetingListener(IMtgUIMeetingListener listener);
}
