package tb.sccengine.scc.cpu;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU facts of this device, read from /proc and /sys: the name of the chip, the core count, the
 * highest core frequency and the load since the previous reading.
 */
public final class CpuInfo {
    private static final String TAG = "SccCpuInfo";

    private static long sLastBusy = 0;
    private static long sLastTotal = 0;

    /**
     * The Hardware line of /proc/cpuinfo, else its first model name line, else Build.HARDWARE.
     */
    public static String getCpuInfo() {
        String modelName = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String key = line.substring(0, colon).trim();
                    if (key.equals("Hardware")) {
                        return line.substring(colon + 1).trim();
                    }
                    if (modelName == null && key.equals("model name")) {
                        modelName = line.substring(colon + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read /proc/cpuinfo", e);
        }
        return modelName != null ? modelName : Build.HARDWARE;
    }

    /**
     * Busy share of all cores, in percent, since the previous call (since boot on the first call),
     * from the first line of /proc/stat. Returns -1 when it cannot be read.
     */
    public static synchronized float getCpuUsage() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
            String[] fields;
            try {
                // "cpu  user nice system idle iowait irq softirq steal ..."
                fields = reader.readLine().trim().split("\\s+");
            } finally {
                reader.close();
            }
            long total = 0;
            for (int i = 1; i < fields.length && i <= 8; i++) {
                total += Long.parseLong(fields[i]);
            }
            long busy = total - Long.parseLong(fields[4]) - Long.parseLong(fields[5]);
            long dTotal = total - sLastTotal;
            long dBusy = busy - sLastBusy;
            sLastTotal = total;
            sLastBusy = busy;
            return dTotal <= 0 ? 0f : 100f * dBusy / dTotal;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot read /proc/stat", e);
            return -1f;
        }
    }

    /**
     * Highest cpuinfo_max_freq over the cores, in kHz; -1 when no core reports one.
     */
    public static int getMaxCpuFreq() {
        int maxFreq = -1;
        for (int i = 0; i < getCpuCount(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.isFile()) {
                continue;
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    maxFreq = Math.max(maxFreq, Integer.parseInt(reader.readLine().trim()));
                } finally {
                    reader.close();
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot read " + file, e);
            }
        }
        return maxFreq;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
