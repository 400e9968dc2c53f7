/*
 * Static helpers that forward a message to SccEngineBridge, through TBLOG for local output or
 * TBLOGSVR for server output, each at level 0 or 2.
 */
package tb.sccengine.scc.cpu;

import tb.sccengine.scc.bridge.SccEngineBridge;

public final class SccLog
{

    private static void logLocal(String message)
    {
        SccEngineBridge.TBLOG(0, message);
        return;
    }

    private static void logLocalDebug(String message)
    {
        SccEngineBridge.TBLOG(2, message);
        return;
    }

    private static void logServer(String message)
    {
        SccEngineBridge.TBLOGSVR(0, message);
        return;
    }

    private static void logServerDebug(String message)
    {
        SccEngineBridge.TBLOGSVR(2, message);
        return;
    }

}
