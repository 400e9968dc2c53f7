package tb.sccengine.scc.cpu.audio;

import android.media.AudioManager;
import android.util.Log;

/**
 * Logs audio focus changes of the voice-call focus that SccBluetoothAudioDeviceMgr.start asks for.
 */
public final class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    final SccBluetoothManager manager;

    public AudioFocusChangeListener(SccBluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("SccBluetoothManager", "onAudioFocusChange: " + focusChange + ", state=" + manager.state);
    }
}
