/*
 * Lets an app display other users' shared screens. Each canvas is a SccVideoRenderView placed
 * full-size in a caller's parent view and kept in mCanvasList; it is keyed by that parent view and
 * looked up by uid for subscriptions. The play listener creates and removes native renders as
 * surfaces appear and go, and the surface listener subscribes or unsubscribes when a surface is
 * created or destroyed while the view is marked to receive data. Public calls assert the main
 * thread and return 6 until started; destroy tears down every canvas and the handler.
 */
package tb.sccengine.scc;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tb.sccengine.scc.bridge.SccScreenShareBridge;
import tb.sccengine.scc.core.render.SccVideoRenderView;
import tb.sccengine.scc.core.screenshare.ISccScreenShareEvHandlerJNI;
import tb.sccengine.scc.core.screenshare.SccScreenShareEvHandlerJNIImpl;
import tb.sccengine.scc.cpu.MainThreadCheck;

public final class SccScreenShareKitImpl implements SccScreenShareKit
{
	Context mContext;
	private ISccScreenShareEvHandlerJNI handlerJni;
	boolean started = false;
	/**
	 * Null before initialize and after destroy; holds at most one canvas per parent view.
	 */
	List<SccScreenShareCanvas> mCanvasList = null;
	SccScreenShareBridge bridge = new SccScreenShareBridge();

	private int initialize(Context context) {
		// Any context that is not an Application, such as an Activity, throws before the started
		// check, so every render view is built from the application context.
		if (!(Application.class.isInstance(context)))
			throw new IllegalArgumentException(
					"SccScreenShareKitImpl create ,context should use ApplicationContext");
		if (started) {
			return 8;
		}

		mCanvasList = new ArrayList<SccScreenShareCanvas>();
		mContext = context;

		started = true;
		return 0;
	}

	/**
	 * Returns 6 when not started; otherwise releases every canvas, drops the list and context,
	 * then clears the handler.
	 */
	public final synchronized int destroy() {
		if (!started) {
			return 6;
		}
		clearData();
		mCanvasList = null;
		mContext = null;
		// This must run while started is still true: once the flag is cleared it returns 6 and the
		// JNI wrapper is not released.
		setSccScreenShareHandler(null);
		started = false;
		return 0;
	}

	private void clearData() {
		// Only canvases that have a render view are torn down; each one is unsubscribed, stopped,
		// removed on the native side and detached from its parent.
		for (SccScreenShareCanvas c : mCanvasList) {
			if (c.renderView != null) {
				bridge.unsubscribeScreenShare(c.uid);
				c.renderView.stopPlay();
				bridge.removeCanvas(c.renderView.getRender());
				c.parentView.removeView(c.renderView);
			}
		}
		mCanvasList.clear();
	}
	
	@Override
	public final int setSccScreenShareHandler(ISccScreenShareEvHandler handler) {
		MainThreadCheck.assertMainThread();
		if (!started) {
			return 6;
		}
		// A null handler releases the held JNI wrapper; a non-null handler creates a wrapper only
		// when none is held.
		if (handler == null) {
			if (handlerJni != null) {
				((SccScreenShareEvHandlerJNIImpl) handlerJni).destroyRes();
			}
			handlerJni = null;
		} else if (handlerJni == null) {
			handlerJni = new SccScreenShareEvHandlerJNIImpl(handler);
		}
		// The bridge always receives the current wrapper, which is null after clearing.
		bridge.setSccScreenShareHandler(handlerJni);
		return 0;
	}
	
	@Override
	public final int addOrUpdateCanvas(ViewGroup parentView, int uid, int renderMode, String profileId) {
		MainThreadCheck.assertMainThread();
		if (!started) {
			return 6;
		}
		SccScreenShareCanvas item = null;
		for(SccScreenShareCanvas e : mCanvasList){
			if(e.parentView == parentView){
				item = e;
				break;
			}
		}
		// Only an add happens here: a parent that already holds a canvas gets 600 and its entry is
		// left as it is.
		if (item != null) {
			return 600;
		}
		item = new SccScreenShareCanvas(this, (byte) 0);
		item.renderView = new SccVideoRenderView(mContext);
		item.uid = uid;
		item.renderView.setUid(uid);
		item.renderView.setRenderMode(renderMode);
		item.renderView.startPlay(true);
		// These listeners call back into this kit's bridge to create native renders and to
		// subscribe once the view's surface exists.
		item.renderView.setVideoPlayerSurfaceViewListener(new SccScreenShareSurfaceListener(this));
		item.renderView.setVideoPlayListener(new SccScreenSharePlayListener(this));
		item.parentView = parentView;
		mCanvasList.add(item);
		// Added to the view tree after being listed, filling the parent in both directions.
		parentView.addView(item.renderView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		return 0;
	}
	
	@Override
	public final int removeCanvas(ViewGroup parentView) {
		MainThreadCheck.assertMainThread();
		if (!started) {
			return 6;
		}
		// The list is changed inside this for-each, but the return right after it means the
		// iterator is never advanced past the change.
		for(SccScreenShareCanvas item : mCanvasList){
			if(item.parentView == parentView){
				// Unsubscribed here, as the surface listener is detached below and skips it.
				if (item.renderView.isInputRenderData()) {
					bridge.unsubscribeScreenShare(item.uid);
				}
				item.renderView.setUid(0);
				item.renderView.setInputRenderData(false);
				item.renderView.stopPlay();
				item.renderView.setVideoPlayerSurfaceViewListener(null);
				item.renderView.setVideoPlayListener(null);
				if (item.renderView != null) {
					parentView.removeView(item.renderView);
				}
				mCanvasList.remove(item);
				return 0;
			}
		}
		// 500 means no canvas is held for that parent view.
		return 500;
	}

	@Override
	public final int subscribeScreenShare(int uid, boolean mainStream) {
		MainThreadCheck.assertMainThread();
		if (!started) {
			return 6;
		}
		// The first canvas with a matching uid is used; with no canvas for the uid, 600 is
		// returned, so addOrUpdateCanvas must come first.
		SccScreenShareCanvas item = null;
		for(SccScreenShareCanvas e : mCanvasList){
			if(e.uid == uid){
				item = e;
				break;
			}
		}
		if (item == null) {
			return 600;
		}
		// The view records that it takes data, and from which stream, before the bridge
		// subscription is made; the bridge's result is returned as is.
		item.renderView.setInputRenderData(true);
		item.renderView.setMainStream(mainStream);
		return bridge.subscribeScreenShare(uid, mainStream);
	}

	@Override
	public final int unsubscribeScreenShare(int uid) {
		MainThreadCheck.assertMainThread();
		if (!started) {
			return 6;
		}
		SccScreenShareCanvas item = null;
		for(SccScreenShareCanvas e : mCanvasList){
			if(e.uid == uid){
				item = e;
				break;
			}
		}
		if (item == null) {
			return 600;
		}
		// Clears both view flags before telling the bridge, mirroring subscribeScreenShare.
		item.renderView.setInputRenderData(false);
		item.renderView.setMainStream(false);
		return bridge.unsubscribeScreenShare(uid);
	}

}
