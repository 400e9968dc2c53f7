/*
 * Models one meeting participant: identity, weight, client and user type, bit-packed status,
 * permission and requested-permission ints, and a list of MtgUserVideo entries, one per camera
 * source. The audio, annotation, speaker, hand-up and audio device checks each test one bit. Video
 * checks ask the entries, giving true if any entry qualifies, or look one up by source ID. equals
 * and hashCode cover uid, names, weight, status, both permissions, client type, operated and the
 * video list. They leave out userType, handUpTime and bIsHandUp.
 */
package tb.mtguiengine.mtgui.model;

import java.util.ArrayList;

import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtguiengine.mtgui.module.userlist.macros.MtgUserStatus;

public class MtgUser {
	private int uid;
	private String displayName;
	private String userName;
	//用户权重
	private byte weight;
	private int status;
	//申请权限，使用权限位
	private int reqPermission;
	//大会权限
	private int permission;
	private byte clientType;
	//多摄像头
	private ArrayList<MtgUserVideo> vctVideoInfo = new ArrayList<>();
	private int operated;
	private byte userType;
	//举手的时间依据
	private long handUpTime;
	private boolean bIsHandUp;

	public MtgUser() {
		clear();
	}

	public void clear() {
		uid = 0;
		displayName = null;
		userName = null;
		weight = 0;
		status = 0;
		reqPermission = 0;
		permission = 0;
		clientType = 0;
		operated = 0;
		// The list is emptied in place, so a list handed to setVctVideoInfo is emptied too.
		// bIsHandUp is not reset.
		vctVideoInfo.clear();
		userType = 0;
		handUpTime = 0;
	}

	public final boolean hasPermissionAudio() {
		// True when the audio bit is set in permission, whatever the other bits hold.
		// hasReqPermissionAudio tests the same bit in reqPermission.
		return (permission & MtgPermission.kMeetingPermissionAudio) != 0;
	}

	public final boolean hasPermissionAnnotation() {
		return (permission & MtgPermission.kMeetingPermissionAnnotation) != 0;
	}

