/*
 * A handle image whose drawable is one of four arrows, chosen by orientation and by whether the
 * handle is in. The constructor sets only centred scaling and a dark translucent background. No
 * arrow is shown until setOrientation, expanded or collapsed is called, each of which stores its
 * state and redraws through _updateBackground.
 */
package tb.mtguiengine.mtgui.module.video.view.audiopowerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import tb.mtguiengine.mtgui.R;

public class MtgHandleView extends AppCompatImageView {
    private boolean mbIsHandleIn = true;
    /**
     * Values other than HORIZONTAL or VERTICAL match neither branch in _updateBackground, so the
     * current image stays unchanged.
     */
    private int mOrientation = HORIZONTAL;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public MtgHandleView(Context context) {
        this(context, null, 0);
    }

    public MtgHandleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtgHandleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.CENTER);
        setBackgroundColor(getResources().getColor(R.color.mtgui_30percent_opaque_dark));
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        _updateBackground();
    }

    /**
     * Marks the handle as in; isHandleIn then returns true and the matching in arrow is shown.
     */
    public void expanded() {
        mbIsHandleIn = true;
        _updateBackground();
    }

    public void collapsed() {
        mbIsHandleIn = false;
        _updateBackground();
    }

    public boolean isHandleIn() {
        return mbIsHandleIn;
    }

    /**
     * Orientation selects the horizontal or vertical set, and the in or out state selects the
     * arrow within it.
     */
    private void _updateBackground() {
        if (mOrientation == HORIZONTAL) {
            if (mbIsHandleIn) {
                setImageResource(R.drawable.mtgui_data_handle_in);
            } else {
                setImageResource(R.drawable.mtgui_data_handle_out);
            }
        } else if (VERTICAL == mOrientation) {
            if (mbIsHandleIn) {
                setImageResource(R.drawable.mtgui_data_handle_in_vertical);
            } else {
                setImageResource(R.drawable.mtgui_data_handle_out_vertical);
            }
        }
    }
}
