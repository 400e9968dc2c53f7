/*
 * Public contract for viewing a screen share: set the event handler, attach or detach a render
 * canvas in a parent view, and subscribe or unsubscribe a user's shared screen. Each call returns
 * an int status code.
 */
package tb.sccengine.scc;

import android.view.ViewGroup;

public interface SccScreenShareKit {
	int setSccScreenShareHandler(ISccScreenShareEvHandler handler);
	
	int addOrUpdateCanvas(ViewGroup parentView, int uid, int renderMode, String profileId);
	
	int removeCanvas(ViewGroup parentView);
	
	int subscribeScreenShare(int uid, boolean hd);
	
	int unsubscribeScreenShare(int uid);
}
