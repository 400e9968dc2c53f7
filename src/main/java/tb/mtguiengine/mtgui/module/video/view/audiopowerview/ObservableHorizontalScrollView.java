package tb.mtguiengine.mtgui.module.video.view.audiopowerview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scroll state the way AbsListView does: 1 while a finger drags it,
 * 2 while it flings on after the finger is lifted, 0 when it has come to rest after the finger
 * was lifted. MtgDataContainer snaps to whole windows on 0.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;
    // How often the position is compared after the finger is lifted, in ms.
    private static final int CHECK_INTERVAL = 50;

    public interface OnScrollListener {
        void onScrollStateChanged(ObservableHorizontalScrollView view, int scrollState);

        void onScroll(ObservableHorizontalScrollView view, boolean isTouchScroll, int l, int t, int oldl, int oldt);
    }

    private OnScrollListener mOnScrollListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mbTouching;
    private int mLastCheckedPosition;

    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            int position = _getPosition();
            if (position == mLastCheckedPosition) {
                _setScrollState(SCROLL_STATE_IDLE);
            } else {
                _setScrollState(SCROLL_STATE_FLING);
                mLastCheckedPosition = position;
                postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private int _getPosition() {
        return getScrollX();
    }

    private void _setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mbTouching = true;
                removeCallbacks(mScrollCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mbTouching = false;
                // Compared once CHECK_INTERVAL later: still moving means a fling, else idle.
                mLastCheckedPosition = _getPosition();
                removeCallbacks(mScrollCheck);
                postDelayed(mScrollCheck, CHECK_INTERVAL);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mbTouching) {
            _setScrollState(SCROLL_STATE_TOUCH_SCROLL);
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mbTouching, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollCheck);
        super.onDetachedFromWindow();
    }
}
