/*
 * Integer keys for engine options, numbered 0 to 7 in declaration order. The class holds only
 * these constants and a no-argument constructor.
 */
package tb.sccengine.scc.macros;

public class SccEngineOptionType {

    public static final int kOptionServerURI = 0;
    public static final int kOptionVideoHwOptions = 1;
    public static final int kOptionVideoPreviewMirror = 2;
    public static final int kOptionLogServerURI = 3;
    public static final int kOptionServerTranscoding = 4;
    public static final int kOptionOnlyTwoParticipants = 5;
    public static final int kOptionEvaluateDevicePerformance = 6;
    public static final int kOptionClientTag = 7;

    public SccEngineOptionType() {
    }
}
