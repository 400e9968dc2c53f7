/*
 * Contract for choosing the audio playback device, listing the available devices and receiving
 * device events.
 */
package tb.mtgengine.mtg;

import java.util.Set;

/**
 * 音频设备管理接口，设备值见 MtgAudioPlayOutDeviceType
 */
public interface MtgAudioDeviceMgrKit {
    void setAudioDevicesEvHandler(IMtgAudioDevicesEvHandler handler);

    int setPlaybackDevice(int device);

    int getPlaybackDevice();

    Set<Integer> getPlaybackDevicesList();
}
