/*
 * Recording events called back from native code, one for each of start, pause, resume and stop.
 */
package tb.mtgengine.mtg.core.svrrecord;

/**
 * 服务器录制事件（native回调）
 */
public interface IMtgSvrRecordEvHandlerJNI {
    void onSvrRecordStart();

    void onSvrRecordPause();

    void onSvrRecordResume();

    void onSvrRecordStop();
}
