/*
 * Runnable the monitor's scheduler runs each sample interval. It takes one sample and, once
 * LOG_INTERVAL_MS has elapsed since the last log, records the time and logs formatted stats.
 */
package tb.sccengine.scc.cpu;

import android.os.SystemClock;
import android.util.Log;

final class CpuMonitorTask implements Runnable
{
	final CpuMonitor monitor;
	
    CpuMonitorTask(CpuMonitor monitor)
	{
        this.monitor = monitor;
        return;
    }
	
    @Override
    public final void run()
    {
          if (monitor.sample()) 
          {
              if (SystemClock.elapsedRealtime() - monitor.lastLogTimeMs >= CpuMonitor.LOG_INTERVAL_MS)
              {
                  monitor.lastLogTimeMs = SystemClock.elapsedRealtime();
                  Log.d("SccCpuMonitor", monitor.formatStats());
              }
          }
          return;
    }
	
}
