/*
 * Public-field holder of audio send packet and byte counters and an input level.
 */
package tb.sccengine.scc.mediastats;

public class SccEngineAudioSendStats {
    public int uid;
    public int packetsSent;
    public int packetsLost;
    public long bytesSent;

    public short inputLevel;
}
