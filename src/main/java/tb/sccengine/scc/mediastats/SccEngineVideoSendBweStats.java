package tb.sccengine.scc.mediastats;

/**
 * Bandwidth estimate report that native hands to onVideoSendBweStats; passed through to the app
 * unread.
 */
public class SccEngineVideoSendBweStats {
}
