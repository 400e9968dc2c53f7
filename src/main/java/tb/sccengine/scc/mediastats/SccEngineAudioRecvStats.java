/*
 * Public-field holder of audio receive packet, byte and decoding counters plus an output level,
 * keyed by uid.
 */
package tb.sccengine.scc.mediastats;

public class SccEngineAudioRecvStats {
    public int uid;
    public int packetsReceived;
    public int packetsLost;
    public long bytesReceived;

    public int decodingNormal;
    public int decodingPLC;
    public int decodingPLCCNG;

    public short outputLevel;
}
