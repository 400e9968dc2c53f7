/*
 * Turns render-view playback events into native render calls through the kit's bridge. On start, a
 * native render is created for the Surface and attached as a canvas with the view's uid and render
 * mode. On update, the old render is removed and a new one is built for the new Surface. On stop,
 * the render is removed. The handle lives in mediaDataInfo.render, with 0 meaning none.
 */
package tb.sccengine.scc;

import android.util.Log;
import android.view.Surface;

import tb.sccengine.scc.core.render.SccVideoRenderView.IVideoRenderPlayListener;
import tb.sccengine.scc.core.render.SccVideoRenderView.MtgRenderInfo;

final class SccScreenSharePlayListener implements IVideoRenderPlayListener {
    final SccScreenShareKitImpl owner;
    
    SccScreenSharePlayListener(SccScreenShareKitImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void IVideoPlayListener_OnMediaStartPlayVideo(Surface pANativeWindow, MtgRenderInfo mediaDataInfo) {
        Log.d("surface", "pANativeWindow--------11surface" + pANativeWindow);

            mediaDataInfo.render = this.owner.bridge.createRender(pANativeWindow);
            // An empty profile id is passed on every attach here.
            this.owner.bridge.addOrUpdateCanvas(mediaDataInfo.render, mediaDataInfo.uid, mediaDataInfo.renderMode,"");

    }

    @Override
    public final void IVideoPlayListener_OnMediaUpdateRenderWindow(Surface pANativeWindow, MtgRenderInfo mediaDataInfo) {
    	
        Log.d("surface", "pANativeWindow--------12surface" + pANativeWindow);
        
       
    	// The old handle is removed before it is overwritten; otherwise the native render for the
    	// previous surface would stay attached.
    	this.owner.bridge.removeCanvas(mediaDataInfo.render);
    	mediaDataInfo.render = 0;    	
        mediaDataInfo.render = this.owner.bridge.createRender(pANativeWindow);
        this.owner.bridge.addOrUpdateCanvas(mediaDataInfo.render, mediaDataInfo.uid, mediaDataInfo.renderMode,"");
    }

    @Override
    public final void IVideoPlayListener_OnMediaStopPlayVideo(Surface pANativeWindow, MtgRenderInfo mediaDataInfo) {
    	
        Log.d("surface", "pANativeWindow--------13surface" + pANativeWindow);
        
        this.owner.bridge.removeCanvas(mediaDataInfo.render);
        mediaDataInfo.render = 0;    

    }
}
