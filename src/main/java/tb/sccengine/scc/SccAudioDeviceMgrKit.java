package tb.sccengine.scc;

import java.util.Set;

/**
 * Audio playout devices, got from SccEngine.getInterface(1). Device ids are those of
 * macros.SccAudioPlayOutDeviceType.
 */
public interface SccAudioDeviceMgrKit {
	void setAudioDevicesEvHandler(ISccAudioDevicesEvHandler handler);

	int setPlaybackDevice(int devicePlaybackId);

	int getPlaybackDevice();

	Set<Integer> getPlaybackDevicesList();
}
