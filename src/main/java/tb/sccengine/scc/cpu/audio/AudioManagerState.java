package tb.sccengine.scc.cpu.audio;

/**
 * Life of an SccBluetoothManager: RUNNING between SccBluetoothAudioDeviceMgr's start and destroy.
 */
public enum AudioManagerState {
    UNINITIALIZED,
    RUNNING
}
