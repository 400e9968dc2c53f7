/*
 * Samples Android CPU load on a background scheduler and logs it. Every 2000 ms a CpuMonitorTask
 * calls sample(), which reads per-core frequencies from sysfs and cumulative counters from
 * /proc/stat. It pushes frequency, user, system and combined ratios into four five-slot
 * CpuSampleWindow rings. The first sample lazily runs init() to find the core count and sysfs
 * paths. Once 6000 ms have passed since the last log, the task logs formatStats(), which prints
 * current and average percentages, per-core loads and battery level. sample, formatStats,
 * resetWindows and the percent getters are synchronized on the monitor, so the scheduler thread
 * and other callers see consistent windows.
 */
package tb.sccengine.scc.cpu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class CpuMonitor 
{
    private static final String TAG = "SccCpuMonitor";

    /**
     * Period of the fixed-rate sampling task started by restartScheduler.
     */
    private static final int SAMPLE_INTERVAL_MS = 2000;
    /**
     * Minimum gap between logged stat lines; package-visible because CpuMonitorTask compares
     * against it.
     */
    static final int LOG_INTERVAL_MS = 6000;
    private static final int WINDOW_SIZE = 5;

    /**
     * Application context, used only to fetch the sticky battery intent.
     */
    private final Context context;

    private boolean initialized = false;
    private ScheduledExecutorService executor;

    /**
     * User and system windows hold shares of elapsed CPU time, and the freq window holds the
     * smoothed current-to-max frequency ratio. The total window holds their product. All are
     * fractions where 1.0 means 100%.
     */
    private final CpuSampleWindow userWindow;
    private final CpuSampleWindow systemWindow;
    private final CpuSampleWindow totalWindow;

    private final CpuSampleWindow freqWindow;

    /**
     * Set only by init(); if the present file cannot be parsed it stays 0, and from then on every
     * sample() returns false.
     */
    private int coreCount;
    private long[] maxFreqKhz;
    private String[] maxFreqPaths;
    private String[] curFreqPaths;
    private double[] coreLoads;
    private int activeCores;
    /**
     * Previous /proc/stat totals, used as the baseline for the next delta.
     */
    private CpuStat lastStat;

    private boolean overuse;
    /**
     * elapsedRealtime of the last logged line, written by the sampling task and reset whenever the
     * windows are reset.
     */
    long lastLogTimeMs;

    /**
     * Takes one sample and logs formatStats when at least LOG_INTERVAL_MS has passed since
     * lastLogTimeMs, the same steps CpuMonitorTask.run performs.
     */
    private static void maybeLogStats(CpuMonitor monitor)
    {
        if (monitor.sample()
            && SystemClock.elapsedRealtime() - monitor.lastLogTimeMs >= LOG_INTERVAL_MS)
        {
            monitor.lastLogTimeMs = SystemClock.elapsedRealtime();
            Log.d(TAG, monitor.formatStats());
        }
    
    }

    /**
     * Keeps the application context rather than the one passed in, creates empty windows and
     * starts sampling at once; init is deferred to the first sample on the scheduler thread.
     */
    private CpuMonitor(Context context)
    {
        Log.d(TAG, "SccCpuMonitor ctor.");
        this.context = context.getApplicationContext();
        userWindow = new CpuSampleWindow();
        systemWindow = new CpuSampleWindow();
        totalWindow = new CpuSampleWindow();
        freqWindow = new CpuSampleWindow();
        lastLogTimeMs = SystemClock.elapsedRealtime();
        restartScheduler();
        return;
    }

    private void pause()
    {
        if (executor != null)
        {
            Log.d(TAG, "pause");
            // shutdownNow interrupts a sample in progress; nulling the executor marks the monitor
            // as paused, which reset() checks.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void resume()
    {
        Log.d(TAG, "resume");
        // Clearing the windows first keeps averages from mixing samples taken before the pause
        // with new ones.
        resetWindows();
        restartScheduler();
    }

    private synchronized void reset()
    {
        // Only acts while a scheduler exists, so a paused monitor keeps its last values.
        if (executor != null)
        {
            Log.d(TAG, "reset");
            resetWindows();
            overuse = false;
        }
    }

    private synchronized int currentCpuPercent()
    {
        // Uses the latest user and system shares, e.g. 0.3 and 0.1 give 40.
        return toPercent(userWindow.lastValue + systemWindow.lastValue);
    }

    private synchronized int averageCpuPercent()
    {
        // Averages divide by all five slots, so until five samples exist the result is pulled
        // toward zero.
        return toPercent(userWindow.getAverage()+ systemWindow.getAverage());
    }

    private synchronized int averageFreqPercent()
    {
        return toPercent(freqWindow.getAverage());
    }

    private void restartScheduler()
    {
        // Stops any earlier executor first, so only one sampling thread runs at a time.
        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }

        executor = Executors.newSingleThreadScheduledExecutor();
        // A zero initial delay makes the first sample, and with it init(), run at once on the new
        // thread.
        executor.scheduleAtFixedRate(
            new CpuMonitorTask(this), 0L, SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS);

        return;
    }

    private void logIfDue()
    {

        if (sample()) 
        {
            if (SystemClock.elapsedRealtime() - lastLogTimeMs >= LOG_INTERVAL_MS)
            {
                lastLogTimeMs = SystemClock.elapsedRealtime();
                Log.d(TAG, formatStats());
            }
        }
        return;

    }

    /**
     * Runs from the first sample(). initialized is set even when parsing fails, so a failed read
     * is not retried and coreCount stays 0.
     */
    private void init()
    {

        // Get the number of present CPUs. This is calculated by reading the file
        // /sys/devices/system/cpu/present, which should contain "n_cores-m_cores" (ex. 0-3 if the
        // system has 4 cores).
        FileReader fileReader;
        BufferedReader bufferedReader;
        Scanner scanner = null;

        try 
        {
            fileReader = new FileReader("/sys/devices/system/cpu/present");
            try 
            {
                bufferedReader = new BufferedReader(fileReader);

                // Read the numbers before and after the "-" character
                scanner = new Scanner(bufferedReader).useDelimiter("[-\n]");

                // Skip the first number (of present cores).
                scanner.nextInt();
                // The second number is the highest core index, so "0-7" yields 8; the first number
                // does not enter the count.
                coreCount = 1 + scanner.nextInt();
                scanner.close();
            } 
            catch (Exception e) 
            {
                Log.e(TAG, "Cannot do CPU stats due to /sys/devices/system/cpu/"
                                + "present parsing problem");
            } 
            finally 
            {
                // Runs even when parsing throws; an IOException from close is caught by the outer
                // handler.
                fileReader.close();
            }
        } 
        catch (FileNotFoundException e) 
        {
            Log.e(TAG, "Cannot do CPU stats since /sys/devices/system/cpu/present "
                            + "is missing");
        }
        catch (IOException e) 
        {
            Log.e(TAG, "Error closing file");
        }

        // With coreCount 0 these are empty arrays, and sample() returns before indexing them.
        maxFreqKhz = new long[coreCount];
        maxFreqPaths = new String[coreCount];
        curFreqPaths = new String[coreCount];
        coreLoads = new double[coreCount];
        for (int coreIndex = 0; coreIndex < coreCount; coreIndex++) 
        {
            maxFreqKhz[coreIndex] = 0;
            coreLoads[coreIndex] = 0;
            // Max paths are read only until a positive value is cached; current paths are read on
            // every sample.
            maxFreqPaths[coreIndex] = 
                "/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/cpuinfo_max_freq";
            curFreqPaths[coreIndex] = 
                "/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/scaling_cur_freq";
        }
        // A zero baseline means the first successful sample's deltas are the totals since boot.
        lastStat = new CpuStat(0, 0, 0);
        resetWindows();
        initialized = true;
        return;
    }

    private synchronized void resetWindows()
    {
        userWindow.reset();
        systemWindow.reset();
        totalWindow.reset();
        freqWindow.reset();
        // Restarting the log timer delays the next log line by a full interval after any reset.
        lastLogTimeMs = SystemClock.elapsedRealtime();
        return;
    }

    private int batteryPercent()
    {

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // With a null receiver, registerReceiver registers nothing and just returns the sticky
        // battery-changed intent.
        Intent batteryIntent = context.registerReceiver(null, iFilter);

        // Get battery level.
        int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The level is scaled to the reported scale, e.g. level 45 of scale 50 gives 90. A
        // non-positive scale yields 0 instead of dividing by it.
        return (batteryScale > 0) 
            ? (int) (100.0f * batteryLevel / batteryScale) : 0;
    }

    /**
     * Returns true only when all four windows got a new sample. A failed read or a zero delta
     * leaves the windows and lastStat unchanged.
     */
    final synchronized boolean sample()
    {
        boolean success;

        if (!initialized) init();

        //
        // CPU.
        //

        if (coreCount == 0)
        {
            return false;
        }

        // activeCores and coreLoads are rebuilt on each call, so formatStats shows this pass even
        // if the sample later fails.
        activeCores = 0;
        long cFreqSum = 0;
        long mFreqSum = 0;
        long mFreq = 0;
        for (int coreIndex = 0; coreIndex < coreCount; coreIndex++)
        {
            // Get max frequency of the core.
            coreLoads[coreIndex] = 0;
            if (maxFreqKhz[coreIndex] == 0)
            {
                // Max frequency unknown, try to read it from sysfs.
                // If it cannot be read, the previous core's max frequency is kept.
                long readFreq = readFreqKhz(maxFreqPaths[coreIndex]);
                if (readFreq > 0)
                {
                    mFreq = readFreq;
                    Log.d(TAG, "Core " + coreIndex + ". Max frequency: " + mFreq);
                    maxFreqKhz[coreIndex] = mFreq;
                    // The path is cleared only after a positive max is cached, so this branch
                    // never reads a null path afterwards.
                    maxFreqPaths[coreIndex] = null; // Don't need the path anymore.
                }
            } 
            else 
            {
                // Max frequency already known.
                mFreq = maxFreqKhz[coreIndex];
            }

            // Get current frequency and increase sum.
            long cFreq = readFreqKhz(curFreqPaths[coreIndex]);
            // A core whose current frequency reads 0 still adds the carried max to mFreqSum,
            // lowering the ratio, but is not counted as active.
            if (cFreq != 0 || mFreq != 0) // Add if at least one value is valid.
            {
                if (cFreq > 0) activeCores++;
                cFreqSum += cFreq;
                mFreqSum += mFreq;

                // Calculate load.
                if (mFreq > 0)
                {
                    // Per-core load is current over max, e.g. 1200000 kHz of 2000000 kHz gives
                    // 0.6.
                    coreLoads[coreIndex] = (double) cFreq / mFreq;
                }
            }
        }

        // Cannot have any valid values for CPU load if current and max frequency
        // could not be read.
        if (cFreqSum == 0 || mFreqSum == 0) 
        {
            Log.e(TAG, "Could not read max or current frequency for any CPU");
            return false;
        }

        // Calculate CPU frequency load.
        double cpuFreqRatio = (double) cFreqSum / mFreqSum;
        if(freqWindow.lastValue > 0)
        {
          // Smooths by averaging with the previous sample, e.g. a new 0.6 after 0.8 gives 0.7;
          // skipped while there is no earlier value.
          cpuFreqRatio = (cpuFreqRatio + freqWindow.lastValue) * 0.5;
        }

        // Also get CPU idle time.
        CpuStat stat = readCpuStat();
        if (stat == null)
        {
            return false;
        }

        // Calculate differential values.
        long diffUserTime= stat.userTime - lastStat.userTime;
        long diffSystemTime = stat.systemTime - lastStat.systemTime;
        long diffIdleTime = stat.idleTime - lastStat.idleTime;
        long finalDiffTime = diffUserTime + diffSystemTime + diffIdleTime;
        // A zero time delta occurs when /proc/stat has not advanced; this check keeps the
        // divisions below from using it.
        if(cpuFreqRatio != 0 && finalDiffTime != 0)
        {
            freqWindow.addSample(cpuFreqRatio);
            // Example: deltas of 30 user, 10 system and 60 idle give 0.3 and 0.1, and with a freq
            // ratio of 0.7 the total sample is 0.7 × 0.4 = 0.28.
            double userTimeRatio = (double)diffUserTime / finalDiffTime;
            userWindow.addSample(userTimeRatio);
            double systemTimeRatio = (double)diffSystemTime / finalDiffTime;
            systemWindow.addSample(systemTimeRatio);
            totalWindow.addSample(cpuFreqRatio * (userTimeRatio + systemTimeRatio));
            // lastStat advances only on success, so after a skipped sample the next delta spans
            // both periods.
            lastStat = stat;
            success = true;
        }
        else
        {
            success = false;
        }

        return success;
    }

    /**
     * Each metric prints as latest/average percent, followed by active cores, per-core loads,
     * battery and an overuse marker when that flag is set.
     */
    final synchronized String formatStats()
    {
        StringBuilder stringBuilder = new StringBuilder();

        // CPU.
        stringBuilder.append("CPU User: ")
            .append(toPercent(userWindow.lastValue)).append("/")
            .append(toPercent(userWindow.getAverage()))
                .append(". System: ")
            .append(toPercent(systemWindow.lastValue)).append("/")
            .append(toPercent(systemWindow.getAverage()))
                .append(". Freq: ")
            .append(toPercent(freqWindow.lastValue)).append("/")
            .append(toPercent(freqWindow.getAverage()))
                .append(". Total usage: ")
            .append(toPercent(totalWindow.lastValue)).append("/")
            .append(toPercent(totalWindow.getAverage()))
                .append(". Cores: ").append(activeCores);
        stringBuilder.append("( ");
        for (int i = 0; i < coreCount; i++)
        {
            stringBuilder.append(toPercent(coreLoads[i])).append(" ");
        }
        stringBuilder.append("). Battery: ").append(batteryPercent());
        if (overuse) 
        {
            stringBuilder.append(". Overuse.");
        }

        return stringBuilder.toString();
    }

    private static int toPercent(double value) 
    {
        // Rounds half up for non-negative fractions, e.g. 0.456 gives 46; negative values truncate
        // toward zero after the offset.
        return (int) (value * 100 + 0.5);
    }

    private static long parseLong(String value) 
    {
        // Unparsable input, including a null line, yields 0, which callers treat as no value.
        long result = 0;
        try 
        {
            result = Long.parseLong(value);
        } 
        catch (NumberFormatException e) 
        {
            Log.e(TAG, "parseLong error.", e);
        }
        return result;
    }

    // Read a single integer value from the named file. Return the read value
    // or if an error occurs return 0.
    private static long readFreqKhz(String fileName) 
    {
        long number = 0; // Start with 0
        BufferedReader reader;
        try 
        {
            reader = new BufferedReader(new FileReader(fileName));
            try 
            {
                String line = reader.readLine();
                // An empty file yields a null line, which parseLong turns into 0.
                number = parseLong(line);
            } 
            finally 
            {
                reader.close();
            }
        } 
        catch (FileNotFoundException e) 
        {
        } 
        catch (IOException e) 
        {
            // File access error
        }
        return number;
    }

    // Read the current utilization of all CPUs using the cumulative first line
    // of /proc/stat.
    private static CpuStat readCpuStat() 
    {
        long userTime = 0;
        long systemTime = 0;
        long idleTime = 0;
        try 
        {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
            try 
            {
                // A null first line makes split throw, and the catch below turns that into a null
                // result.
                String[] lines = reader.readLine().split("\\s+");
                int length = lines.length;
                // Fields are taken by position from the aggregate cpu line, where index 0 is the
                // label.
                if (length >= 5)
                {
                    userTime = parseLong(lines[1]) + parseLong(lines[2]); // user + nice
                    systemTime = parseLong(lines[3]); // system
                    idleTime = parseLong(lines[4]); // idle
                }
                // iowait is counted as user time and irq plus softirq as system time; fields after
                // index 7 are not read.
                if (length >= 8)
                {
                  userTime += parseLong(lines[5]); // iowait
                  systemTime += parseLong(lines[6]) + parseLong(lines[7]); // irq + softirq
                }
            } 
            catch (Exception e) 
            {
                Log.e(TAG, "Problems parsing /proc/stat", e);
                // Returning inside try still runs the finally block, so the reader is closed.
                return null;
            }
            finally 
            {
                reader.close();
            }
        } 
        catch (FileNotFoundException e) 
        {
            Log.e(TAG, "Cannot open /proc/stat for reading", e);
            return null;
        } 
        catch (IOException e) 
        {
            Log.e(TAG, "Problems reading /proc/stat", e);
            return null;
        } 
        return new CpuStat(userTime, systemTime, idleTime);
    }
}
