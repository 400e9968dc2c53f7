/*
 * Wraps a SccVideoDeviceMgrBridge behind an opened flag and main-thread checks, so video device
 * listing and selection reach the bridge only while the manager is marked open. Each device method
 * first asserts it runs on the main thread. When open it forwards to the bridge. When closed it
 * returns a fixed code: getDevicesCount gives 0 and the others give 6. destroy is synchronized and
 * clears the flag.
 */
package tb.sccengine.scc;

import tb.sccengine.scc.bridge.SccVideoDeviceMgrBridge;
import tb.sccengine.scc.cpu.MainThreadCheck;

public final class SccVideoDeviceMgrImpl implements SccVideoDeviceMgrKit
{
    boolean opened = false;
    private SccVideoDeviceMgrBridge bridge = null;

    public SccVideoDeviceMgrImpl()
    {
        this.bridge = new SccVideoDeviceMgrBridge();
    }

    /**
     * Returns 8 without changing anything when already open; otherwise sets the flag and returns
     * 0.
     */
    private int open()
    {
        if (opened) 
        {
            return 8;
        }

        opened = true;

        {
            return 0;
        }
    }

    public final synchronized int destroy()
    {
        if (!opened) 
        {
            // Closing an already closed manager is reported as 6, the same code the device calls
            // return while closed.
            return 6;
        }

        opened = false;

        return 0;
    }

    @Override
    public final int getDevicesCount()
    {
        MainThreadCheck.assertMainThread();

        if (!opened) return 0;

        return bridge.getDevicesCount();
    }

    @Override
    public final int getDeviceInfo(int index, StringBuffer deviceName, StringBuffer deviceId)
    {
        MainThreadCheck.assertMainThread();

        if (!opened) return 6;

        return bridge.getDeviceInfo(index, deviceName, deviceId);
    }

    @Override
    public final int setDevice(String deviceId, String streamId)
    {
        MainThreadCheck.assertMainThread();

        if (!opened) return 6;

        return bridge.setDevice(deviceId, streamId);
    }

    @Override
    public final int getDevice(StringBuffer deviceId, String streamId)
    {
        MainThreadCheck.assertMainThread();

        if (!opened) return 6;

        return bridge.getDevice(deviceId, streamId);

    }

}
