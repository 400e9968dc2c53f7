/*
 * Holds the state of one participant's video source as a mutable bean. It stores the owner uid,
 * the source id and name, and integer bit sets for status, granted permission, pending permission
 * requests, capture profile level and available operations. The constructor and clear() reset
 * every field to zero or null, so a new or reused instance carries no source. The has/is queries
 * each test one bit of status, permission or reqPermission against a constant from MtgUserStatus
 * or MtgPermission. equals, hashCode and toString all cover the same eight fields.
 */
package tb.mtguiengine.mtgui.model;

import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtguiengine.mtgui.module.userlist.macros.MtgUserStatus;

/**
 * 参会人视频模型
 */
public class MtgUserVideo {

    // 与会者uid
    private int uid;

    // 视频的标识ID
    private String sourceID;

    // 视频数据源名称
    private String sourceName;

    // 视频数据状态
    private int status;

    // 视频数据所具有的权限
    private int permission;

    // 视频数据已有的权限申请
    private int reqPermission;

    // 视频采集参数质量等级
    private int videoProfile;

    // 可以操作的操作集合
    private int operated;

    public int getUid() {
        return uid;
    }

    public String getSourceID() {
        return sourceID;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getStatus() {
        return status;
    }

    public int getPermission() {
        return permission;
    }

    public int getReqPermission() {
        return reqPermission;
    }

    public int getVideoProfile() {
        return videoProfile;
    }

    public int getOperated() {
        return operated;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setReqPermission(int reqPermission) {
        this.reqPermission = reqPermission;
    }

    public void setVideoProfile(int videoProfile) {
        this.videoProfile = videoProfile;
    }

    public void setOperated(int operated) {
        this.operated = operated;
    }

    public MtgUserVideo() {
        // The defaults come only from clear(), so a new instance and a cleared one start from the
        // same state.
        clear();
    }

    /**
     * Resets all eight fields, so one instance can be reused for another source without keeping
     * bits from the last one. Afterwards both strings are null, so equals and hashCode take their
     * null branches.
     */
    public void clear() {
        uid = 0;
        sourceID = null;
        sourceName = null;
        status = 0;
        permission = 0;
        reqPermission = 0;
        videoProfile = 0;
        operated = 0;
    }

    /**
     * 是否有视频
     */
    public boolean hasVideo() {
        // A nonzero AND means only that this bit is set, whatever the other status bits hold. A
        // source can therefore report a device while isVideoEnabled is still false.
        return (status & MtgUserStatus.kMeetingUserStatusHasVideoDevice) != 0;
    }

    /**
     * 是否打开了视频
     */
    public boolean isVideoEnabled() {
        return (status & MtgUserStatus.kMeetingUserStatusVideoEnable) != 0;
    }

    /**
     * 是否有视频的权限
     */
    public boolean hasPermissionVideo() {
        return (permission & MtgPermission.kMeetingPermissionVideo) != 0;
    }

    /**
     * 是否有打开视频权限的申请
     */
    public boolean hasReqPermissionVideo() {
        // Reads reqPermission, not permission, so a pending request and a granted video permission
        // are tracked apart and can both be true.
        return (reqPermission & MtgPermission.kMeetingPermissionVideo) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MtgUserVideo that = (MtgUserVideo) o;

        if (uid != that.uid) return false;
        if (status != that.status) return false;
        if (permission != that.permission) return false;
        if (reqPermission != that.reqPermission) return false;
        if (videoProfile != that.videoProfile) return false;
        if (operated != that.operated) return false;
        // Two null sourceIDs count as equal. A null against a non-null value does not.
        if (sourceID != null ? !sourceID.equals(that.sourceID) : that.sourceID != null)
            return false;
        return sourceName != null ? sourceName.equals(that.sourceName) : that.sourceName == null;
    }

    @Override
    public int hashCode() {
        // Folds in the same eight fields that equals compares, with 0 for a null string, so equal
        // objects hash alike. Every field has a setter, so changing one after the object is stored
        // in a hash-based collection changes its hash.
        int result = uid;
        result = 31 * result + (sourceID != null ? sourceID.hashCode() : 0);
        result = 31 * result + (sourceName != null ? sourceName.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + permission;
        result = 31 * result + reqPermission;
        result = 31 * result + videoProfile;
        result = 31 * result + operated;
        return result;
    }

    @Override
    public String toString() {
        return "MtgUserVideo{" +
                "uid=" + uid +
                ", sourceID='" + sourceID + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", status=" + status +
                ", permission=" + permission +
                ", reqPermission=" + reqPermission +
                ", videoProfile=" + videoProfile +
                ", operated=" + operated +
                '}';
    }
}
