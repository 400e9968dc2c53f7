/*
 * Declares the six callbacks that hand over stats objects: video and audio send and receive stats,
 * VideoSendBwe stats and system stats, one object per call. SccEngineMediaStatsObserverJNImpl
 * implements it and relays each object to the app's observer.
 */
package tb.sccengine.scc.core;

import tb.sccengine.scc.mediastats.SccEngineAudioRecvStats;
import tb.sccengine.scc.mediastats.SccEngineAudioSendStats;
import tb.sccengine.scc.mediastats.SccEngineSystemStats;
import tb.sccengine.scc.mediastats.SccEngineVideoRecvStats;
import tb.sccengine.scc.mediastats.SccEngineVideoSendBweStats;
import tb.sccengine.scc.mediastats.SccEngineVideoSendStats;

public interface ISccEngineMediaStatsObserverJNI {
    void onVideoSendStats(SccEngineVideoSendStats stats);
    void onVideoRecvStats(SccEngineVideoRecvStats stats);
    void onAudioSendStats(SccEngineAudioSendStats stats);
    void onAudioRecvStats(SccEngineAudioRecvStats stats);
    void onVideoSendBweStats(SccEngineVideoSendBweStats stats);
    void onSystemStats(SccEngineSystemStats stats);
}
