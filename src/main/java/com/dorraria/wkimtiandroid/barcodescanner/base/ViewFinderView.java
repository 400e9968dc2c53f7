/*
 * Draws the scan overlay. When the view gets its size, it computes a centered square framing rect
 * and tells the registered listener. Each draw darkens everything outside that rect and outlines
 * it. The rect is null until the first size change, so onDraw and callers of getFramingRect must
 * handle null. A listener set after the first layout is not called for that layout.
 */
package com.dorraria.wkimtiandroid.barcodescanner.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框：在相机预览之上画出居中的方形取景区域，区域外加暗色遮罩
 */
public class ViewFinderView extends View implements IViewFinder {
    // 取景框边长占视图短边的比例
    private static final float FRAME_RATIO = 0.625f;

    private Rect mFramingRect = null;
    private IViewChangeListener mViewChangeListener = null;
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint();

    public interface IViewChangeListener {
        void onViewChange();
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.GREEN);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setViewChangeListener(IViewChangeListener iViewChangeListener) {
        mViewChangeListener = iViewChangeListener;
    }

    @Override
    public Rect getFramingRect() {
        return mFramingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Side is 62.5% of the shorter edge, centered; e.g. 1080x1920 gives side 675, left 202,
        // top 622, rect (202, 622, 877, 1297).
        int side = (int) (Math.min(w, h) * FRAME_RATIO);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        mFramingRect = new Rect(left, top, left + side, top + side);
        if (mViewChangeListener != null) {
            mViewChangeListener.onViewChange();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFramingRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Four bands cover the outside without overlap: full width above and below the frame, and
        // left and right strips limited to the frame's height.
        canvas.drawRect(0, 0, w, mFramingRect.top, mMaskPaint);
        canvas.drawRect(0, mFramingRect.top, mFramingRect.left, mFramingRect.bottom, mMaskPaint);
        canvas.drawRect(mFramingRect.right, mFramingRect.top, w, mFramingRect.bottom, mMaskPaint);
        canvas.drawRect(0, mFramingRect.bottom, w, h, mMaskPaint);
        canvas.drawRect(mFramingRect, mBorderPaint);
    }
}
