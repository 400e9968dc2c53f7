package tb.mtguiengine.mtgui.module.video.view.audiopowerview;

import android.view.MotionEvent;
import android.view.View;

/**
 * The scroll state of a scroll view, reported the way AbsListView does: 1 while a finger drags it,
 * 2 while it flings on after the finger is lifted, 0 when it has come to rest after the finger
 * was lifted. MtgDataContainer snaps to whole windows on 0.
 */
abstract class ScrollStateTracker implements Runnable {

    static final int SCROLL_STATE_IDLE = 0;
    static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    static final int SCROLL_STATE_FLING = 2;
    // How often the position is compared after the finger is lifted, in ms.
    private static final int CHECK_INTERVAL = 50;

    private final View mView;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mbTouching;
    private int mLastCheckedPosition;

    ScrollStateTracker(View view) {
        mView = view;
    }

    /** The scroll position along the view's axis. */
    abstract int getPosition();

    abstract void onScrollStateChanged(int scrollState);

    boolean isTouching() {
        return mbTouching;
    }

    @Override
    public void run() {
        int position = getPosition();
        if (position == mLastCheckedPosition) {
            _setScrollState(SCROLL_STATE_IDLE);
        } else {
            _setScrollState(SCROLL_STATE_FLING);
            mLastCheckedPosition = position;
            mView.postDelayed(this, CHECK_INTERVAL);
        }
    }

    private void _setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            onScrollStateChanged(state);
        }
    }

    void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mbTouching = true;
                mView.removeCallbacks(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mbTouching = false;
                // Compared once CHECK_INTERVAL later: still moving means a fling, else idle.
                mLastCheckedPosition = getPosition();
                mView.removeCallbacks(this);
                mView.postDelayed(this, CHECK_INTERVAL);
                break;
        }
    }

    void onScrollChanged() {
        if (mbTouching) {
            _setScrollState(SCROLL_STATE_TOUCH_SCROLL);
        }
    }

    void onDetachedFromWindow() {
        mView.removeCallbacks(this);
    }
}
