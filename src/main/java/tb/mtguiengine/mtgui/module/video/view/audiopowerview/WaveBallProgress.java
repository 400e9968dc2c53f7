/*
 * Draws a circle and fills it from the bottom with a shape whose top edge is one sine period, at a
 * height set by mProgress. startProgress animates mProgress from its current value to the clamped
 * target over 200 ms and redraws on each animation frame. A new call cancels the running
 * animation, so the level moves on from wherever it stopped. Detaching also cancels the animation.
 */
package tb.mtguiengine.mtgui.module.video.view.audiopowerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round volume meter: a ball filled from the bottom up to the volume, the top of the fill drawn
 * as a wave. startProgress takes the volume in percent; larger values fill the ball.
 */
public class WaveBallProgress extends View {

    public enum WaveMode {
        MODE_SINGLE_WAVE
    }

    private static final int MAX_PROGRESS = 100;

    private WaveMode mWaveMode = WaveMode.MODE_SINGLE_WAVE;
    private float mProgress;
    private ValueAnimator mAnimator;
    private final Paint mBallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();

    public WaveBallProgress(Context context) {
        this(context, null);
    }

    public WaveBallProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBallPaint.setColor(0x66FFFFFF);
        mWavePaint.setColor(0xFF2E9E4F);
    }

    public void setWaveMode(WaveMode waveMode) {
        mWaveMode = waveMode;
        invalidate();
    }

    /**
     * Moves the fill level to the volume, clamped to 0..100, in a short animation.
     */
    public void startProgress(int volume) {
        // Out-of-range volumes are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        int target = Math.max(0, Math.min(MAX_PROGRESS, volume));
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current, possibly mid-animation level rather than the previous target,
        // so the fill never jumps.
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ball fits the shorter side; before layout both sizes are 0 and nothing is drawn.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mBallPaint);
        // At zero progress only the empty ball is drawn.
        if (mProgress <= 0) {
            return;
        }
        // Level goes from the bottom (cy + radius) up to the top as progress reaches 100; e.g.
        // radius 50, cy 50, progress 25 gives y 75.
        float level = cy + radius - 2 * radius * mProgress / MAX_PROGRESS;
        Path clip = new Path();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle hides the square corners of the fill and any wave crest above the
        // ball at full level.
        canvas.clipPath(clip);
        mWavePath.reset();
        mWavePath.moveTo(cx - radius, cy + radius);
        // One sample per pixel across the diameter, starting from the bottom-left point.
        for (float x = cx - radius; x <= cx + radius; x += 1f) {
            // Phase runs from 0 to 2π across the diameter, one full sine period, with amplitude
            // radius / 8.
            double phase = (x - cx + radius) / (2 * radius) * 2 * Math.PI;
            mWavePath.lineTo(x, level + (float) Math.sin(phase) * radius / 8);
        }
        // Returning to the bottom-right and closing makes the area below the wave a filled shape.
        mWavePath.lineTo(cx + radius, cy + radius);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWavePaint);
        // Restores the canvas to drop the clip for later drawing.
        canvas.restore();
    }
}
