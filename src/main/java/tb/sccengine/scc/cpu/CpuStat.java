/*
 * Immutable snapshot of cumulative user, system and idle counters from one /proc/stat read.
 */
package tb.sccengine.scc.cpu;

final class CpuStat 
{
	final long userTime;
	final long systemTime;
	final long idleTime;
	
	CpuStat(long userTime, long systemTime, long idleTime)
	{
		this.userTime = userTime;
		this.systemTime = systemTime;
		this.idleTime = idleTime;
	}
}
