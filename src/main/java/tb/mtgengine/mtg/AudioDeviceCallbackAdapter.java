/*
 * Forwards playout-device events from the Bluetooth audio layer to whichever
 * IMtgAudioDevicesEvHandler the owning MtgAudioDeviceMgrImpl holds at that moment. Each callback
 * reads devicesEvHandler when the event arrives, so a handler set or cleared later applies from
 * the next event. With no handler, the event is dropped.
 */
package tb.mtgengine.mtg;

import java.util.Set;

import tb.mtgengine.mtg.util.bluetooth.AudioDeviceListener;

/**
 * 本地音频设备事件回调
 */
final class AudioDeviceCallbackAdapter implements AudioDeviceListener {

    final MtgAudioDeviceMgrImpl audioMgr;
    AudioDeviceCallbackAdapter(MtgAudioDeviceMgrImpl audioMgr){
        this.audioMgr = audioMgr;
    }

    @Override
    public final void onDeviceAdded(int device) {
        if (audioMgr.devicesEvHandler != null) {
            audioMgr.devicesEvHandler.onPlayoutDeviceAdd(device);
        }
    }

    @Override
    public final void onDeviceRemoved(int device) {
        if (audioMgr.devicesEvHandler != null) {
            audioMgr.devicesEvHandler.onPlayoutDeviceRemove(device);
        }
    }

    @Override
    public final void onDeviceStatusChanged(int selectedDevice, Set<Integer> availableDevices) {
        if (audioMgr.devicesEvHandler != null) {
            audioMgr.devicesEvHandler.onPlayoutDeviceChanged(selectedDevice, availableDevices);
        }
    }
}
