package org.webrtc;

import android.os.Looper;

/**
 * Stand-in for WebRTC's ThreadUtils (outside code, served by no registry).
 */
public class ThreadUtils {

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
