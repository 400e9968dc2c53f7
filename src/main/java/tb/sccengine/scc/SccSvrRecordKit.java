package tb.sccengine.scc;

/**
 * Server-side recording, got from SccEngine.getInterface(7). Every method returns 0 on success and
 * 6 while the engine is not created.
 */
public interface SccSvrRecordKit {
	int setSccSvrRecordHandler(ISccSvrRecordEvHandler handler);

	int start(String bucketName, int flags);

	int pause();

	int resume();

	int stop();

	int setLayout(String layoutLua);
}
