/*
 * Exposes meeting-control operations by forwarding each call to a MtgControlBridge after two
 * gates: ThreadChecker confirms the main thread, and the mbCreateEngine flag confirms the kit is
 * active. When the kit is inactive, commands return kErrorInvalidState, while queries return a
 * neutral value instead (false, 0 or the caller's default). The app's event handler is wrapped
 * once in a MtgControlEvHandlerJNIImpl and handed to the bridge, and clearing it releases the
 * wrapper's resources. destroy must detach the handler before lowering the flag, because
 * setMtgControlHandler refuses to run once the flag is false.
 */
package tb.mtgengine.mtg;

import tb.mtgengine.mtg.bridge.MtgControlBridge;
import tb.mtgengine.mtg.core.mtgctrl.IMtgControlEvHandlerJNI;
import tb.mtgengine.mtg.core.mtgctrl.MtgControlEvHandlerJNIImpl;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtgengine.mtg.util.ThreadChecker;

/**
 * 会议控制接口实现
 */
public final class MtgControlKitImpl implements MtgControlKit {
    /**
     * Gate checked by every public method. It is set by createEngine and cleared by destroy.
     */
    boolean mbCreateEngine = false;

    /**
     * Created in the constructor, so the bridge exists before the kit is activated and is kept
     * across destroy.
     */
    private MtgControlBridge            bridge;
    /**
     * JNI wrapper around the app handler. It stays null until a non-null handler is set.
     */
    private IMtgControlEvHandlerJNI     controlEvHandler;

    public MtgControlKitImpl(){
        bridge = new MtgControlBridge();
    }

    /**
     * Marks the kit active. A repeat call returns kErrorAlreadyInitialized and changes nothing; no
     * handler is created here.
     */
    private int createEngine(){
        if(mbCreateEngine){
            return MtgErrorType.kErrorAlreadyInitialized;
        }

        mbCreateEngine = true;

        return 0;
    }

    /**
     * 销毁引擎
     */
    public final synchronized int destroy(){
        // destroy on an inactive kit returns kErrorInvalidState and leaves everything as it is.
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // Releases the wrapper while the flag is still set, so a later create takes a new handler.
        setMtgControlHandler(null);
        mbCreateEngine = false;
        return 0;
    }

