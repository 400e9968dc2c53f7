/*
 * Audio focus listener that only logs each focus change; it keeps the BluetoothManager it was
 * built with but does not call it.
 */
package tb.mtgengine.mtg.util.bluetooth;

import android.media.AudioManager;
import android.util.Log;

/**
 * 音频焦点变化监听，只记录日志
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final BluetoothManager manager;

    public AudioFocusListener(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("MtgBluetoothManager", "onAudioFocusChange: " + focusChange);
    }
}
