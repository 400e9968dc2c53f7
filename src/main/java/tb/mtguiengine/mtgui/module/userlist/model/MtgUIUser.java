/*
 * Wraps a meeting user so that every change made through its setters reaches the registered
 * IMtgUIUserInfoListener objects. Video sources are held as MtgUIUserVideo entries that report
 * their own setter changes back to this user, which forwards them to the same listeners. Removals
 * and video permission changes also recount hasPermissionVideoNum. userLeave clears the user
 * before telling the listeners that it has gone.
 */
package tb.mtguiengine.mtgui.module.userlist.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import tb.mtguiengine.mtgui.listener.IMtgUIUserInfoListener;
import tb.mtguiengine.mtgui.listener.IMtgUIUserVideoInfoListener;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.model.MtgUserVideo;

public class MtgUIUser extends MtgUser implements IMtgUIUserVideoInfoListener {
    /**
     * Display name encoded as GBK bytes; refreshed by setDisplayName and set to null by clear.
     */
    public byte[] gbkName;
    /**
     * Recounted from scratch by removeVideoInfo and onUserVideoPermissionChange; addVideoInfo
     * leaves it as it is.
     */
    public int hasPermissionVideoNum = 0; /**有视频权限的视频源数量*/
    public boolean isParticipantToolbar = false;
    /**
     * Field initializers run before any constructor body, so this list already exists, empty, when
     * copy runs from the constructor below.
     */
    private List<IMtgUIUserInfoListener> mUserInfoListeners = new ArrayList<>();

    public MtgUIUser(){
        super();
    }

    public MtgUIUser(int uid) {
        this();
        setUid(uid);
    }

    /**
     * copy notifies nobody here, because no listener can have been registered yet.
     */
    public MtgUIUser(MtgUser mtgUser) {
        copy(mtgUser);
    }

    public void addUserInfoListener(IMtgUIUserInfoListener listener){
        mUserInfoListeners.add(listener);
    }

    public void removeUserInfoListener(IMtgUIUserInfoListener listener){
        mUserInfoListeners.remove(listener);
    }

    /**
     * Each setter called here is overridden, so on a live user with listeners every copied field
     * fires its change callback.
     */
    public void copy(MtgUser mtgUser) {
        setUid(mtgUser.getUid());
        setDisplayName(mtgUser.getDisplayName());
        setUserName(mtgUser.getUserName());
        setWeight(mtgUser.getWeight());
        setStatus(mtgUser.getStatus());
        setReqPermission(mtgUser.getReqPermission());
        setPermission(mtgUser.getPermission());
        setClientType(mtgUser.getClientType());
        setOperated(mtgUser.getOperated());

        // Videos are appended to whatever list is already held; copy does not empty it first, so
        // copying the same user twice lists each source twice.
        for (MtgUserVideo userVideo : mtgUser.getVctVideoInfo()) {
            addVideoInfo(userVideo);
        }
    }

    /**
     * A plain MtgUserVideo is wrapped in a new MtgUIUserVideo. The stored MtgUIUserVideo is
     * hooked to this user so its setter changes come back through the onUserVideo* callbacks.
     * Listeners receive the stored object, which may be the wrapper rather than the argument.
     */
    public void addVideoInfo(MtgUserVideo userVideo) {
        if (userVideo instanceof MtgUIUserVideo) {
            ((MtgUIUserVideo) userVideo).setUserVideoStatusChangeListener(this);
        } else {
            userVideo = new MtgUIUserVideo(userVideo);
            ((MtgUIUserVideo) userVideo).setUserVideoStatusChangeListener(this);
        }

        getVctVideoInfo().add(userVideo);

        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserVideoDeivceAdd(userVideo);
        }
    }

    public void removeVideoInfo(MtgUserVideo userVideo) {
        // The listener is detached first, so later setter calls on the removed video no longer
        // reach this user.
        if (userVideo instanceof MtgUIUserVideo) {
            ((MtgUIUserVideo) userVideo).setUserVideoStatusChangeListener(null);
        }

        getVctVideoInfo().remove(userVideo);
        /****** 重新统计有视频权限的数量 ******/
        hasPermissionVideoNum = 0;
        for (MtgUserVideo videoInfo : getVctVideoInfo()) {
            if (videoInfo.hasPermissionVideo()) {
                hasPermissionVideoNum++;
            }
        }

        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserVideoDeviceRemove(userVideo);
        }
    }

    @Override
    public void setDisplayName(String displayName) {
        super.setDisplayName(displayName);
        // On null the name is still passed to super and to the listeners, but the previous GBK
        // bytes stay.
        if (displayName != null) {
            try {
                gbkName = displayName.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserDisplayNameChange(displayName);
        }
    }

    @Override
    public void setStatus(int status) {
        // The field is stored before listeners run, so a listener that reads back from this user
        // sees the new value.
        super.setStatus(status);

        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserStatusChange(status);
        }
    }

    @Override
    public void setReqPermission(int reqPermission) {
        super.setReqPermission(reqPermission);

        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserReqPermissionChange(reqPermission);
        }
    }

    @Override
    public void setPermission(int permission) {
        super.setPermission(permission);

        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserPermissionChange(permission);
        }
    }

    /**
     * Returns true for a user with no video sources, since the loop then never runs.
     */
    public boolean hasPermissionVideoAll() {
        for (int i = 0; i < getVctVideoInfo().size(); i++) {
            MtgUserVideo videoInfo = getVctVideoInfo().get(i);
            if (!videoInfo.hasPermissionVideo()) {
                return false;
            }
        }

        return true;
    }

    public void clear() {
        // Listeners and hasPermissionVideoNum are kept; only the state cleared by super and these
        // two fields are reset.
        super.clear();
        isParticipantToolbar = false;
        gbkName = null;
    }

    public void userLeave(){
        // Cleared before onUserLeave fires, so listeners see the cleared state. A copy is walked:
        // a listener that closes its popup removes itself from the list.
        clear();
        for (IMtgUIUserInfoListener userInfoListener : new ArrayList<>(mUserInfoListeners)) {
            userInfoListener.onUserLeave();
        }
    }

    /**
     * The onUserVideo* callbacks are fired by MtgUIUserVideo setters and passed on unchanged to
     * every user listener.
     */
    @Override
    public void onUserVideoSourceNameChange(String sourceID, String newName) {
        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserVideoSourceNameChange(sourceID, newName);
        }
    }

    @Override
    public void onUserVideoStatusChange(String sourceID, int newStatus) {
        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserVideoStatusChange(sourceID, newStatus);
        }
    }

    @Override
    public void onUserVideoPermissionChange(String sourceID, int permission) {
        /**重新统计有Permission属性的数量 hasPermissionVideoNum*/
        hasPermissionVideoNum = 0;
        for (MtgUserVideo videoInfo : getVctVideoInfo()) {
            if (videoInfo.hasPermissionVideo()) {
                hasPermissionVideoNum++;
            }
        }

        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserVideoPermissionChange(sourceID, permission);
        }
    }

    @Override
    public void onUserVideoReqPermissionChange(String sourceID, int newReqPermission) {
        for (IMtgUIUserInfoListener userInfoListener : mUserInfoListeners) {
            userInfoListener.onUserVideoReqPermissionChange(sourceID, newReqPermission);
        }
    }
}
