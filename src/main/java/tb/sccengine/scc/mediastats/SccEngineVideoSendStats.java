/*
 * Public-field holder of video send counters, frame size, frame rate and plisReceived, plus a
 * sourceID string that starts null.
 */
package tb.sccengine.scc.mediastats;

public class SccEngineVideoSendStats {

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
