/*
 * Tracks which audio output devices are available and which one is in use, and applies that choice
 * to the platform AudioManager. A wired-headset broadcast receiver records whether a headset is
 * plugged and calls updateAudioDeviceState. That method builds the device set from the headset
 * flag, telephony support and the SCO flag kept by the inner BluetoothController, picks one
 * device, switches the speakerphone to match and reports differences to the AudioDeviceListener.
 * The selection depends on userSelectedAudioDevice, so setting it has no effect until
 * updateAudioDeviceState runs again.
 */
package tb.mtgengine.mtg.util.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import tb.mtgengine.mtg.macros.MtgAudioPlayOutDeviceType;

/**
 * 音频设备管理：保存的音频状态、有线耳机监听、蓝牙SCO、可用输出设备集合
 */
public final class BluetoothManager {
    public AudioManagerState state = AudioManagerState.UNINITIALIZED;
    public AudioDeviceListener deviceListener;
    public int savedAudioMode = AudioManager.MODE_INVALID;
    public boolean savedIsSpeakerPhoneOn;
    public boolean savedIsMicrophoneMute;
    public boolean hasWiredHeadset;
    /**
     * Application context where one exists, so the manager does not hold an Activity.
     */
    public final Context appContext;
    public final AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    /** MtgAudioPlayOutDeviceType values, -1 for none. */
    public int userSelectedAudioDevice = MtgAudioPlayOutDeviceType.NONE;
    public int selectedAudioDevice = MtgAudioPlayOutDeviceType.NONE;
    public final Set<Integer> audioDevices = new HashSet<>();
    public final BluetoothController bluetoothController = new BluetoothController();
    /**
     * Each headset broadcast triggers a full device update, not just a flag change.
     */
    public final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // state 1 = plugged, 0 = unplugged
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            Log.d("MtgBluetoothManager", "wired headset " + hasWiredHeadset);
            updateAudioDeviceState();
        }
    };

    public BluetoothManager(Context context) {
        // Falls back to the given context when it reports no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 蓝牙耳机的SCO连接
     */
    public final class BluetoothController {
        /**
         * Mirrors whether SCO was already on when start ran; this class never requests an SCO
         * connection itself.
         */
        boolean scoOn = false;

        public void start() {
            // Reads the current platform SCO state; the BLUETOOTH device is listed only when this
            // flag is true.
            scoOn = audioManager.isBluetoothScoOn();
        }

        public void stop() {
            // SCO is torn down only if start saw it on; the flag is cleared in every case.
            if (scoOn) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            scoOn = false;
        }
    }

    public void setMicrophoneMute(boolean on) {
        // Writes to the platform only on a real change, so repeated calls with the same value do
        // nothing.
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
     * Rebuilds the device set, picks the device (the user's choice when available, else wired
     * headset, bluetooth, speaker phone) and applies it at once.
     */
    public void updateAudioDeviceState() {
        Set<Integer> devices = new HashSet<>();
        // Speaker phone is always in the set, so the fallback choice below always exists.
        devices.add(MtgAudioPlayOutDeviceType.SPEAKER_PHONE);
        // Wired headset and earpiece exclude each other: the earpiece is listed only with no
        // headset plugged and telephony support on the device.
        if (hasWiredHeadset) {
            devices.add(MtgAudioPlayOutDeviceType.WIRED_HEADSET);
        } else if (appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(MtgAudioPlayOutDeviceType.EARPIECE);
        }
        if (bluetoothController.scoOn) {
            devices.add(MtgAudioPlayOutDeviceType.BLUETOOTH);
        }

        int selected;
        // NONE (-1) is never in the set, so automatic choice follows. The earpiece is only ever
        // chosen this way; e.g. user chose WIRED_HEADSET, headset unplugged, no SCO: speaker phone
        // is selected.
        if (devices.contains(userSelectedAudioDevice)) {
            selected = userSelectedAudioDevice;
        } else if (hasWiredHeadset) {
            selected = MtgAudioPlayOutDeviceType.WIRED_HEADSET;
        } else if (bluetoothController.scoOn) {
            selected = MtgAudioPlayOutDeviceType.BLUETOOTH;
        } else {
            selected = MtgAudioPlayOutDeviceType.SPEAKER_PHONE;
        }

        // The old set is copied before audioDevices is cleared, because it is needed for the added
        // and removed diffs below.
        Set<Integer> old = new HashSet<>(audioDevices);
        audioDevices.clear();
        audioDevices.addAll(devices);
        // Reported as changed if either the selected device or the membership differs; e.g.
        // plugging a headset changes both.
        boolean changed = selected != selectedAudioDevice || !old.equals(devices);
        selectedAudioDevice = selected;
        // Only SPEAKER_PHONE turns the speakerphone on; any other choice turns it off.
        setSpeakerphoneOn(selected == MtgAudioPlayOutDeviceType.SPEAKER_PHONE);
        Log.d("MtgBluetoothManager", "devices=" + audioDevices + ", selected=" + selected);

        // The listener is read once into a local, so all callbacks of this update go to the same
        // listener.
        AudioDeviceListener listener = deviceListener;
        if (listener != null) {
            // Added devices are those in the new set but not the old; removed ones the reverse.
            // Unplugging a headset on a phone gives EARPIECE added and WIRED_HEADSET removed.
            for (Integer d : devices) {
                if (!old.contains(d)) {
                    listener.onDeviceAdded(d);
                }
            }
            for (Integer d : old) {
                if (!devices.contains(d)) {
                    listener.onDeviceRemoved(d);
                }
            }
            if (changed) {
                // The listener gets a copy, so it cannot alter the manager's own set.
                listener.onDeviceStatusChanged(selected, new HashSet<>(audioDevices));
            }
        }
    }
}
