package tb.sccengine.scc.bridge;

public class SccVideoDeviceMgrBridge {
    public native int getDevicesCount();
    /**
     * Appends the name and the id of device index to the two buffers.
     */
    public native int getDeviceInfo(int index, StringBuffer deviceName, StringBuffer deviceId);
    public native int setDevice(String deviceId, String streamId);
    /**
     * Appends the id of the device that feeds streamId to deviceId.
     */
    public native int getDevice(StringBuffer deviceId, String streamId);
}
