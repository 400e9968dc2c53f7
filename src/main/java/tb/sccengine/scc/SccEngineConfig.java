/*
 * Plain settings holder for the engine; the three booleans default to false and the strings
 * default to null.
 */
package tb.sccengine.scc;

public class SccEngineConfig {
	public String appKey;
	public String clientTag;
	public String logServerURI;
	public boolean onlyTwoParticipants = false;
	public boolean serverTranscoding = false;
	public boolean localVideoMirrorPreview = false;
}
