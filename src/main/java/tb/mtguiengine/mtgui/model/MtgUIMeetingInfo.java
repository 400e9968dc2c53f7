/*
 * Process-wide static settings for the video profile and whether network state is shown.
 * setVideoProfile maps -1 to profile 3, and the profile reads 0 until it is set.
 */
package tb.mtguiengine.mtgui.model;

public class MtgUIMeetingInfo {
	private static int sProfile;
	private static boolean sShowNetwork = false;

	public static void setVideoProfile(int nProfile) {
		if (nProfile == -1) {
			sProfile = 3;
		} else {
			sProfile = nProfile;
		}
	}

	public static int getProfile() {
		return sProfile;
	}

	public static void setShowNetwork(boolean bshow) {
		sShowNetwork = bshow;
	}

	public static boolean getShowNetwork() {
		return sShowNetwork;
	}
}
