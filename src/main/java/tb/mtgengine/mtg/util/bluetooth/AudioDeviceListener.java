/*
 * Callbacks from BluetoothManager.updateAudioDeviceState: each device that was added or removed,
 * then the new selection and device set when either changed.
 */
package tb.mtgengine.mtg.util.bluetooth;

import java.util.Set;

/**
 * 音频输出设备变化监听，设备值见 MtgAudioPlayOutDeviceType
 */
public interface AudioDeviceListener {
    void onDeviceAdded(int device);

    void onDeviceRemoved(int device);

    void onDeviceStatusChanged(int selectedDevice, Set<Integer> availableDevices);
}
