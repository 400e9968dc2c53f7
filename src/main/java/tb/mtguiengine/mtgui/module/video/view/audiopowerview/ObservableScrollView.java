/*
 * Vertical scroll view that adds scroll-state reporting. Touch events, scroll changes and detach
 * are handed to a ScrollStateTracker that reads getScrollY. The tracker's state changes, and every
 * scroll flagged as finger-driven or not, go to the listener set with setOnScrollListener.
 */
package tb.mtguiengine.mtgui.module.video.view.audiopowerview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll state through its OnScrollListener (see ScrollStateTracker).
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollStateChanged(ObservableScrollView view, int scrollState);

        void onScroll(ObservableScrollView view, boolean isTouchScroll, int l, int t, int oldl, int oldt);
    }

    private OnScrollListener mOnScrollListener;

    /**
     * The tracker is bound to this view so its delayed checks are posted here and read the
     * vertical position.
     */
    private final ScrollStateTracker mTracker = new ScrollStateTracker(this) {
        @Override
        int getPosition() {
            return getScrollY();
        }

        @Override
        void onScrollStateChanged(int scrollState) {
            // The listener is optional; with none set, state changes are tracked but not reported.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(ObservableScrollView.this, scrollState);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker sees the event before super, so its touching flag is already set when super
        // scrolls and onScrollChanged fires.
        mTracker.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The tracker updates its state first, so a touch-scroll state change is reported before
        // the matching onScroll.
        mTracker.onScrollChanged();
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mTracker.isTouching(), l, t, oldl, oldt);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending position check so no state is reported after the view leaves the
        // window.
        mTracker.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}
