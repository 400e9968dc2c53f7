/*
 * Manages the Android audio route for a call by driving a BluetoothManager directly. startAudio
 * saves the current mode, speakerphone and mute settings, takes voice-call audio focus, switches
 * to communication mode and starts device tracking; destroy undoes these steps. The mbCreateEngine
 * flag guards this start/stop pair, while the manager's own state field guards its RUNNING
 * lifecycle. Device events reach the app through AudioDeviceCallbackAdapter and devicesEvHandler.
 * Start, stop and the playback getters and setters must run on the main thread, which
 * ThreadUtils.checkIsOnMainThread enforces.
 */
package tb.mtgengine.mtg;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.webrtc.ThreadUtils;

import tb.mtgengine.mtg.macros.MtgAudioPlayOutDeviceType;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.util.bluetooth.AudioFocusListener;
import tb.mtgengine.mtg.util.bluetooth.AudioManagerState;
import tb.mtgengine.mtg.util.bluetooth.BluetoothManager;

/**
 * 音频设备管理
 */
public final class MtgAudioDeviceMgrImpl implements MtgAudioDeviceMgrKit {
    /**
     * Built by startAudio and set to null by destroy. The playback methods dereference it without
     * a check, so they require startAudio to have run first.
     */
    private BluetoothManager audioMgr;
    private boolean mbCreateEngine = false;

    /**
     * Read by AudioDeviceCallbackAdapter on each device event; null means events are dropped.
     * destroy clears it.
     */
    IMtgAudioDevicesEvHandler devicesEvHandler;

