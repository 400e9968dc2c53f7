package tb.mtgengine.mtg.util;

import android.os.Looper;

/**
 * 主线程检查
 */
public final class ThreadChecker {

    /**
     * Throws when called off the main looper's thread; a thread without a Looper fails too.
     */
    public static void checkIsMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