	public final boolean hasPermissionVideo() {
		// Video permission is kept per source. This is true as soon as one entry has it, and false
		// for an empty list.
		for (MtgUserVideo videoItem : vctVideoInfo) {
			if (videoItem.hasPermissionVideo()) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasReqPermissionAudio() {
		return (reqPermission & MtgPermission.kMeetingPermissionAudio) != 0;
	}

	public final boolean hasReqPermissionAnnotation() {
		return (reqPermission & MtgPermission.kMeetingPermissionAnnotation) != 0;
	}

	public final boolean hasReqPermissionVideo() {
		for (MtgUserVideo videoItem : vctVideoInfo) {
			if (videoItem.hasReqPermissionVideo()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 用户是否具有音频设备
	 */
	public final boolean hasAudioDevice() {
		return (status & MtgUserStatus.kMeetingUserStatusHasAudioDevice) != 0;
	}

	public final boolean hasSpeakerDevice() {
		// Speaker presence is a separate status bit from the audio device bit.
		return (status & MtgUserStatus.kMeetingUserStatusHasSpeader) != 0;
	}

	/**
	 * 用户是否具有视频设备
	 */
	public final boolean hasVideoDevice() {

		// Any source entry counts as a video device, whatever its status.
		return (vctVideoInfo.size() > 0);
	}

	public final boolean hasVideo(String sourceId) {
		for (MtgUserVideo videoItem : vctVideoInfo) {
			// getSourceID is called on each entry, so entries need a non-null source ID. A null
			// argument simply matches nothing.
			if (videoItem.getSourceID().equals(sourceId) && videoItem.hasVideo()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 用户是否开启音频
	 */
	public final boolean isAudioEnabled() {
		return (status & MtgUserStatus.kMeetingUserStatusAudioEnable) != 0;
	}


	/**
	 * 用户是否开启视频
	 */
	public final boolean hasVideoEnable() {
		for (MtgUserVideo videoItem : vctVideoInfo) {
			if (videoItem.isVideoEnabled()) {
				return true;
			}
		}
		return false;
	}

	public final boolean isVideoEnabled(String sourceId) {
		for (MtgUserVideo videoItem : vctVideoInfo) {
			if (videoItem.getSourceID().equals(sourceId)) {
				// Only the first entry with a matching ID is checked, using its enable bit. The
				// result is false when no entry matches.
				return (videoItem.getStatus() & MtgUserStatus.kMeetingUserStatusVideoEnable) != 0;
			}
		}
		return false;
	}

	/**
	 * Returns the stored entry itself, or null when no source matches.
	 */
	public MtgUserVideo getVideoInfoBySourceId(String sourceId) {
		for (MtgUserVideo videoItem : vctVideoInfo) {
			if (videoItem.getSourceID().equals(sourceId)) {
				return videoItem;
			}
		}
		return null;
	}

	public final boolean isHandUp() {
		// Reads the status bit only. handUpTime and bIsHandUp are kept apart and are not consulted
		// here.
		return (status & MtgUserStatus.kMeetingUserStatusHandsUp) != 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MtgUser mtgUser = (MtgUser) o;

		if (uid != mtgUser.uid) return false;
		if (weight != mtgUser.weight) return false;
		if (status != mtgUser.status) return false;
		if (reqPermission != mtgUser.reqPermission) return false;
		if (permission != mtgUser.permission) return false;
		if (clientType != mtgUser.clientType) return false;
		if (operated != mtgUser.operated) return false;
		if (displayName != null ? !displayName.equals(mtgUser.displayName) : mtgUser.displayName != null)
			return false;
		if (userName != null ? !userName.equals(mtgUser.userName) : mtgUser.userName != null)
			return false;
		// ArrayList.equals compares the entries pairwise, so two users match only with equal
		// sources in the same order.
		return vctVideoInfo != null ? vctVideoInfo.equals(mtgUser.vctVideoInfo) : mtgUser.vctVideoInfo == null;
	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals with the multiplier 31, so equal users get equal
		// hashes.
		int result = uid;
		result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
		result = 31 * result + (userName != null ? userName.hashCode() : 0);
		result = 31 * result + (int) weight;
		result = 31 * result + status;
		result = 31 * result + reqPermission;
		result = 31 * result + permission;
		result = 31 * result + (int) clientType;
		result = 31 * result + (vctVideoInfo != null ? vctVideoInfo.hashCode() : 0);
		result = 31 * result + operated;
		return result;
	}

	@Override
	public String toString() {
		return "MtgUser{" +
				"uid=" + uid +
				", displayName='" + displayName + '\'' +
				", userName='" + userName + '\'' +
				", weight=" + weight +
				", status=" + status +
				", reqPermission=" + reqPermission +
				", permission=" + permission +
				", clientType=" + clientType +
				", vctVideoInfo=" + vctVideoInfo +
				", operated=" + operated +
				", handUpTime=" + handUpTime +
				'}';
	}

	public int getUid() {
		return uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUserName() {
		return userName;
	}

	public byte getWeight() {
		return weight;
	}

	public int getStatus() {
		return status;
	}

	public int getReqPermission() {
		return reqPermission;
	}

	public int getPermission() {
		return permission;
	}

	public byte getClientType() {
		return clientType;
	}

	/**
	 * Returns the internal list. Changes made through it alter this user's video state, equality
	 * and hash.
	 */
	public ArrayList<MtgUserVideo> getVctVideoInfo() {
		return vctVideoInfo;
	}

	public int getOperated() {
		return operated;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWeight(byte weight) {
		this.weight = weight;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setReqPermission(int reqPermission) {
		this.reqPermission = reqPermission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}

	/**
	 * The list is stored, not copied, so this user and the caller share it afterwards.
	 */
	public void setVctVideoInfo(ArrayList<MtgUserVideo> vctVideoInfo) {
		this.vctVideoInfo = vctVideoInfo;
	}

	public void setOperated(int operated) {
		this.operated = operated;
	}

	public void setUserType(byte userType) {
		this.userType = userType;
	}

	public boolean isSelfLiveUser() {
		// True only for userType 3. clear sets userType to 0, so a cleared user returns false.
		return (userType == 3);
	}

	public long getHandUpTime() {
		return handUpTime;
	}

	public void setHandUpTime(long handUpTime) {
		this.handUpTime = handUpTime;
	}
}
