/*
 * Lists video capture devices by index and binds a device id to a stream id.
 */
package tb.sccengine.scc;

/**
 * Video capture devices, got from SccEngine.getInterface(2).
 */
public interface SccVideoDeviceMgrKit {
	int getDevicesCount();

	int getDeviceInfo(int index, StringBuffer deviceName, StringBuffer deviceId);

	int setDevice(String deviceId, String streamId);

	int getDevice(StringBuffer deviceId, String streamId);
}