    /**
     * 设置会控回调事件处理器
     */
    @Override
    public final int setMtgControlHandler(IMtgControlEvHandler pEventHandler) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // Null means detach: the wrapper's native resources are released and null is then passed
        // to the bridge.
        if(pEventHandler == null){
            if(controlEvHandler != null){
                ((MtgControlEvHandlerJNIImpl)controlEvHandler).destroyRes();
            }
            controlEvHandler = null;
        }else{
            // An existing wrapper is kept. Setting handler A and then handler B leaves the wrapper
            // around A, so switching handlers needs a call with null in between.
            if(controlEvHandler == null){
                controlEvHandler = new MtgControlEvHandlerJNIImpl(pEventHandler);
            }
        }
        // Reached in both branches, so the bridge always holds either the current wrapper or null.
        bridge.setMtgControlHandler(controlEvHandler);
        return 0;
    }

    /**
     * 修改会议状态
     */
    @Override
    public final int modifyMeetingStatus(int status) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        // Status, profile and control values are passed through unchanged; the return code comes
        // from the bridge.
        return bridge.modifyMeetingStatus(status);
    }

    /**
     * 设置会议配置
     */
    @Override
    public final int setMeetingProfile(int prof) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return bridge.setMeetingProfile(prof);
    }

    /**
     * 修改会议控制
     */
    @Override
    public final int modifyMeetingControl(int ctrl, int value) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return bridge.modifyMeetingControl(ctrl,value);
    }

    /**
     * 设置会议同步模式
     */
    @Override
    public final int setMeetingSynchr(boolean sync) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return bridge.setMeetingSynchr(sync);
    }

    /**
     * 获取当前会议同步状态
     */
    @Override
    public final boolean getMeetingSynchr() {
        // An inactive kit answers false, which callers cannot tell apart from a real false from
        // the bridge.
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return false;
        }
        // Only reached when active; the sync state itself is kept by the bridge, not by this
        // class.
        return bridge.getMeetingSynchr();
    }

    /**
     * 设置是否跟随主持人进行布局
     */
    @Override
    public final int setFollowPresenter(boolean follow) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return bridge.setFollowPresenter(follow);
    }

    /**
     * 获取是否跟随主持人方式进行布局
     */
    @Override
    public final boolean getFollowPresenter() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return false;
        }

        // Same gate as the other queries: an inactive kit reports false without consulting the
        // bridge.
        return bridge.getFollowPresenter();
    }

    /**
     * 设置会议同步信息
     */
    @Override
    public final int setMeetingSyncInfo(MtgSyncLayout syncInfo){
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        // The layout object goes to the bridge as given; nothing about it is checked here.
        return bridge.setMeetingSyncInfo(syncInfo);
    }

    /**
     * 将uid的成员踢出会议
     */
    @Override
    public final int kickOut(int uid) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // The uid is forwarded unchecked; whether it names a current member is left to the bridge.
        return bridge.kickOut(uid);
    }

    @Override
    public final int handsUp() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // Raising and lowering a hand take no arguments and follow the same gate as every other
        // command.
        return bridge.handsUp();
    }

    @Override
    public final int handsDown() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.handsDown();
    }

    @Override
    public final int reqPermission(int perm) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // Permission request, withdrawal and refusal all share the numeric perm code. Only the
        // refuse variant also carries a uid.
        return bridge.reqPermission(perm);
    }

    @Override
    public final int giveupReqPermission(int perm) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.giveupReqPermission(perm);
    }

    @Override
    public final int refuseReqPermission(int uid,int perm) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.refuseReqPermission(uid,perm);
    }

    @Override
    public final int reqVideoPermission(String devicePath) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // The video permission calls name the device by its path string instead of a numeric perm.
        return bridge.reqVideoPermission(devicePath);
    }

    @Override
    public final int giveupReqVideoPermission(String devicePath) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.giveupReqVideoPermission(devicePath);
    }

    @Override
    public final int refuseReqVideoPermission(int uid,String devicePath) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.refuseReqVideoPermission(uid,devicePath);
    }

    @Override
    public final int addGlobalPermission(int perm, boolean bSync) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // bSync is passed to the bridge unchanged, for both adding and removing global
        // permissions.
        return bridge.addGlobalPermission(perm,bSync);
    }

    @Override
    public final int removeGlobalPermission(int perm, boolean bSync) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.removeGlobalPermission(perm,bSync);
    }

    @Override
    public final int addGlobalPresenterPermission(int perm) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.addGlobalPresenterPermission(perm);
    }

    @Override
    public final int removeGlobalPresenterPermission(int perm) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.removeGlobalPresenterPermission(perm);
    }

    @Override
    public final int addVideoPermission(int uid,String devicePath) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // Per-member permission changes pair a uid with either a device path (video) or a perm
        // code.
        return bridge.addVideoPermission(uid,devicePath);
    }

    @Override
    public final int removeVideoPermission(int uid,String devicePath) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.removeVideoPermission(uid,devicePath);
    }

    @Override
    public final int addPermission(int uid,int perm) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.addPermission(uid,perm);
    }

    @Override
    public final int removePermission(int uid,int perm) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        return bridge.removePermission(uid,perm);
    }

    @Override
    public final int modifyDisplayName(int uid , String displayName) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        // The display name string is forwarded as is, with no length or null check here.
        return bridge.modifyDisplayName(uid, displayName);
    }

    @Override
    public final boolean isHost(int uid) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return false;
        }
        // Role queries return false for any uid while the kit is inactive.
        return bridge.isHost(uid);
    }

    @Override
    public final boolean isPresenter(int uid) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return false;
        }

        return bridge.isPresenter(uid);
    }

    @Override
    public final int hostUid() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return 0;
        }

        // Uid queries return 0 while inactive, so 0 doubles as "no answer".
        return bridge.hostUid();
    }

    @Override
    public final int presenterUid() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return 0;
        }

        return bridge.presenterUid();
    }

    @Override
    public final boolean isSelfHost() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return false;
        }

        return bridge.isSelfHost();
    }

    @Override
    public final boolean isSelfPresenter() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return false;
        }

        return bridge.isSelfPresenter();
    }

    @Override
    public final int setHost(int uid) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return bridge.setHost(uid);
    }

    @Override
    public final int setPresenter(int uid) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        return bridge.setPresenter(uid);
    }

    @Override
    public final int checkHostPwd(String pwd) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }

        // The password is forwarded unchanged; the bridge's code is returned as the result of the
        // check.
        return bridge.checkHostPwd(pwd);
    }

    @Override
    public final long curServerTimestamp() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return 0;
        }

        // Time values and the countdown read 0 while inactive rather than an error code.
        return bridge.curServerTimestamp();
    }

    @Override
    public final int countDown() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return 0;
        }

        return bridge.countDown();
    }

    @Override
    public final long mtgOpenTimestamp() {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return 0;
        }

        return bridge.mtgOpenTimestamp();
    }

    @Override
    public final boolean findParamBool(String key, boolean defVal) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return defVal;
        }

        // Parameter lookups return the caller's default while inactive, so that default also
        // covers the case where the kit is not running.
        return bridge.findParamBool(key,defVal);
    }

    @Override
    public final int findParamInt(String key, int defVal) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return defVal;
        }

        return bridge.findParamInt(key,defVal);
    }

    @Override
    public final String findParamString(String key, String defVal) {
        ThreadChecker.checkIsMainThread();
        if(!mbCreateEngine){
            return defVal;
        }

        return bridge.findParamString(key,defVal);
    }
}
