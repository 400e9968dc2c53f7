/*
 * Declares the screen-share start and stop callbacks the event bridge implements.
 */
package tb.sccengine.scc.core.screenshare;

public interface ISccScreenShareEvHandlerJNI {

    public void onScreenShareStart(int ownerID, String nickname, long startTimestamp);

    public void onScreenShareStop(int ownerID);
}
