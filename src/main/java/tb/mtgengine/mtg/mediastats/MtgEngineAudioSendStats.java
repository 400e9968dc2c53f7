/*
 * Audio send counters for one uid: packets, loss, bytes and the input level.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineAudioSendStats {
    public int uid;
    public int packetsSent;
    public int packetsLost;
    public long bytesSent;

    public short inputLevel;
}
