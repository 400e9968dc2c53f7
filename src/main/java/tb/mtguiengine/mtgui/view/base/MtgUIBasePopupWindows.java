/*
 * Wraps a PopupWindow for subclasses: content is supplied through setContentView, which then calls
 * onViewCreate, and each showWnd overload funnels into _preShow, which applies size, background,
 * touch and focus settings and measures the content before the subclass's onShow places the window
 * at the anchor. Touches outside the window close it, and closing calls the subclass's onDismiss
 * unless setOnDismissListener has replaced that listener.
 */
package tb.mtguiengine.mtgui.view.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MtgUIBasePopupWindows {
    protected Context mContext;
    protected PopupWindow mwndPop;
    protected View mViewRoot;
    protected Drawable mdrawbleBackground = null;
    private boolean mbTouchable = true;

    private Logger LOG = LoggerFactory.getLogger(MtgUIBasePopupWindows.class);

    public MtgUIBasePopupWindows(Context context) {
        mContext = context;
        mwndPop = new PopupWindow(context);
        mwndPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_OUTSIDE arrives only when outside touches are watched, as showWnd's
                // bOutsideTouchable requests; such a touch is consumed and closes the window,
                // while other events pass on to normal handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mwndPop.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        mwndPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MtgUIBasePopupWindows.this.onDismiss();
            }
        });
    }

    public abstract void onShow(View anchor);

    public void showWnd(View anchor) {
        // Defaults to WRAP_CONTENT for both sizes and outside touches off.
        showWnd(anchor,false);
    }


    public void showWnd(View view, boolean bOutsideTouchable) {
        showWnd(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,bOutsideTouchable);
    }

    public void showWnd(View view, int popWidth, int popHeight) {
        showWnd(view, popWidth, popHeight,false);
    }

    public void showWnd(View view, int popWidth, int popHeight,boolean bOutsideTouchable) {
        _preShow(popWidth, popHeight,bOutsideTouchable);
        onShow(view);
    }

    public abstract void onViewCreate(View view);

    public void dismiss() {
        if (null != mwndPop) {
            mwndPop.dismiss();
        }
    }

    public boolean isShow() {
        return mwndPop.isShowing();
    }

    public void setContentView(View view) {
        mViewRoot = view;
        mwndPop.setContentView(mViewRoot);
        // onViewCreate runs right after the view is installed, so subclasses can look up child
        // views there.
        onViewCreate(view);
    }

    public void setContentView(int resLayout) {
        LayoutInflater inflator =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params on the layout's root element are not applied.
        setContentView(inflator.inflate(resLayout, null));
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        // Replaces the constructor's listener, so the subclass's onDismiss is no longer called on
        // close.
        mwndPop.setOnDismissListener(onDismissListener);
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        mdrawbleBackground = backgroundDrawable;
    }

    public abstract void onDismiss();

    public View getContentView() {
        return mViewRoot;
    }

    public int getPopWidth() {
        // Gives the size from _preShow's unconstrained measure, the content's natural size; before
        // any measure it is 0.
        return mwndPop.getContentView().getMeasuredWidth();
    }

    public int getPopHeight() {
        return mwndPop.getContentView().getMeasuredHeight();
    }

    public void setViewTouchable(boolean btouchable) {
        // Applied at the next showWnd.
        mbTouchable = btouchable;
    }

    public void _preShow(int popWidth, int popHeight,boolean bOutsideTouchable) {
        if (null == mViewRoot) {
            // Showing before any setContentView throws.
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        if (null == mdrawbleBackground) {
            // Without a caller drawable, a BitmapDrawable holding no bitmap is set, so the window
            // always has a background drawable.
            mwndPop.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        } else {
            mwndPop.setBackgroundDrawable(mdrawbleBackground);
        }
        mwndPop.update();
        mwndPop.setWidth(popWidth);
        mwndPop.setHeight(popHeight);
        mwndPop.setTouchable(mbTouchable);
        // Focus is forced on for every show, so the open popup takes key input such as back.
        mwndPop.setFocusable(true);
        mwndPop.setOutsideTouchable(bOutsideTouchable);
        mwndPop.setContentView(mViewRoot);
        try {
            // UNSPECIFIED is passed as the whole spec, so both dimensions are measured without
            // limit; a failure is logged and swallowed, leaving the earlier measured sizes.
            mwndPop.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            LOG.debug("MtgUIBasePopupWindows ,_preShow , " + e.toString());
        }
    }

    public void destroyView() {
        // dismiss becomes a no-op afterwards through its null check.
        mContext = null;
        mwndPop = null;
        mdrawbleBackground = null;
    }
}
