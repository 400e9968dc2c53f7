package tb.mtgengine.mtg;

import java.util.Set;

/**
 * Meeting Audio Devices Event Handler
 */
public abstract class IMtgAudioDevicesEvHandler {

    /** Occurs when the audio Playout device is added.

     @param device_guid Device guid used to identify the audio device.
     */
    public void onPlayoutDeviceAdd(int device_guid) {}

    /** Occurs when the audio Playout device is removed.

     @param device_guid Device guid used to identify the audio device.
     */
    public void onPlayoutDeviceRemove(int device_guid) {}

    /** The default audio Playout device is changed.

     @param device_guid Device guid used to identify the audio device. If current is native, return -1.
     @param connected_devices The current connected device list after default device changed.
     */
    public void onPlayoutDeviceChanged(int device_guid, Set<Integer> connected_devices) {}
}
