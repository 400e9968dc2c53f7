package tb.sccengine.scc;

import java.util.Set;

/**
 * The defaults are empty, so a subclass overrides only the device events it needs.
 */
public abstract class ISccAudioDevicesEvHandler {
	public void onPlayoutDeviceAdd(int p) {}
	
	public void onPlayoutDeviceRemove(int p) {}
	
	public void onPlayoutDeviceChanged(int p, Set<Integer> devicesAvaiblible) {}
}
