/*
 * Contract for server recording: register an event handler, then start, pause, resume, stop and
 * change the layout.
 */
package tb.mtgengine.mtg;

/**
 * 服务器录制接口
 */
public interface MtgSvrRecordKit {
    int setMtgSvrRecordHandler(IMtgSvrRecordEvHandler handler);

    int start(String bucketName, int flags);

    int pause();

    int resume();

    int stop();

    int setLayout(String layout);
}
