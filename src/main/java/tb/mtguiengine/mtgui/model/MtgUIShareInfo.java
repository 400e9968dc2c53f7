/*
 * Plain holder of meeting details for sharing: ID, link, host name, topic, time texts and config
 * string, plus the Activity to share from. Each field starts as null or 0 and changes only through
 * its setter. Times and duration are kept as ready-made strings and are never parsed here.
 */
package tb.mtguiengine.mtgui.model;

import android.app.Activity;

public class MtgUIShareInfo {
	/**
	 * Stored as an int, while the meeting activity reads meetingID from its extras as a long.
	 */
	private int meetingId ;
	private String shareUrl;
	private String hostDisplayName ;
	private String meetingTopic ;
	private String meetingTimeFrame;
	private String meetingStartTime;
	private String meetingEndTime;
	private String meetingDuration ;
	/**
	 * Stored as given, so this object keeps that Activity reachable for as long as the object
	 * itself is referenced.
	 */
	private Activity activity;
	private String meetingConfig ;

	public String getMeetingConfig() {
		return meetingConfig;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setMeetingConfig(String meetingConfig) {
		this.meetingConfig = meetingConfig;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getHostDisplayName() {
		return hostDisplayName;
	}

	public void setHostDisplayName(String hostDisplayName) {
		this.hostDisplayName = hostDisplayName;
	}

	public String getMeetingTopic() {
		return meetingTopic;
	}

	public void setMeetingTopic(String meetingTopic) {
		this.meetingTopic = meetingTopic;
	}

	public String getMeetingTimeFrame() {
		return meetingTimeFrame;
	}

	public void setMeetingTimeFrame(String meetingTimeFrame) {
		this.meetingTimeFrame = meetingTimeFrame;
	}

	public String getMeetingStartTime() {
		return meetingStartTime;
	}

	public void setMeetingStartTime(String meetingStartTime) {
		this.meetingStartTime = meetingStartTime;
	}

	public String getMeetingEndTime() {
		return meetingEndTime;
	}

	public void setMeetingEndTime(String meetingEndTime) {
		this.meetingEndTime = meetingEndTime;
	}

	public String getMeetingDuration() {
		return meetingDuration;
	}

	public void setMeetingDuration(String meetingDuration) {
		this.meetingDuration = meetingDuration;
	}
}