    /**
     * 启动音频
     */
    public final int startAudio(Context context){
        // A second start without destroy returns kErrorAlreadyInitialized and leaves the existing
        // manager untouched.
        if(mbCreateEngine){
            return MtgErrorType.kErrorAlreadyInitialized;
        }

        audioMgr = new BluetoothManager(context);
        BluetoothManager manager = audioMgr;
        AudioDeviceCallbackAdapter callback = new AudioDeviceCallbackAdapter(this);
        Log.d("MtgBluetoothManager", "start");
        ThreadUtils.checkIsOnMainThread();
        // If this manager is already running, only an error is logged; mbCreateEngine is still set
        // below.
        if (manager.state == AudioManagerState.RUNNING) {
            Log.e("MtgBluetoothManager", "AudioManager is already active");
        } else {
            Log.d("MtgBluetoothManager", "AudioManager starts...");
            // Attached before the controller start and device-state update below, so those steps
            // run with the adapter already in place.
            manager.deviceListener = callback;
            manager.state = AudioManagerState.RUNNING;
            // 保存当前音频状态，停止时恢复
            manager.savedAudioMode = manager.audioManager.getMode();
            manager.savedIsSpeakerPhoneOn = manager.audioManager.isSpeakerphoneOn();
            manager.savedIsMicrophoneMute = manager.audioManager.isMicrophoneMute();
            boolean wiredHeadset = false;
            // On API 23 and later the full device list is scanned, and the first wired headset or
            // USB audio device ends the loop. Older releases fall back to isWiredHeadsetOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检测有线耳机或USB音频设备
                for (AudioDeviceInfo device : manager.audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
                    int type = device.getType();
                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        Log.d("MtgBluetoothManager", "hasWiredHeadset: found wired headset");
                        wiredHeadset = true;
                        break;
                    }
                    if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        Log.d("MtgBluetoothManager", "hasWiredHeadset: found USB audio device");
                        wiredHeadset = true;
                        break;
                    }
                }
            } else {
                wiredHeadset = manager.audioManager.isWiredHeadsetOn();
            }
            manager.hasWiredHeadset = wiredHeadset;
            manager.audioFocusChangeListener = new AudioFocusListener(manager);
            // Focus is requested as transient for the voice-call stream. A refusal is only logged
            // and startup continues.
            if (manager.audioManager.requestAudioFocus(manager.audioFocusChangeListener,
                    AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.d("MtgBluetoothManager", "Audio focus request granted for VOICE_CALL streams");
            } else {
                Log.e("MtgBluetoothManager", "Audio focus request failed");
            }
            manager.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            manager.setMicrophoneMute(false);
            // Both the user choice and the active device are reset to NONE, and the device set is
            // emptied, so no selection from an earlier run reaches updateAudioDeviceState.
            manager.userSelectedAudioDevice = MtgAudioPlayOutDeviceType.NONE;
            manager.selectedAudioDevice = MtgAudioPlayOutDeviceType.NONE;
            manager.audioDevices.clear();
            manager.bluetoothController.start();
            manager.updateAudioDeviceState();
            manager.appContext.registerReceiver(manager.wiredHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            Log.d("MtgBluetoothManager", "AudioManager started");
        }

        // Set even when the manager was already running, so that a later destroy is accepted.
        mbCreateEngine = true;
        return 0;
    }

    /**
     * 停止音频
     */
    public final synchronized int destroy(){
        // Calling destroy before startAudio, or calling it twice, returns kErrorInvalidState.
        if(!mbCreateEngine){
            return MtgErrorType.kErrorInvalidState;
        }
        if(audioMgr != null) {
            BluetoothManager manager = audioMgr;
            Log.d("MtgBluetoothManager", "stop");
            ThreadUtils.checkIsOnMainThread();
            // When the manager is not RUNNING only a log is written; the manager reference,
            // handler and flag are still cleared below.
            if (manager.state != AudioManagerState.RUNNING) {
                Log.e("MtgBluetoothManager", "Trying to stop AudioManager in incorrect state: " + manager.state);
            } else {
                manager.state = AudioManagerState.UNINITIALIZED;
                manager.appContext.unregisterReceiver(manager.wiredHeadsetReceiver);
                manager.bluetoothController.stop();
                // 恢复启动前的音频状态
                manager.setSpeakerphoneOn(manager.savedIsSpeakerPhoneOn);
                manager.setMicrophoneMute(manager.savedIsMicrophoneMute);
                manager.audioManager.setMode(AudioManager.MODE_NORMAL);
                manager.audioManager.setMode(manager.savedAudioMode);
                // Focus is abandoned with the same listener object that startAudio requested it
                // with; the listener is then dropped.
                manager.audioManager.abandonAudioFocus(manager.audioFocusChangeListener);
                manager.audioFocusChangeListener = null;
                Log.d("MtgBluetoothManager", "Abandoned audio focus for VOICE_CALL streams");
                manager.selectedAudioDevice = MtgAudioPlayOutDeviceType.NONE;
                manager.deviceListener = null;
                Log.d("MtgBluetoothManager", "AudioManager stopped");
            }
            audioMgr = null;
        }
        // Cleared on every successful destroy, so the app must set the handler again after the
        // next startAudio.
        devicesEvHandler = null;
        mbCreateEngine = false;
        return 0;
    }

    @Override
    public final void setAudioDevicesEvHandler(IMtgAudioDevicesEvHandler handler) {
        devicesEvHandler = handler;
    }

    /**
     * 切换音频设备路由
     */
    @Override
    public final int setPlaybackDevice(int device) {
        BluetoothManager manager = audioMgr;
        ThreadUtils.checkIsOnMainThread();
        if (!manager.audioDevices.contains(device)) {
            Log.e("MtgBluetoothManager", "Can not select " + device + " from available " + manager.audioDevices);
        }
        // Selecting the device that is already active only logs. Otherwise the choice is stored as
        // userSelectedAudioDevice and applied by updateAudioDeviceState. Returns 0 in both cases.
        if (manager.selectedAudioDevice == device) {
            Log.e("MtgBluetoothManager", "has select device" + manager.selectedAudioDevice + ",user=" + device);
        } else {
            manager.userSelectedAudioDevice = device;
            manager.updateAudioDeviceState();
        }
        return 0;
    }

    /**
     * 获取当前音频设备
     */
    @Override
    public final int getPlaybackDevice() {
        BluetoothManager manager = audioMgr;
        ThreadUtils.checkIsOnMainThread();
        return manager.selectedAudioDevice;
    }

    /**
     * 获取音频设备列表
     */
    @Override
    public final Set<Integer> getPlaybackDevicesList() {
        BluetoothManager manager = audioMgr;
        ThreadUtils.checkIsOnMainThread();
        // Returns a copied, read-only snapshot: later device changes do not alter it, and callers
        // cannot change the manager's set through it.
        return Collections.unmodifiableSet(new HashSet<>(manager.audioDevices));
    }
}
