/*
 * Maps a user's device, permission and enabled flags to a display code for video or audio: 0 for
 * no device (not shown), 3 for no permission, 2 for disabled and 1 for enabled. The checks run in
 * that order, so the first failing one decides the result.
 */
package tb.mtguiengine.mtgui.utils;

import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

public class MtgUIUserStatusModule {
    public int videoStatus(MtgUIUser userInfo) {
        if (!userInfo.hasVideoDevice()) {
            // 不显示
            return 0;
        }
        if (!userInfo.hasPermissionVideo()) {
            return 3;
        }
        if (!userInfo.hasVideoEnable()) {
            return 2;
        }

        return 1;
    }

    public int audioStatus(MtgUIUser userInfo) {
        if (!userInfo.hasAudioDevice()) {
            // 不显示
            return 0;
        }
        if (!userInfo.hasPermissionAudio()) {
            return 3;
        }

        if (!userInfo.isAudioEnabled()) {
            return 2;
        }

        return 1;
    }
}
