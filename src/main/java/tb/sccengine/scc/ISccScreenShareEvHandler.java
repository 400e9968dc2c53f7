/*
 * Callback base for a user's screen share starting and stopping; both methods are no-ops by
 * default.
 */
package tb.sccengine.scc;

public abstract class ISccScreenShareEvHandler {
	public void onScreenShareStart(int uid, String profileId, long maxVideoBitrate) {}
	
	public void onScreenShareStop(int uid) {}
}
