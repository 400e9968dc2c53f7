/*
 * Public-field holder of video receive counters, frame size, frame rate and plisSent, plus a
 * sourceID string that starts null.
 */
package tb.sccengine.scc.mediastats;

public class SccEngineVideoRecvStats {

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
