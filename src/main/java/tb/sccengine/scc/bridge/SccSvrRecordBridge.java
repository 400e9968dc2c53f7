/*
 * Native entry points for server-side recording, one for each SccSvrRecordKit method. The
 * registered handler receives the recording state callbacks from native.
 */
package tb.sccengine.scc.bridge;

import tb.sccengine.scc.core.svrrecord.ISccSvrRecordEvHandlerJNI;

public class SccSvrRecordBridge {
    public native int setSccSvrRecordHandler(ISccSvrRecordEvHandlerJNI sccSvrRecordEvHandlerJNI);
    public native int start(String bucketName, int flags);
    public native int pause();
    public native int resume();
    public native int stop();
    public native int setLayout(String layoutLua);
}
