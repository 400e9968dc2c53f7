/*
 * Bandwidth estimate figures for one uid's video sending: available bandwidth, encoder target and
 * actual bitrates, transmit, retransmit and bucket delay.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineVideoSendBweStats {

    public int uid;
    public int availableSendBandwidth;
    public int targetEncBitrate;
    public int actualEncBitrate;
    public int transmitBitrate;
    public int retransmitBitrate;
    public int bucketDelay;
}
