package tb.sccengine.scc.exception;

/**
 * Thrown by SccEngine.create and createWithConfig when SccEngine.init has not run.
 */
public class NotInitializedException extends IllegalStateException {
    public NotInitializedException() {
        super("SccEngine.init must be called before create");
    }
}
