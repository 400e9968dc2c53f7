/*
 * Reads and writes app settings in the private "meeting_info" preferences file. Each setter opens
 * the file, writes one key and commits synchronously. Each getter returns the stored value or a
 * fixed default when the key is absent. setShowNetwork also pushes the flag into MtgUIMeetingInfo,
 * and getVerCode reads the app's version name from the package manager instead of the file.
 */
package tb.mtguiengine.mtgui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;

import tb.mtguiengine.mtgui.model.MtgUIMeetingInfo;

public class SharedPereferencesUtils {
    /**
     * File name shared by every method here, so all keys live in one preferences file.
     */
    private static final String kMeetingInfo = "meeting_info";
    private static final String keyShowNetwork = "keyShowNetwork";
    private static final String keyVideoProfile = "keyVideoProfile";
    private static final String IM_SITE_NAME = "im_site_name";

    /**
     * Stored under this key by setIsFirstLaunch and getIsFirstLaunch, despite the key's wording.
     */
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String IS_FIRST_IN_MEETING = "is_first_in_meeting";

    private static final String CANCEL_PROMPT_UPDATE_VERSION = "cancelPromptUpdateVersion";

    private static final String VIDEO_DISPLAY_MODE = "video_display_mode";

    //连接过的站点名称
    private static final String IM_SITE_NAME_SET = "im_site_name_set";

    //第一次进入会议气泡显示标志
    private static final String HELP_BUBBLE_SHOWED = "helpBubbleShowed";

    public static final void saveSiteName(Context context, String siteName) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // commit writes to disk on the calling thread and returns a success flag, which is ignored
        // here.
        settings.edit().putString(IM_SITE_NAME, siteName).commit();
    }

    public static final String getSiteName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        return settings.getString(IM_SITE_NAME, "");
    }

    public static final void saveSiteNameSet(Context context, String siteNames) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        settings.edit().putString(IM_SITE_NAME_SET, siteNames).commit();
    }

    public static final String getSiteNameSet(Context context) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        return settings.getString(IM_SITE_NAME_SET, "");
    }

    public static final void setIsFirstLaunch(Context context, boolean isFirstLogin) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        settings.edit().putBoolean(IS_FIRST_LOGIN, isFirstLogin).commit();
    }

    public static final boolean getIsFirstLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // Defaults to true, so the launch counts as a first launch until setIsFirstLaunch(false)
        // has been stored.
        return settings.getBoolean(IS_FIRST_LOGIN, true);
    }

    public static final void setIsFirstInGuideLaunch(Context context, boolean isFirstInGuide) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        settings.edit().putBoolean(IS_FIRST_IN_MEETING, isFirstInGuide).commit();
    }

    public static final boolean getIsFirstInGuideLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // Defaults to true until setIsFirstInGuideLaunch(false) has been stored.
        return settings.getBoolean(IS_FIRST_IN_MEETING, true);
    }

    public static final void setVideoProfile(Context context, int profile) {
        SharedPreferences sp = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(keyVideoProfile, profile);
        editor.commit();
    }

    public static final int getVideoProfile(Context context) {
        SharedPreferences sp = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // Returns -1 when no profile has been stored.
        return sp.getInt(keyVideoProfile, -1);
    }

    public static final void setShowNetwork(Context context, boolean bShowNetWork) {
        SharedPreferences sp = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(keyShowNetwork, bShowNetWork);
        editor.commit();
        // Runs after the commit so the in-memory flag matches the stored one; getShowNetwork reads
        // only the file.
        MtgUIMeetingInfo.setShowNetwork(bShowNetWork);
    }

    public static final boolean getShowNetwork(Context context) {
        SharedPreferences sp = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // False when the flag was never stored.
        return sp.getBoolean(keyShowNetwork, false);
    }

    public static String getVerCode(Context context) {
        String verCode = null;
        try {
            // String.valueOf turns a null versionName into the text "null" rather than returning
            // null.
            verCode = String.valueOf(context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getApplicationContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // Null only when the package lookup throws NameNotFoundException.
        return verCode;
    }

    public static void setVideoDisplayMode(Context context, int videoDisplayMode) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(VIDEO_DISPLAY_MODE, videoDisplayMode);
        editor.commit();
    }

    public static int getVideoDisplayMode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // Returns -1 when no display mode has been stored.
        return settings.getInt(VIDEO_DISPLAY_MODE, -1);
    }

    public static void setCancelPromptUpdateVersion(Context context, String iUpdateVersion) {
        // 存储信息
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);

        Editor setEditor = settings.edit();
        setEditor.putString(CANCEL_PROMPT_UPDATE_VERSION, iUpdateVersion);
        // Overwrites any version stored earlier, so only the latest one is kept.
        setEditor.commit();
    }

    public static final String getCancelPromptUpdateVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // Empty string when no version has been stored.
        return settings.getString(CANCEL_PROMPT_UPDATE_VERSION, "");
    }

    public static void setHelpBubbleShowed(Context context, boolean bShowed) {
        // 存储信息
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);

        Editor setEditor = settings.edit();
        setEditor.putBoolean(HELP_BUBBLE_SHOWED, bShowed);
        // Written synchronously, like the other setters.
        setEditor.commit();
    }

    public static final boolean getHelpBubbleShowed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(kMeetingInfo, Context.MODE_PRIVATE);
        // False until setHelpBubbleShowed(true) has been stored.
        return settings.getBoolean(HELP_BUBBLE_SHOWED, false);
    }
}
