/*
 * Declares the Java side of the meeting-control interface. Every method here is native, so each
 * call passes straight into native code, and the class holds no Java state of its own. The class
 * loads no library itself, so its methods link only after a library with matching symbols has been
 * loaded, such as by the static initializer of MtgEngineBridge. Control events come back through
 * the handler given to setMtgControlHandler.
 */
package tb.mtgengine.mtg.bridge;

import tb.mtgengine.mtg.core.mtgctrl.IMtgControlEvHandlerJNI;
import tb.mtgengine.mtg.sync.MtgSyncLayout;

/**
 * MTG控制模块jni接口
 */
public class MtgControlBridge {
    /**
     * The handler object is passed to native code, which later calls it with control events; the
     * int returned is produced entirely by native code.
     */
    public native int setMtgControlHandler(IMtgControlEvHandlerJNI handler);

    /*library*/
    public native boolean findParamBool(final String key, boolean defValue);

    public native int findParamInt(final String key, int defValue);

    public native String findParamString(final String key, final String defValue);



    /*会议功能*/
    public native int setMeetingSyncInfo(final MtgSyncLayout layout);

    /*会议状态*/
    public native int modifyMeetingStatus(int status);
    /*会议属性*/
    public native int setMeetingProfile(int profile);
    /*会议控制*/
    public native int modifyMeetingControl(int control, int on_off);
    /*开启倒计时*/
    public native int countDown();
    /*修改用户显示名字*/
    public native int modifyDisplayName(int uid, final String val);
    /*设置主持人*/
    public native int setHost(int uid);
    /*设置演示者*/
    public native int setPresenter(int uid);
    /*主持人密码鉴权*/
    public native int checkHostPwd(final String pwd);
    /*踢用户*/
    public native int kickOut(int uid);
    /*主持人UID*/
    public native int hostUid();
    /*演示者UID*/
    public native int presenterUid();
    /*IS主持人*/
    public native boolean isHost(int uid);
    /*IS演示者*/
    public native boolean isPresenter(int uid);
    /*我是主持人*/
    public native boolean isSelfHost();
    /*我是演示者*/
    public native boolean isSelfPresenter();
    /*会议开启时间戳*/
    public native long mtgOpenTimestamp();
    /*当前的服务器时间戳*/
    public native long curServerTimestamp();
    /*同步会议*/
    public native int setMeetingSynchr(boolean on_off);
    /*GET同步会议*/
    public native boolean getMeetingSynchr();
    /*设置跟随*/
    public native int setFollowPresenter(boolean on_off);
    /*GET跟随*/
    public native boolean getFollowPresenter();
    /*会议权限*/
    public native int addGlobalPermission(int per_id, boolean notify);
    public native int removeGlobalPermission(int per_id, boolean notify);
    /**
     * Unlike addGlobalPermission and removeGlobalPermission, the presenter variants take no notify
     * flag.
     */
    public native int addGlobalPresenterPermission(int per_id);
    public native int removeGlobalPresenterPermission(int per_id);
    /*权限管理*/
    public native int addPermission(int uid, int per_id);
    public native int removePermission(int uid, int per_id);
    /*申请|撤销权限*/
    public native int reqPermission(int per_id);
    public native int giveupReqPermission(int per_id);
    /*拒绝视频源权限*/
    public native int refuseReqVideoPermission(int uid, final String v_id);
    /*申请|撤销视频源权限*/
    public native int reqVideoPermission(final String v_id);
    public native int giveupReqVideoPermission(final String v_id);
    /*拒绝权限*/
    public native int refuseReqPermission(int uid, int per_id);
    /*视频源权限管理*/
    public native int addVideoPermission(int uid, final String v_id);
    /**
     * Video-source permissions are keyed by a String stream id v_id together with a uid, rather
     * than the int per_id used by the general permission methods above.
     */
    public native int removeVideoPermission(int uid, final String v_id);

    /**
     * handsUp and handsDown take no uid, so the user they apply to is decided on the native side.
     */
    public native int handsUp();

    public native int handsDown();
}
