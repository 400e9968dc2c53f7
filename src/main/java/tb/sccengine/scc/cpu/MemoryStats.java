package tb.sccengine.scc.cpu;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory of this device, from the MemTotal line of /proc/meminfo.
 */
public final class MemoryStats {
    private static final String TAG = "SccMemoryStats";

    /**
     * Total RAM in bytes, -1 when unknown.
     */
    public static long getTotalMemory(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // "MemTotal:       16314436 kB"
                    if (line.startsWith("MemTotal:")) {
                        String[] fields = line.split("\\s+");
                        return Long.parseLong(fields[1]) * 1024L;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot read /proc/meminfo", e);
        }
        return -1;
    }

    /**
     * Total RAM in bytes, as SccEngineBridge.getMemoryInfo reports it.
     */
    public static long getMemoryBytes(Context context) {
        return getTotalMemory(context);
    }
}
