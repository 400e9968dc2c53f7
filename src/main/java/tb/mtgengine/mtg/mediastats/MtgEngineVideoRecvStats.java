/*
 * Video receive counters for one uid and source ID: packets, loss, bytes, frame size, frame rate
 * and PLIs sent.
 */
package tb.mtgengine.mtg.mediastats;

public class MtgEngineVideoRecvStats {

    public int uid;
    public int packetsReceived;
    public int packetsLost;
    public long bytesReceived;
    public int width;
    public int height;
    public int framerate;
    public int plisSent;
    public String sourceID;
}
