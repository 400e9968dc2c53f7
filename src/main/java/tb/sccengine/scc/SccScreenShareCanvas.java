/*
 * Per-view record kept by SccScreenShareKitImpl: the user id, the render view made for that user,
 * and the parent view it was added to, which SccScreenShareKitImpl uses as the entry's key.
 */
package tb.sccengine.scc;

import android.view.ViewGroup;

import tb.sccengine.scc.core.render.SccVideoRenderView;

final class SccScreenShareCanvas {
	final SccScreenShareKitImpl owner;
	int uid;
	 SccVideoRenderView renderView;
	 ViewGroup parentView;
	 
	    private SccScreenShareCanvas(SccScreenShareKitImpl owner) {
	        this.owner = owner;
	    }

	    SccScreenShareCanvas(SccScreenShareKitImpl owner, byte ignored) {
	        this(owner);
	    }
}
