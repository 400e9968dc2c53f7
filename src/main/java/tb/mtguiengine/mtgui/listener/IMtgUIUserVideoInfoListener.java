package tb.mtguiengine.mtgui.listener;

/**
 * Changes of one video source of a user, keyed by its source ID. MtgUIUserVideo reports them to
 * the MtgUIUser that owns it.
 */
public interface IMtgUIUserVideoInfoListener {
	void onUserVideoSourceNameChange(String sourceID, String sourceName);

	void onUserVideoStatusChange(String sourceID, int status);

	void onUserVideoPermissionChange(String sourceID, int permission);

	void onUserVideoReqPermissionChange(String sourceID, int reqPermission);
}
