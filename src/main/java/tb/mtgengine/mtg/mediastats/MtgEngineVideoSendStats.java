/*
 * Video send counters for one uid and source ID: packets, loss, bytes, frame size, frame rate and
 * PLIs received.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineVideoSendStats {

    public int uid;
    public int packetsSent;
    public int packetsLost;
    public long bytesSent;
    public int width;
    public int height;
    public int framerate;
    public int plisReceived;
    public String sourceID;
}
