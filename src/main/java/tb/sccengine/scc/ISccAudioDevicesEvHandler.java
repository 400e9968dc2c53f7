/*
 * Callback base for playout-device changes; every method is an empty default, so subclasses
 * override only what they need.
 */
package tb.sccengine.scc;

import java.util.Set;

public abstract class ISccAudioDevicesEvHandler {
	public void onPlayoutDeviceAdd(int device) {}
	
	public void onPlayoutDeviceRemove(int device) {}
	
	public void onPlayoutDeviceChanged(int selectedDevice, Set<Integer> availableDevices) {}
}
