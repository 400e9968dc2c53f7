/*
 * Guards SvrRecord control calls behind a started flag and the main thread. Start, pause, resume,
 * stop and layout changes go to SccSvrRecordBridge, and its result is returned, or 6 before start.
 * The kit also keeps one JNI wrapper around the app's handler and hands it to the bridge whenever
 * the handler is set or cleared.
 */
package tb.sccengine.scc;

import tb.sccengine.scc.bridge.SccSvrRecordBridge;
import tb.sccengine.scc.core.svrrecord.ISccSvrRecordEvHandlerJNI;
import tb.sccengine.scc.core.svrrecord.SccSvrRecordEvHandlerJNIImpl;
import tb.sccengine.scc.cpu.MainThreadCheck;

public final class SccSvrRecordKitImpl implements SccSvrRecordKit
{
	boolean started = false;
	private SccSvrRecordBridge bridge = new SccSvrRecordBridge();
	private ISccSvrRecordEvHandlerJNI handlerJni;
	
	private int initialize() {
		if (started) {
			return 8;
		}
		started = true;
		return 0;
	}
	
	public final synchronized int destroy() {
		if (!started) {
			return 6;
		}
		// The handler is cleared while started is still true; after the flag is reset, the call
		// would return 6 and the wrapper's resources would not be released.
		setSccSvrRecordHandler(null);
		started = false;
		return 0;
	}
	
	@Override
	public final int setSccSvrRecordHandler(ISccSvrRecordEvHandler handler) {
		MainThreadCheck.assertMainThread();
		if (!started) {
			return 6;
		}
		if (handler == null) {
			if (handlerJni != null) {
				((SccSvrRecordEvHandlerJNIImpl) handlerJni).destroyRes();
			}
			handlerJni = null;
		} else if (handlerJni == null) {
			handlerJni = new SccSvrRecordEvHandlerJNIImpl(handler);
		}
		bridge.setSccSvrRecordHandler(handlerJni);
		return 0;
	}
	
	@Override
	public final int start(String bucketName, int flags) {
		MainThreadCheck.assertMainThread();
		return !started ? 6 :bridge.start(bucketName, flags);
	}
	
	@Override
	public final int pause() {
		MainThreadCheck.assertMainThread();
		return !started ? 6 :bridge.pause();
	}
	
	@Override
	public final int resume() {
		MainThreadCheck.assertMainThread();
		return !started ? 6 :bridge.resume();
	}
	
	@Override
	public final int stop() {
		MainThreadCheck.assertMainThread();
		return !started ? 6 :bridge.stop();
	}	
	
	@Override
	public final int setLayout(String layoutLua) {
		MainThreadCheck.assertMainThread();
		return !started ? 6 :bridge.setLayout(layoutLua);
	}
}
