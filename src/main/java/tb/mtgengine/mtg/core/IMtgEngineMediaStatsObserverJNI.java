/*
 * Lists the callbacks that native code uses to deliver media statistics, one for each stats type,
 * each carrying a single stats object. MtgEngineBridge.setStatsObserver takes this type, and
 * MtgEngineMediaStatsObserverJNImpl implements it by relaying each call to an
 * IMtgEngineMediaStatsObserver.
 */
package tb.mtgengine.mtg.core;

import tb.mtgengine.mtg.mediastats.MtgEngineAudioRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineSystemStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendBweStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendStats;

public interface IMtgEngineMediaStatsObserverJNI {
    void onVideoSendStats(MtgEngineVideoSendStats stats);
    void onVideoRecvStats(MtgEngineVideoRecvStats stats);
    void onAudioSendStats(MtgEngineAudioSendStats stats);
    void onAudioRecvStats(MtgEngineAudioRecvStats stats);
    void onVideoSendBweStats(MtgEngineVideoSendBweStats stats);
    void onOtherDataSendStats(MtgEngineOtherDataSendStats stats);
    void onOtherDataRecvStats(MtgEngineOtherDataRecvStats stats);
    void onSystemStats(MtgEngineSystemStats stats);
}
