/*
 * Declares the screen share operations: subscribing to a user's shared screen, showing it in a
 * ViewGroup canvas and registering an event handler.
 */
package tb.mtgengine.mtg;

import android.view.ViewGroup;

public interface MtgScreenShareKit {
    int subscribeScreenShare(int uid, boolean enabled);

    int unsubscribeScreenShare(int uid);

    int addOrUpdateCanvas(ViewGroup viewGroup, int uid, int renderMode, String backgroundColor);

    int removeCanvas(ViewGroup viewGroup);

    int setMtgScreenShareHandler(IMtgScreenShareEvHandler handler);
}
