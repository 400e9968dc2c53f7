/*
 * Mutable per-stream record owned by an SccEngine: stream id, ready flag, user id, render
 * container, render handle and parent view, all visible within the package.
 */
package tb.sccengine.scc;

import android.view.ViewGroup;

import tb.sccengine.scc.core.render.SccVideoContainer;

final class SccVideoSlot {
    final SccEngine engine;
    String streamId;
    boolean ready;
    int uid;
    SccVideoContainer renderContainer;
    long renderHandle;
    ViewGroup parentView;

    private SccVideoSlot(SccEngine engine) {
        this.engine = engine;
    }

    SccVideoSlot(SccEngine engine, byte ignored) {
        this(engine);
    }
}
