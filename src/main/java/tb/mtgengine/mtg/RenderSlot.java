/*
 * Holds the per-view render state for an MtgEngine: container, uid, a long render value, a started
 * flag (false at construction), stream name and video container.
 */
package tb.mtgengine.mtg;

import android.view.ViewGroup;

import tb.mtgengine.mtg.core.render.MtgVideoContainer;

final class RenderSlot {
    private RenderSlot(MtgEngine engine){
        this.engine = engine;
        started = false;
    }

    RenderSlot(MtgEngine engine, byte marker){
        this(engine);
    }

    ViewGroup viewGroup;
    int uid;
    long render;
    boolean started;

    String streamName;
    MtgVideoContainer videoContainer;
    final MtgEngine engine;
}
