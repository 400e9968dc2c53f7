package tb.mtgengine.mtg.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tb.mtgengine.mtg.bridge.MtgControlBridge;
import tb.mtgengine.mtg.core.mtgctrl.IMtgControlEvHandlerJNI;
import tb.mtgengine.mtg.sync.MtgSyncLayout;

import static tb.mtgengine.mtg.shadows.StandInMeeting.*;

/**
 * Stand-in for the native side of MtgControlBridge (Robolectric shadow): meeting control on
 * {@link StandInMeeting}, acting as the local participant.
 */
@Implements(value = MtgControlBridge.class, isInAndroidSdk = false)
public class ShadowMtgControlBridge {
    @Implementation
    protected int setMtgControlHandler(IMtgControlEvHandlerJNI handler) {
        sControl = handler;
        return 0;
    }

    @Implementation
    protected boolean findParamBool(String key, boolean defValue) {
        return (Boolean) param(key, defValue);
    }

    @Implementation
    protected int findParamInt(String key, int defValue) {
        return (Integer) param(key, defValue);
    }

    @Implementation
    protected String findParamString(String key, String defValue) {
        return (String) param(key, defValue);
    }

    @Implementation
    protected int setMeetingSyncInfo(MtgSyncLayout layout) {
        return setSyncLayout(layout);
    }

    @Implementation
    protected int modifyMeetingStatus(int status) {
        return meetingStatus(status);
    }

    @Implementation
    protected int setMeetingProfile(int profile) {
        return 0;
    }

    @Implementation
    protected int modifyMeetingControl(int control, int onOff) {
        return meetingControl(control, onOff);
    }

    @Implementation
    protected int countDown() {
        return countDown;
    }

    @Implementation
    protected int modifyDisplayName(int uid, String val) {
        return displayName(uid, val);
    }

    @Implementation
    protected int setHost(int uid) {
        return StandInMeeting.setHost(uid);
    }

    @Implementation
    protected int setPresenter(int uid) {
        return StandInMeeting.setPresenter(uid);
    }

    @Implementation
    protected int checkHostPwd(String pwd) {
        return StandInMeeting.checkHostPwd(pwd);
    }

    @Implementation
    protected int kickOut(int uid) {
        return StandInMeeting.kickOut(uid);
    }

    @Implementation
    protected int hostUid() {
        return sHost;
    }

    @Implementation
    protected int presenterUid() {
        return sPresenter;
    }

    @Implementation
    protected boolean isHost(int uid) {
        return StandInMeeting.isHost(uid);
    }

    @Implementation
    protected boolean isPresenter(int uid) {
        return StandInMeeting.isPresenter(uid);
    }

    @Implementation
    protected boolean isSelfHost() {
        return sJoined && StandInMeeting.isHost(selfUid);
    }

    @Implementation
    protected boolean isSelfPresenter() {
        return sJoined && StandInMeeting.isPresenter(selfUid);
    }

    @Implementation
    protected long mtgOpenTimestamp() {
        return sOpenTs;
    }

    @Implementation
    protected long curServerTimestamp() {
        return nowSec();
    }

    @Implementation
    protected int setMeetingSynchr(boolean onOff) {
        return synchr(onOff);
    }

    @Implementation
    protected boolean getMeetingSynchr() {
        return sSynchr;
    }

    @Implementation
    protected int setFollowPresenter(boolean onOff) {
        return follow(onOff);
    }

    @Implementation
    protected boolean getFollowPresenter() {
        return sFollow;
    }

    @Implementation
    protected int addGlobalPermission(int perId, boolean notify) {
        return globalPermission(perId, true);
    }

    @Implementation
    protected int removeGlobalPermission(int perId, boolean notify) {
        return globalPermission(perId, false);
    }

    @Implementation
    protected int addGlobalPresenterPermission(int perId) {
        return globalPresenterPermission(perId, true);
    }

    @Implementation
    protected int removeGlobalPresenterPermission(int perId) {
        return globalPresenterPermission(perId, false);
    }

    @Implementation
    protected int addPermission(int uid, int perId) {
        return permission(uid, perId, true);
    }

    @Implementation
    protected int removePermission(int uid, int perId) {
        return permission(uid, perId, false);
    }

    @Implementation
    protected int reqPermission(int perId) {
        return request(selfUid, perId, true);
    }

    @Implementation
    protected int giveupReqPermission(int perId) {
        return request(selfUid, perId, false);
    }

    @Implementation
    protected int refuseReqVideoPermission(int uid, String vId) {
        return videoRequest(uid, vId, false);
    }

    @Implementation
    protected int reqVideoPermission(String vId) {
        return videoRequest(selfUid, vId, true);
    }

    @Implementation
    protected int giveupReqVideoPermission(String vId) {
        return videoRequest(selfUid, vId, false);
    }

    @Implementation
    protected int refuseReqPermission(int uid, int perId) {
        return request(uid, perId, false);
    }

    @Implementation
    protected int addVideoPermission(int uid, String vId) {
        return videoPermission(uid, vId, true);
    }

    @Implementation
    protected int removeVideoPermission(int uid, String vId) {
        return videoPermission(uid, vId, false);
    }

    @Implementation
    protected int handsUp() {
        return StandInMeeting.handsUp(selfUid, true);
    }

    @Implementation
    protected int handsDown() {
        return StandInMeeting.handsUp(selfUid, false);
    }
}
