package tb.mtguiengine.mtgui.view.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import tb.mtguiengine.mtgui.R;

/**
 * On/off switch of the meeting screens. A tap toggles it and calls the listener; the NoEvent
 * setters change the state without calling it, so that a refresh from engine state is not sent
 * back to the engine. The state shows as the background colour and the word on it.
 */
public class MtgUISwitchButton extends CompoundButton {

    private OnCheckedChangeListener mChildOnCheckedChangeListener;

    public MtgUISwitchButton(Context context) {
        this(context, null);
    }

    public MtgUISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.mtgui_switch_button_back_drawable);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        setClickable(true);
        setText(isChecked() ? "开" : "关");
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setText(checked ? "开" : "关");
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        mChildOnCheckedChangeListener = listener;
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
    }

    /**
     * Sets the state at once (there is no animation to skip) without calling the listener.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        setCheckedNoEvent(checked);
    }
}
