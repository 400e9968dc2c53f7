/*
 * Drives the platform AudioManager for a call through an SccBluetoothManager. start saves the
 * current audio mode, speakerphone and mute state, takes voice-call audio focus, switches to
 * communication mode and begins Bluetooth and wired-headset monitoring. destroy undoes those steps
 * in roughly reverse order and restores the saved values. Device events reach the app's
 * ISccAudioDevicesEvHandler through an AudioDeviceEvHandlerAdapter. The playback-device methods
 * must run on the main thread and only between start and destroy, because they dereference
 * bluetoothManager, which is null outside that span.
 */
package tb.sccengine.scc;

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

import tb.sccengine.scc.cpu.audio.AudioFocusChangeListener;
import tb.sccengine.scc.cpu.audio.AudioManagerState;
import tb.sccengine.scc.cpu.audio.SccBluetoothManager;
import tb.sccengine.scc.macros.SccAudioPlayOutDeviceType;

public final class SccBluetoothAudioDeviceMgr implements SccAudioDeviceMgrKit
{
	private SccBluetoothManager bluetoothManager;
	private boolean started = false;
	/**
	 * Package-private so the adapter can read it on each event; while it is null, device events
	 * are dropped.
	 */
	ISccAudioDevicesEvHandler audioDevicesEvHandler;
	
