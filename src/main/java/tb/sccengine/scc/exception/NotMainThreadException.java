package tb.sccengine.scc.exception;

/**
 * Thrown by MainThreadCheck.assertMainThread when an SDK call is made off the main thread.
 */
public class NotMainThreadException extends IllegalStateException {
    public NotMainThreadException() {
        super("SccEngine must be called on the main thread");
    }
}
