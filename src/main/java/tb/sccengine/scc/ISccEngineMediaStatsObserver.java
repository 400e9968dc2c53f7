/*
 * Observer base for media statistics, with one callback each for video send, video receive, audio
 * send, audio receive, VideoSendBwe and system stats. Each callback does nothing by default, so
 * subclasses override only the ones they read.
 */
package tb.sccengine.scc;

import tb.sccengine.scc.mediastats.SccEngineAudioRecvStats;
import tb.sccengine.scc.mediastats.SccEngineAudioSendStats;
import tb.sccengine.scc.mediastats.SccEngineSystemStats;
import tb.sccengine.scc.mediastats.SccEngineVideoRecvStats;
import tb.sccengine.scc.mediastats.SccEngineVideoSendBweStats;
import tb.sccengine.scc.mediastats.SccEngineVideoSendStats;

public abstract class ISccEngineMediaStatsObserver {
	public void onVideoSendStats(SccEngineVideoSendStats stats) {}
	
	public void onVideoRecvStats(SccEngineVideoRecvStats stats) {}
	
	public void onAudioSendStats(SccEngineAudioSendStats stats) {}
	
	public void onAudioRecvStats(SccEngineAudioRecvStats stats) {}
	
	public void onVideoSendBweStats(SccEngineVideoSendBweStats stats) {}
	
	public void onSystemStats(SccEngineSystemStats stats) {}
}
