package tb.mtgengine.mtg;

import tb.mtgengine.mtg.mediastats.MtgEngineAudioRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineAudioSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineOtherDataSendStats;
import tb.mtgengine.mtg.mediastats.MtgEngineSystemStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoRecvStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendBweStats;
import tb.mtgengine.mtg.mediastats.MtgEngineVideoSendStats;

/**
 * Each statistics callback receives one object of its own stats type and has an empty default
 * body. A subclass overrides only the streams it tracks, and stats for callbacks it does not
 * override are simply dropped. onVideoSendBweStats covers a single video stream per call.
 */
public abstract class IMtgEngineMediaStatsObserver {

    /**
     * Send audio stream statistics.
     * @param stats description: Audio send stream related statistics.
     struct NMtgEngineAudioSendStats
     * @see tb::mtgengine::mtg::MtgEngineAudioSendStats
     */
    public void onAudioSendStats(MtgEngineAudioSendStats stats) {}

    /**
     * Receive audio stream statistics.
     *
     * @param stats description: Audio receive stream related statistics.
     struct NMtgEngineAudioRecvStats
     * @see tb::mtgengine::mtg::MtgEngineAudioRecvStats
     */
    public void onAudioRecvStats(MtgEngineAudioRecvStats stats) {}

    /**
     * Send Video stream statistics.
     * @param stats description: Video send stream related statistics.
     struct NMtgEngineVideoSendStats
     @see tb::mtgengine::mtg::MtgEngineVideoSendStats
     */
    public void onVideoSendStats(MtgEngineVideoSendStats stats) {}

    /**
     * Receive Video Stream Statistics.
     *
     * @param stats description: Video receive stream related statistics.
     struct NMtgEngineVideoRecvStats
     @see tb::mtgengine::mtg::MtgEngineVideoRecvStats
     */
    public void onVideoRecvStats(MtgEngineVideoRecvStats stats) {}

    /**
     * Sends the Gcc Video Bwe statistics for one video stream.
     * @param stats description: Gcc Video Bwe Statistics.
     struct NMtgEngineGccVideoBwe
     On iOS, usage of the acquired callback:
     If the expectedBitrateBps value is larger than the external media source encoder's encode bitrate, after encoding, raise properly the encoder bit rate
     if the expectedBitrateBps value is smaller than the external media source encoder's encode bitrate, after encoding, lower properly the encoder bit rate
     */
    public void onVideoSendBweStats(MtgEngineVideoSendBweStats stats) {}

    /**
     * Send custom data stream statistics.
     * @param stats description: Custom data send stream related statistics.
     struct NMtgEngineOtherDataSendStats
     * @see tb::mtgengine::mtg::MtgEngineOtherDataSendStats
     */
    public void onOtherDataSendStats(MtgEngineOtherDataSendStats stats) {}

    /**
     * Receive custom data stream statistics.
     *
     * @param stats description: Custom data receive stream related statistics.
     struct NMtgEngineOtherDataRecvStats
     * @see tb::mtgengine::mtg::MtgEngineOtherDataRecvStats
     */
    public void onOtherDataRecvStats(MtgEngineOtherDataRecvStats stats) {}


    /**
     * System Statistics.
     * @param stats description: System related statistics.
     struct MtgEngineSystemStats
     * @see tb::mtgengine::mtg::MtgEngineSystemStats
     */
    public void onSystemStats(MtgEngineSystemStats stats) {}
}
