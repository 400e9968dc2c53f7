/*
 * A text bubble whose background and line width follow the screen orientation.
 */
package tb.mtguiengine.mtgui.module.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import tb.mtguiengine.mtgui.R;

public class HelpBubble extends AppCompatTextView{
    public HelpBubble(Context context) {
        super(context);
    }

    public HelpBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Portrait uses the horizontal background and allows up to 100 ems per line. Every other value
     * uses the vertical background with one em per line, so the text wraps into a narrow column.
     */
    public void setOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(getResources().getDrawable(R.drawable.mtgui_data_bubble_horizontal_bg));
            setMaxEms(100);
        } else {
            setBackground(getResources().getDrawable(R.drawable.mtgui_data_bubble_vertical_bg));
            setMaxEms(1);
        }
    }
}
