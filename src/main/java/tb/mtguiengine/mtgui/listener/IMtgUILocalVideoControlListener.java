/*
 * Callback pair for closing or opening a local video source by ID.
 */
package tb.mtguiengine.mtgui.listener;

public interface IMtgUILocalVideoControlListener {
    void closeLocalVideo(String sSourceID);
    void openLocalVideo(String sSourceID);
}
