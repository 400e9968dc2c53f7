package tb.sccengine.scc.core.svrrecord;

/**
 * Server-recording callbacks from native; SccSvrRecordEvHandlerJNIImpl delivers each one on the
 * main thread.
 */
public interface ISccSvrRecordEvHandlerJNI {
    void onSvrRecordStart();
    void onSvrRecordPause();
    void onSvrRecordResume();
    void onSvrRecordStop();
}
