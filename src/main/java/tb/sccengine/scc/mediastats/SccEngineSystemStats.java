/*
 * Public-field holder of CPU usage, memory load and physical memory figures.
 */
package tb.sccengine.scc.mediastats;

public class SccEngineSystemStats {

    public int idleCpuUsage;
    public int memoryLoad;
    public int totalCpuUsage;
    public long totalPhys;
    public long workingSetSize;

}
