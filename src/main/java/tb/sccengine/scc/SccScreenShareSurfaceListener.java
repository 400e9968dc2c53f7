/*
 * Ties the native subscription to the life of the render surface. When a surface is created, the
 * view's uid is subscribed with its stored stream choice, and when the surface is destroyed, the
 * uid is unsubscribed; both happen only while the view is marked to receive data.
 */
package tb.sccengine.scc;

import tb.sccengine.scc.core.render.SccVideoRenderView.IVideoRenderSurfaceViewListener;
import tb.sccengine.scc.core.render.SccVideoRenderView.MtgRenderInfo;

final class SccScreenShareSurfaceListener implements IVideoRenderSurfaceViewListener {
    final SccScreenShareKitImpl owner;
    
    SccScreenShareSurfaceListener(SccScreenShareKitImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void IVideoPlayerSurfaceViewListener_OnSurfaceViewCreated(MtgRenderInfo mediaDataInfo) {
        if (mediaDataInfo.inputRenderData) {
            this.owner.bridge.subscribeScreenShare(mediaDataInfo.uid,mediaDataInfo.mainStream);
        }
    }

    @Override
    public final void IVideoPlayerSurfaceViewListener_OnSurfaceViewDestroyed(MtgRenderInfo mediaDataInfo) {
        if (mediaDataInfo.inputRenderData) {
        	
        	this.owner.bridge.unsubscribeScreenShare(mediaDataInfo.uid);
        }
    }
}
