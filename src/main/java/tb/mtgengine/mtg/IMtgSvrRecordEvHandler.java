/*
 * Server recording callbacks; each has an empty body, so subclasses override only the events they
 * need.
 */
package tb.mtgengine.mtg;

public abstract class IMtgSvrRecordEvHandler {
    /** 会议录制开始
     */
    public void onSvrRecordStart() {}

    /** 会议录制暂停
     */
    public void onSvrRecordPause() {}

    /** 会议录制恢复
     */
    public void onSvrRecordResume() {}

    /** 会议录制停止
     */
    public void onSvrRecordStop() {}
}
