/*
 * Hosts one WebRTC `SurfaceViewRenderer` and sizes it from the decoded frame size. Resolution
 * changes reported by the renderer are stored with rotation applied, then trigger a re-layout
 * through a `Handler`. `onMeasure` and `onLayout` then either fit the video inside the container,
 * centred, or give it the container's full measure specs at the top-left. `init` must be called
 * with an EGL context before frames arrive.
 */
package tb.sccengine.scc.core.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class SccVideoContainer extends FrameLayout {
    private static final int handler_what = 1;
    /**
     * Built without an explicit `Looper`, so it runs on the thread that constructed the view, and
     * `requestLayout` happens there rather than on the renderer's callback thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case handler_what:
                    requestLayout();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    public SurfaceViewRenderer surfaceView;
    /**
     * Frame size after rotation. It stays 0 until the first resolution report, and while it is 0
     * the child keeps the default `FrameLayout` measurement and position.
     */
    int mImageWidth = 0;
    int mImageHeight = 0;
    int mRenderMode = 3;

    public SccVideoContainer(Context context) {
        this(context, null);
    }

    public SccVideoContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SccVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceViewRenderer(context);
        // Adds the renderer with 0×0 layout params; its real size is always set in `onMeasure`
        // once a frame size is known.
        super.addView(surfaceView, 0, 0);
    }

    public void init(EglBase.Context context) {
        surfaceView.init(context, new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                // A frame rotated by 90 or 270 degrees is displayed sideways, so the sides are
                // swapped: 640×480 at rotation 90 is stored as 480×640.
                if (90 == rotation || 270 == rotation) {
                    mImageWidth = videoHeight;
                    mImageHeight = videoWidth;
                } else {
                    mImageWidth = videoWidth;
                    mImageHeight = videoHeight;
                }
                mHandler.sendEmptyMessage(handler_what);
            }
        });
    }

    /**
     * Only drops pending re-layout messages; the renderer itself is not released here.
     */
    public void release() {
        mHandler.removeMessages(handler_what);
    }

    public void setRenderMode(int mode) {
        if (mRenderMode != mode) {
            mRenderMode = mode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so the container gets its own measured size and the child a default
        // measurement, which the early returns below leave in place.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == height || 0 == width) {
            return;
        }
        if (0 == mImageWidth || 0 == mImageHeight) {
            return;
        }
        if (0 == getChildCount()) {
            return;
        }
        // mode 1 keeps the image aspect ratio inside the container
        if (1 == mRenderMode) {
            float imageRatio = (float) mImageWidth / (float) mImageHeight;
            float containRatio = (float) width / (float) height;
            // With a 1080×1920 container and a 1280×720 image, the image ratio is 1.78 and the
            // container ratio 0.5625. The else branch runs, so height becomes (int)(1080 / 1.78) =
            // 607 and the child is measured at 1080×607.
            if (imageRatio < containRatio) {
                width = (int) ((float) height * imageRatio);
            } else {
                height = (int) ((float) width / imageRatio);
            }
            View firstChild = getChildAt(0);
            firstChild.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            View firstChild = getChildAt(0);
            firstChild.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Overrides the default child placement only when a frame size is known.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (0 == height || 0 == width) {
            return;
        }
        if (0 == mImageWidth || 0 == mImageHeight) {
            return;
        }
        if (0 == getChildCount()) {
            return;
        }
        if (1 == mRenderMode) {
            View firstChild = getChildAt(0);
            int childWidth = firstChild.getMeasuredWidth();
            int childHeight = firstChild.getMeasuredHeight();
            // Centres the fitted child: for 1080×607 in 1080×1920 the bounds are (0, 656, 1080,
            // 1263).
            firstChild.layout((width - childWidth) / 2, (height - childHeight) / 2,
                    (width - childWidth) / 2 + childWidth, (height - childHeight) / 2 + childHeight);
        } else {
            View firstChild = getChildAt(0);
            // In other modes the child was measured with the container's own specs, so it fills
            // from the top-left corner.
            firstChild.layout(0, 0, firstChild.getMeasuredWidth(), firstChild.getMeasuredHeight());
        }
    }
}
