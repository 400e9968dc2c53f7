package org.webrtc;

/**
 * Stand-in for WebRTC's EglBase (outside code with native EGL, served by no registry): holds a
 * context object for the renderers; no EGL work is done.
 */
public class EglBase {
    private final Context mContext = new Context() {
    };

    public interface Context {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return mContext;
    }

    /** Nothing to free: no EGL context is made. */
    public void release() {
    }
}
