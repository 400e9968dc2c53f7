/*
 * Tracks which playout devices are present and routes audio to one of them. wiredHeadsetReceiver
 * reacts to headset-plug broadcasts and BluetoothMonitor to Bluetooth headset connection changes.
 * Each updates its flag and calls updateAudioDeviceState, which rebuilds the device set, picks a
 * device, switches the speaker phone and Bluetooth SCO, and reports the differences to
 * audioManagerEvents. The saved* fields and state are not written anywhere in this class.
 */
package tb.sccengine.scc.cpu.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import tb.sccengine.scc.macros.SccAudioPlayOutDeviceType;

/**
 * State of the audio route that SccBluetoothAudioDeviceMgr starts and stops: the saved
 * AudioManager settings, the playout devices present (speaker phone, earpiece, wired headset,
 * Bluetooth headset) and the one selected.
 */
public final class SccBluetoothManager {
    private static final String TAG = "SccBluetoothManager";

    public AudioManagerState state = AudioManagerState.UNINITIALIZED;
    public AudioManagerEvents audioManagerEvents;
    /**
     * This stays MODE_INVALID until a caller stores the mode it saved.
     */
    public int savedAudioMode = AudioManager.MODE_INVALID;
    public boolean savedIsSpeakerPhoneOn = false;
    public boolean savedIsMicrophoneMute = false;
    public boolean hasWiredHeadset = false;
    public final AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    /** The device the user asked for with setPlaybackDevice, NONE for none. */
    public int userSelectedAudioDevice = SccAudioPlayOutDeviceType.NONE;
    /**
     * Because this starts as NONE, the first updateAudioDeviceState always counts as a change and
     * routes the audio.
     */
    public int selectedAudioDevice = SccAudioPlayOutDeviceType.NONE;
    /**
     * Because this starts empty, the first update reports every present device as added.
     */
    public Set<Integer> audioDevices = new HashSet<Integer>();
    public final BluetoothMonitor bluetoothMonitor = new BluetoothMonitor();
    public final Context mContext;
    public final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // HEADSET_PLUG: state 1 plugged, 0 unplugged
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            Log.d(TAG, "wired headset " + (hasWiredHeadset ? "plugged" : "unplugged"));
            updateAudioDeviceState();
        }
    };

    public SccBluetoothManager(Context context) {
        mContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setMicrophoneMute(boolean on) {
        // AudioManager is only called when the value actually differs.
        if (audioManager.isMicrophoneMute() != on) {
            audioManager.setMicrophoneMute(on);
        }
    }

    public void setSpeakerphoneOn(boolean on) {
        if (audioManager.isSpeakerphoneOn() != on) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Rebuilds the set of devices present, selects the user's choice when it is present (else a
     * Bluetooth headset, a wired headset, the speaker phone, in that order), routes the audio there
     * and reports the changes.
     */
    public void updateAudioDeviceState() {
        Set<Integer> newDevices = new HashSet<Integer>();
        // Example: a phone with no headsets gives {SPEAKER_PHONE, EARPIECE}. With a wired headset
        // plugged in it gives {WIRED_HEADSET}, and BLUETOOTH is added while a headset is
        // connected.
        if (bluetoothMonitor.connected) {
            newDevices.add(SccAudioPlayOutDeviceType.BLUETOOTH);
        }
        if (hasWiredHeadset) {
            newDevices.add(SccAudioPlayOutDeviceType.WIRED_HEADSET);
        } else {
            newDevices.add(SccAudioPlayOutDeviceType.SPEAKER_PHONE);
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                newDevices.add(SccAudioPlayOutDeviceType.EARPIECE);
            }
        }
        Set<Integer> oldDevices = audioDevices;
        audioDevices = newDevices;

        int newDevice;
        // The user's choice only wins while it is present. EARPIECE is never picked on its own.
        // Example: with EARPIECE chosen, plugging in a wired headset selects WIRED_HEADSET.
        // Unplugging it brings EARPIECE back, because userSelectedAudioDevice is kept.
        if (newDevices.contains(userSelectedAudioDevice)) {
            newDevice = userSelectedAudioDevice;
        } else if (bluetoothMonitor.connected) {
            newDevice = SccAudioPlayOutDeviceType.BLUETOOTH;
        } else if (hasWiredHeadset) {
            newDevice = SccAudioPlayOutDeviceType.WIRED_HEADSET;
        } else {
            newDevice = SccAudioPlayOutDeviceType.SPEAKER_PHONE;
        }
        // This is also true when only the device set changed, so listeners learn of a new device
        // even when the selection stays the same.
        boolean changed = newDevice != selectedAudioDevice || !newDevices.equals(oldDevices);
        if (newDevice != selectedAudioDevice) {
            // The speaker phone is on only for SPEAKER_PHONE. SCO is started when moving to
            // Bluetooth and stopped only when leaving it.
            setSpeakerphoneOn(newDevice == SccAudioPlayOutDeviceType.SPEAKER_PHONE);
            if (newDevice == SccAudioPlayOutDeviceType.BLUETOOTH) {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            } else if (selectedAudioDevice == SccAudioPlayOutDeviceType.BLUETOOTH) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
            selectedAudioDevice = newDevice;
        }
        Log.d(TAG, "updateAudioDeviceState: devices=" + newDevices + ", selected=" + selectedAudioDevice);
        if (changed && audioManagerEvents != null) {
            for (Integer device : newDevices) {
                if (!oldDevices.contains(device)) {
                    audioManagerEvents.onAudioDeviceAdded(device);
                }
            }
            for (Integer device : oldDevices) {
                if (!newDevices.contains(device)) {
                    audioManagerEvents.onAudioDeviceRemoved(device);
                }
            }
            // The listener gets a copy, so it cannot alter audioDevices.
            audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, new HashSet<Integer>(newDevices));
        }
    }

    /**
     * Follows whether a Bluetooth headset is connected, from the headset profile's broadcasts.
     */
    public final class BluetoothMonitor extends BroadcastReceiver {
        /**
         * This is set only from broadcasts received after start, and stop resets it without
         * calling updateAudioDeviceState.
         */
        boolean connected = false;

        public void start() {
            mContext.registerReceiver(this, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        }

        public void stop() {
            mContext.unregisterReceiver(this);
            if (connected && selectedAudioDevice == SccAudioPlayOutDeviceType.BLUETOOTH) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
            connected = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any state other than STATE_CONNECTED, including connecting and disconnecting, counts
            // as not connected.
            connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                    == BluetoothProfile.STATE_CONNECTED;
            Log.d(TAG, "Bluetooth headset " + (connected ? "connected" : "disconnected"));
            updateAudioDeviceState();
        }
    }
}
