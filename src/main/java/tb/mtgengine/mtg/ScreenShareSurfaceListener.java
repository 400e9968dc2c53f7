/*
 * Ties a screen-share subscription to its render surface. When a view's surface is created, the
 * bridge subscribes the view's uid using its stored mainStream flag; when the surface is
 * destroyed, the bridge unsubscribes it. Views whose inputRenderData flag is false cause no bridge
 * call, so only windows flagged by subscribeScreenShare take part.
 */
package tb.mtgengine.mtg;

import tb.mtgengine.mtg.core.render.MtgVideoRenderView;

final class ScreenShareSurfaceListener implements MtgVideoRenderView.IVideoRenderSurfaceViewListener {
    ScreenShareSurfaceListener(MtgScreenShareKitImpl screenShareKit){
        this.screenShareKit = screenShareKit;
    }

    final MtgScreenShareKitImpl screenShareKit;

    @Override
    public final void IVideoPlayerSurfaceViewListener_OnSurfaceViewCreated(MtgVideoRenderView.MtgRenderInfo renderInfo) {
        if(renderInfo.inputRenderData){
            screenShareKit.screenShareBridge.subscribeScreenShare(renderInfo.uid, renderInfo.mainStream);
        }
    }

    @Override
    public final void IVideoPlayerSurfaceViewListener_OnSurfaceViewDestroyed(MtgVideoRenderView.MtgRenderInfo renderInfo) {
        if(renderInfo.inputRenderData){
            screenShareKit.screenShareBridge.unsubscribeScreenShare(renderInfo.uid);
        }
    }
}