	public final int start(Context context) {
		// A second start without a destroy in between returns 8 and leaves the running manager
		// untouched.
		if (started) {
			return 8;
		}
		// A new manager is built on each start, and destroy drops it, so the next start begins
		// from a fresh one.
		bluetoothManager = new SccBluetoothManager(context);
		SccBluetoothManager manager = bluetoothManager;
		AudioDeviceEvHandlerAdapter events = new AudioDeviceEvHandlerAdapter(this);
		Log.d("SccBluetoothManager", "start");
		// WebRTC's ThreadUtils throws when this is not the main thread; by then bluetoothManager
		// has been assigned, but started is still false.
		ThreadUtils.checkIsOnMainThread();
		// If the manager already reports RUNNING, setup is skipped, but start still marks itself
		// started and returns 0.
		if (manager.state == AudioManagerState.RUNNING) {
			Log.e("SccBluetoothManager", "AudioManager is already active");
		} else {
			Log.d("SccBluetoothManager", "AudioManager starts...");
			manager.audioManagerEvents = events;
			manager.state = AudioManagerState.RUNNING;
			// These three values are kept on the manager so destroy can put them back when the
			// call ends.
			manager.savedAudioMode = manager.audioManager.getMode();
			manager.savedIsSpeakerPhoneOn = manager.audioManager.isSpeakerphoneOn();
			manager.savedIsMicrophoneMute = manager.audioManager.isMicrophoneMute();
			boolean hasWiredHeadset = false;
			// From API 23 the full device list is scanned, and a USB audio device counts as a
			// headset; older versions use isWiredHeadsetOn instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// look for a wired headset (3) or a USB audio device (11) among all devices
				for (AudioDeviceInfo device : manager.audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
					int type = device.getType();
					if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
						Log.d("SccBluetoothManager", "mhasWiredHeadset: found wired headset");
						hasWiredHeadset = true;
						break;
					}
					if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
						Log.d("SccBluetoothManager", "mhasWiredHeadset: found USB audio device");
						hasWiredHeadset = true;
						break;
					}
				}
			} else {
				hasWiredHeadset = manager.audioManager.isWiredHeadsetOn();
			}
			// Stored before the first updateAudioDeviceState call below.
			manager.hasWiredHeadset = hasWiredHeadset;
			// Kept on the manager so destroy can abandon focus with this same instance.
			manager.audioFocusChangeListener = new AudioFocusChangeListener(manager);
			// transient focus on the voice call stream
			if (manager.audioManager.requestAudioFocus(manager.audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.d("SccBluetoothManager", "Audio focus request granted for VOICE_CALL streams");
			} else {
				Log.e("SccBluetoothManager", "Audio focus request failed");
			}
			// communication mode
			manager.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			manager.setMicrophoneMute(false);
			// Both selections and the device set are cleared so the first updateAudioDeviceState
			// below starts from nothing.
			manager.userSelectedAudioDevice = SccAudioPlayOutDeviceType.NONE;
			manager.selectedAudioDevice = SccAudioPlayOutDeviceType.NONE;
			manager.audioDevices.clear();
			manager.bluetoothMonitor.start();
			manager.updateAudioDeviceState();
			// The headset-plug receiver is registered last; destroy unregisters it first.
			manager.mContext.registerReceiver(manager.wiredHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
			Log.d("SccBluetoothManager", "AudioManager started");
		}
		// Reached from both branches above, including when setup was skipped.
		started = true;
		return 0;
	}
	
	/**
	 * Returns 6 if start has not succeeded; otherwise tears down and returns 0.
	 */
	public final synchronized int destroy() {
		if (!started) {
			return 6;
		}
		if (bluetoothManager != null) {
			SccBluetoothManager manager = bluetoothManager;
			Log.d("SccBluetoothManager", "stop");
			ThreadUtils.checkIsOnMainThread();
			// If the manager is not RUNNING, only an error is logged and the restore steps are
			// skipped, but the manager, handler and started flag are still cleared below.
			if (manager.state != AudioManagerState.RUNNING) {
				Log.e("SccBluetoothManager", "Trying to stop AudioManager in incorrect state: " + manager.state);
			} else {
				manager.state = AudioManagerState.UNINITIALIZED;
				manager.mContext.unregisterReceiver(manager.wiredHeadsetReceiver);
				manager.bluetoothMonitor.stop();
				// The speakerphone, mute and mode values saved in start are restored before audio
				// focus is given up.
				manager.setSpeakerphoneOn(manager.savedIsSpeakerPhoneOn);
				manager.setMicrophoneMute(manager.savedIsMicrophoneMute);
				// back to normal mode, then to the mode saved at start
				manager.audioManager.setMode(AudioManager.MODE_NORMAL);
				manager.audioManager.setMode(manager.savedAudioMode);
				// abandonAudioFocus matches on the listener, so this must be the instance passed
				// to requestAudioFocus in start.
				manager.audioManager.abandonAudioFocus(manager.audioFocusChangeListener);
				manager.audioFocusChangeListener = null;
				Log.d("SccBluetoothManager", "Abandoned audio focus for VOICE_CALL streams");
				manager.selectedAudioDevice = SccAudioPlayOutDeviceType.NONE;
				manager.audioManagerEvents = null;
				Log.d("SccBluetoothManager", "AudioManager stopped");
			}
			bluetoothManager = null;
		}
		// The handler is cleared too, so after a later start setAudioDevicesEvHandler must be
		// called again.
		audioDevicesEvHandler = null;
		started = false;
		return 0;
	}
	
	@Override
	public final void setAudioDevicesEvHandler(ISccAudioDevicesEvHandler handler) {
		// Can be called before start as well as after it; the adapter reads this field when each
		// event arrives.
		audioDevicesEvHandler = handler;	
	}

	@Override
	public final int setPlaybackDevice(int devicePlaybackId) {
		SccBluetoothManager manager = bluetoothManager;
		ThreadUtils.checkIsOnMainThread();
		// An id outside the available set is only logged; it is still stored as the user's choice
		// below.
		if (!manager.audioDevices.contains(devicePlaybackId)) {
			Log.e("SccBluetoothManager", "Can not select " + devicePlaybackId + " from available " + manager.audioDevices);
		}
		// Selecting the device that is already selected only logs; no path here returns anything
		// other than 0.
		if (manager.selectedAudioDevice == devicePlaybackId) {
			Log.e("SccBluetoothManager", "has select device" + manager.selectedAudioDevice + ",user=" + devicePlaybackId);
		} else {
			// The request is recorded as the user's choice, and then updateAudioDeviceState is
			// run.
			manager.userSelectedAudioDevice = devicePlaybackId;
			manager.updateAudioDeviceState();
		}
		return 0;
	}

	@Override
	public final int getPlaybackDevice() {
		SccBluetoothManager manager = bluetoothManager;
		ThreadUtils.checkIsOnMainThread();
		return manager.selectedAudioDevice;
	}

	@Override
	public final Set<Integer> getPlaybackDevicesList() {
		SccBluetoothManager manager = bluetoothManager;
		ThreadUtils.checkIsOnMainThread();
		// Returns a read-only copy, so callers neither see later changes nor can modify the
		// manager's set.
		return Collections.unmodifiableSet(new HashSet<Integer>(manager.audioDevices));
	}
	
}
