package tb.sccengine.scc.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import tb.sccengine.scc.bridge.SccVideoDeviceMgrBridge;

/**
 * Stand-in for the native video device manager behind SccVideoDeviceMgrBridge: a phone's two
 * cameras, and which camera feeds which stream (the front camera unless set otherwise).
 */
@Implements(SccVideoDeviceMgrBridge.class)
public class ShadowSccVideoDeviceMgrBridge {
    /** name, id */
    static final String[][] CAMERAS = {{"front camera", "1"}, {"back camera", "0"}};
    static final Map<String, String> sStreamDevices = new HashMap<>();

    @Implementation
    protected int getDevicesCount() {
        return CAMERAS.length;
    }

    @Implementation
    protected int getDeviceInfo(int index, StringBuffer deviceName, StringBuffer deviceId) {
        if (index < 0 || index >= CAMERAS.length) {
            return 3;
        }
        deviceName.append(CAMERAS[index][0]);
        deviceId.append(CAMERAS[index][1]);
        return 0;
    }

    @Implementation
    protected int setDevice(String deviceId, String streamId) {
        if (cameraIndex(deviceId) < 0 || streamId == null || streamId.isEmpty()) {
            return 3;
        }
        sStreamDevices.put(streamId, deviceId);
        return 0;
    }

    @Implementation
    protected int getDevice(StringBuffer deviceId, String streamId) {
        deviceId.append(deviceOf(streamId));
        return 0;
    }

    static String deviceOf(String streamId) {
        String id = sStreamDevices.get(streamId);
        return id != null ? id : CAMERAS[0][1];
    }

    static int cameraIndex(String deviceId) {
        for (int i = 0; i < CAMERAS.length; i++) {
            if (CAMERAS[i][1].equals(deviceId)) {
                return i;
            }
        }
        return -1;
    }
}
