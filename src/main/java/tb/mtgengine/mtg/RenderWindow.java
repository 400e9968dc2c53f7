/*
 * Pairs one screen-share container with the render view placed in it and the uid that view shows,
 * and keeps the kit that owns the pair.
 */
package tb.mtgengine.mtg;

import android.view.ViewGroup;

import tb.mtgengine.mtg.core.render.MtgVideoRenderView;

/**
 * 屏幕共享窗口：一个容器一个渲染视图
 */
final class RenderWindow {
    final MtgScreenShareKitImpl owner;
    int uid;
    MtgVideoRenderView renderView;
    ViewGroup container;

    private RenderWindow(MtgScreenShareKitImpl owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored, as in RenderSlot.
     */
    RenderWindow(MtgScreenShareKitImpl owner, byte marker) {
        this(owner);
    }
}
