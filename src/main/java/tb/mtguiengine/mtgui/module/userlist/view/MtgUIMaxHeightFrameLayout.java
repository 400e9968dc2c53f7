/*
 * Limits its own height during measurement to a size taken from the default display's metrics. It
 * passes that limit as an AT_MOST spec, so content smaller than the limit keeps its own height. If
 * reading the display fails, the exception is printed and the parent's height spec is used
 * unchanged.
 */
package tb.mtguiengine.mtgui.module.userlist.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import tb.mtguiengine.mtgui.R;

public class MtgUIMaxHeightFrameLayout extends FrameLayout {

    private Context mContext;

    public MtgUIMaxHeightFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public MtgUIMaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtgUIMaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // When the display is taller than wide, the limit is the full height, for example 1920
            // on a 1080×1920 screen. Otherwise it is the width minus the dp_108 dimension.
            int height = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels - (int)mContext.getResources().getDimension(R.dimen.dp_108);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
