/*
 * Lifecycle states of the audio manager; BluetoothManager starts in UNINITIALIZED.
 */
package tb.mtgengine.mtg.util.bluetooth;

/**
 * 音频管理状态
 */
public enum AudioManagerState {
    UNINITIALIZED,
    RUNNING,
}
