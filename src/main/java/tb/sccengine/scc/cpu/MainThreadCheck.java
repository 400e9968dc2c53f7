/*
 * Throws NotMainThreadException unless called on the thread owning the main Looper. Threads
 * without a Looper fail, since myLooper returns null.
 */
package tb.sccengine.scc.cpu;

import android.os.Looper;

import tb.sccengine.scc.exception.NotMainThreadException;

public final class MainThreadCheck
{

    private static boolean isMainThread()
    {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void assertMainThread()
    {
        if (!isMainThread())
        {
            throw new NotMainThreadException();
        }

        return;
    }

}
