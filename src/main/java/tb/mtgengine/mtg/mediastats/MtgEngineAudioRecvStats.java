/*
 * Audio receive counters for one uid: packets, loss, bytes, counts per decoding mode and the
 * output level.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineAudioRecvStats {
    public int uid;
    public int packetsReceived;
    public int packetsLost;
    public long bytesReceived;

    public int decodingNormal;
    public int decodingPLC;
    public int decodingPLCCNG;

    public short outputLevel;
}
