/*
 * Callback pair for switching local audio off or on.
 */
package tb.mtguiengine.mtgui.listener;

public interface IMtgUILocalAudioControlListener {
    void closeAudio();
    void openAudio();
}
