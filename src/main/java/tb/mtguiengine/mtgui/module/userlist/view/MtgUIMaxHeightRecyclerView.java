/*
 * Limits its height during measurement to a third of the default display's longer side, as an
 * AT_MOST spec, so a short list is not stretched. If reading the display fails, the exception is
 * printed and the parent's height spec is kept. On each touch-down it also asks its parent not to
 * intercept the gesture. It then hands the event to RecyclerView's normal dispatch.
 */
package tb.mtguiengine.mtgui.module.userlist.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class MtgUIMaxHeightRecyclerView extends RecyclerView {

    private Context mContext;
    private float downY, y;
    private int mTouchSlop;

    public MtgUIMaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MtgUIMaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtgUIMaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The limit is the longer side divided by three. For example, 1080×1920 gives 640 and
            // 1920×1080 also gives 640.
            int height = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels / 3 : metrics.widthPixels / 3;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                y = downY;
                // Asked at every touch-down, so an enclosing scrolling parent does not take over
                // the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
        // The event still goes through RecyclerView's normal dispatch for scrolling and item
        // clicks.
        return super.dispatchTouchEvent(ev);
    }
}
