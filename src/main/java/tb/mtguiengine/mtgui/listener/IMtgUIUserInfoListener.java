/*
 * Adapter with empty bodies for user change and per-source video change callbacks. Subclasses
 * override only the events they need.
 */
package tb.mtguiengine.mtgui.listener;

import tb.mtguiengine.mtgui.model.MtgUserVideo;

abstract public class IMtgUIUserInfoListener implements IMtgUIUserVideoInfoListener {

	public void onUserDisplayNameChange(String displayName) {
	}

	public void onUserStatusChange(int status) {
	}

	public void onUserPermissionChange(int permission) {
	}

	public void onUserReqPermissionChange(int reqPermission) {
	}

	/**
	 * Device add and remove events hand over the affected MtgUserVideo entry.
	 */
	public void onUserVideoDeivceAdd(MtgUserVideo userVideo) {
	}

	public void onUserVideoDeviceRemove(MtgUserVideo userVideo) {
	}

	public void onUserLeave() {
	}

	/**
	 * These four callbacks come from IMtgUIUserVideoInfoListener, and each change is keyed by
	 * source ID.
	 */
	@Override
	public void onUserVideoSourceNameChange(String sourceID, String sourceName) {
	}

	@Override
	public void onUserVideoStatusChange(String sourceID, int status) {
	}

	@Override
	public void onUserVideoPermissionChange(String sourceID, int permission) {
	}

	@Override
	public void onUserVideoReqPermissionChange(String sourceID, int reqPermission) {
	}
}
