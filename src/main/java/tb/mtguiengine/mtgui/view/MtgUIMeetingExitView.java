/*
 * Shows a popup with leave and close buttons, centred horizontally at a fixed offset from the top.
 * Each click is passed to an optional ExitViewListener and then dismisses the popup.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupWindows;

public class MtgUIMeetingExitView extends MtgUIBasePopupWindows implements View.OnClickListener {

    private ExitViewListener mExitViewListener;

    public MtgUIMeetingExitView(Context context) {
        super(context);
        setContentView(R.layout.popwnd_meeting_exit);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onShow(View anchor) {
        // A null anchor shows nothing.
        if (anchor != null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // measure(0, 0) gives both dimensions UNSPECIFIED, so the popup reports its natural
            // width. For example, a 1080-pixel display and a 600-pixel popup give x = (1080 − 600)
            // / 2 = 240.
            mViewRoot.measure(0, 0);
            int measureWidth = mViewRoot.getMeasuredWidth();
            mwndPop.showAtLocation(anchor, Gravity.NO_GRAVITY, (width - measureWidth) / 2, (int) mContext.getResources().getDimension(R.dimen.dp_90));
        }
    }

    @Override
    public void onViewCreate(View view) {
        view.findViewById(R.id.mtgui_meeting_exit_leave).setOnClickListener(this);
        view.findViewById(R.id.mtgui_meeting_exit_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mtgui_meeting_exit_leave) {
            if (mExitViewListener != null) {
                mExitViewListener.clickLeave();
            }
        } else if (v.getId() == R.id.mtgui_meeting_exit_close) {
            if (mExitViewListener != null) {
                mExitViewListener.clickClose();
            }
        }

        // Any click dismisses the popup, even when no listener is set.
        dismiss();
    }

    public void setExitViewListener(ExitViewListener listener) {
        this.mExitViewListener = listener;
    }

    public interface ExitViewListener {
        void clickLeave();

        void clickClose();
    }
}
