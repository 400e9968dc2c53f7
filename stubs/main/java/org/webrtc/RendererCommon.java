package org.webrtc;

/**
 * Stand-in for WebRTC's RendererCommon (outside code, served by no registry): the scaling types
 * and the renderer events interface.
 */
public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
