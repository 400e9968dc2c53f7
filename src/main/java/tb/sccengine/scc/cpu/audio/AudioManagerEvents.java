package tb.sccengine.scc.cpu.audio;

import java.util.Set;

/**
 * Playout device changes that SccBluetoothManager reports; device ids are those of
 * macros.SccAudioPlayOutDeviceType.
 */
public interface AudioManagerEvents {
    void onAudioDeviceAdded(int device);

    void onAudioDeviceRemoved(int device);

    void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices);
}
