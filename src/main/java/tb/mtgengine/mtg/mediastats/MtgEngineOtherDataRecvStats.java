/*
 * Byte counters for received non-media data, bytes received and bytes lost.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineOtherDataRecvStats {

    public long bytesReceived;
    public long bytesLost;
}
