package tb.sccengine.scc.core.config;

/**
 * The config native create reads, field by field; SccEngine.createWithConfig fills it from
 * SccEngineConfig and the server URI given to init.
 */
public class SccEngineConfigJNI {
    public String appKey;
    public String clientTag;
    public String logServerURI;
    public String serverURI;
    public boolean onlyTwoParticipants = false;
    public boolean serverTranscoding = false;
    public boolean localVideoMirrorPreview = false;
}
