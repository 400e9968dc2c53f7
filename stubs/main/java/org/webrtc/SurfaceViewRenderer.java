package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for WebRTC's SurfaceViewRenderer (a renderer with native code, served by no registry):
 * a plain SurfaceView that keeps what is set on it and draws no frames.
 */
public class SurfaceViewRenderer extends SurfaceView {
    private EglBase.Context mEglContext;
    private RendererCommon.RendererEvents mRendererEvents;
    private RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mMirror;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * May be called again after release().
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        mEglContext = sharedContext;
        mRendererEvents = rendererEvents;
    }

    public void release() {
        mEglContext = null;
        mRendererEvents = null;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        mScalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public boolean isMirror() {
        return mMirror;
    }
}
