/*
 * Snapshot of CPU usage, memory load, physical memory and working set size.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineSystemStats {

    public int idleCpuUsage;
    public int memoryLoad;
    public int totalCpuUsage;
    public long totalPhys;
    public long workingSetSize;

}
