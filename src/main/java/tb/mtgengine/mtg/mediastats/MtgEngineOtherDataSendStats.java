/*
 * Byte counters for sent non-media data, bytes sent and bytes lost.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineOtherDataSendStats {

    public long bytesSent;
    public long bytesLost;
}
