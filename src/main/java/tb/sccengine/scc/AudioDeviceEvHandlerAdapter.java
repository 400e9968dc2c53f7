/*
 * Receives audio-device events from the cpu.audio layer and passes each one to the handler held by
 * the owning SccBluetoothAudioDeviceMgr, mapping added, removed and changed events to the matching
 * playout-device callbacks.
 */
package tb.sccengine.scc;

import java.util.Set;

import tb.sccengine.scc.cpu.audio.AudioManagerEvents;

final class AudioDeviceEvHandlerAdapter implements AudioManagerEvents {
    final SccBluetoothAudioDeviceMgr owner;

    AudioDeviceEvHandlerAdapter(SccBluetoothAudioDeviceMgr manager) {
        this.owner = manager;
    }

    @Override
    public final void onAudioDeviceAdded(int device) {
        // The owner's handler field is read again on every event, so setting or clearing it after
        // start takes effect at once; while it is null the event is dropped.
        if (owner.audioDevicesEvHandler != null) {
            owner.audioDevicesEvHandler.onPlayoutDeviceAdd(device);
        }
    }

    @Override
    public final void onAudioDeviceRemoved(int device) {
        if (owner.audioDevicesEvHandler != null) {
            owner.audioDevicesEvHandler.onPlayoutDeviceRemove(device);
        }
    }

    @Override
    public final void onAudioDeviceChanged(int playoutDeviceId, Set<Integer> playoutDevices) {
        if (owner.audioDevicesEvHandler != null) {
            owner.audioDevicesEvHandler.onPlayoutDeviceChanged(playoutDeviceId, playoutDevices);
        }
    }
}
