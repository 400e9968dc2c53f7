/*
 * Callback base for the four SvrRecord state changes: start, pause, resume and stop, each a no-op
 * by default.
 */
package tb.sccengine.scc;

public abstract class ISccSvrRecordEvHandler {
	public void onSvrRecordStart() {}
	
	public void onSvrRecordPause() {}
	
	public void onSvrRecordResume() {}
	
	public void onSvrRecordStop() {}
}
