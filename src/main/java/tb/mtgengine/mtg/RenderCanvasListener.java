package tb.mtgengine.mtg;

import android.view.Surface;

import tb.mtgengine.mtg.core.render.MtgVideoRenderView;

/**
 * Keeps one bridge render per screen-share render view: created from the surface, removed when
 * the surface stops or changes.
 */
final class RenderCanvasListener implements MtgVideoRenderView.IVideoRenderPlayListener {
    final MtgScreenShareKitImpl owner;

    RenderCanvasListener(MtgScreenShareKitImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void IVideoPlayListener_OnMediaStartPlayVideo(Surface surface, MtgVideoRenderView.MtgRenderInfo info) {
        info.render = owner.screenShareBridge.createRender(surface);
        owner.screenShareBridge.addOrUpdateCanvas(info.render, info.uid, info.renderMode, "");
    }

    @Override
    public final void IVideoPlayListener_OnMediaUpdateRenderWindow(Surface surface, MtgVideoRenderView.MtgRenderInfo info) {
        // The old render is removed before a new one is made from the new window.
        owner.screenShareBridge.removeCanvas(info.render);
        info.render = owner.screenShareBridge.createRender(surface);
        owner.screenShareBridge.addOrUpdateCanvas(info.render, info.uid, info.renderMode, "");
    }

    @Override
    public final void IVideoPlayListener_OnMediaStopPlayVideo(Surface surface, MtgVideoRenderView.MtgRenderInfo info) {
        owner.screenShareBridge.removeCanvas(info.render);
        info.render = 0;
    }
}
