/*
 * Hosts one popup content at a time in an overlay inflated into a caller-supplied parent.
 * createView must run first; showView then attaches a MtgUIBasePopupContent, lays it out for the
 * current orientation and plays an enter animation. hideView, a tap on the overlay, or the
 * content's own dismiss call plays an exit animation and clears it. mPopupContent is the state
 * shared by these paths, and animation callbacks finish the work, so the show and replace paths
 * detach stale animation listeners before reusing mFlContent; destroyView releases the overlay
 * from its parent.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * 用于呼出个人信息和设置视图的容器
 */
public class MtgUIPopupView implements MtgUIBasePopupContent.PopupStatusListener {

    // 根视图
    private FrameLayout mRootView;
    // 内容视图的父视图
    private ViewGroup mFlContent;
    // 内容视图背景色
    private int mContentBackgroundColor;
    // 整个popup所在窗口的背景色
    private int mPopupBackgroundColor;
    // 当前显示的弹出内容
    private MtgUIBasePopupContent mPopupContent;
    // 屏幕方向
    private int mScreenOrientation;
    private Context mContext;
    // 根视图的父容器
    private ViewGroup mParentView;

    /**
     * Must run before any other method, since every other method dereferences mRootView or
     * mFlContent. The overlay is inflated with pv's layout params but not attached by the
     * inflater, then appended explicitly as pv's last child.
     */
    public void createView(Context context, ViewGroup pv) {
        mContext = context;
        mParentView = pv;
        // 创建根视图
        mRootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_meeting_popup, pv, false);
        pv.addView(mRootView);
        // 点击根视图时隐藏popup
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay itself closes the popup; the overlay is disabled while an
                // enter or exit animation runs, so such taps are ignored then.
                hideView();
            }
        });
        mFlContent = mRootView.findViewById(R.id.fl_content);
    }

    /**
     * 设置整个popup视图的背景色
     */
    public void setPopupBackgroundColor(int color) {
        mPopupBackgroundColor = color;
    }

    /**
     * 设置popup内容视图的背景色
     */
    public void setContentBackgroundColor(int color) {
        mContentBackgroundColor = color;
        // The color set here stays until a showView with MODE_AUTO_HEIGHT switches the container
        // to transparent; MODE_FIXED_HEIGHT puts this stored color back.
        mFlContent.setBackgroundColor(color);
    }

    /**
     * 设置屏幕方向
     *
     * @param orientation (portrait, landscape)
     */
    public void setOrientation(int orientation) {
        // The field starts at 0, which is neither portrait nor landscape, so the first call with
        // either value relayouts; repeating the current value does nothing.
        if (orientation != mScreenOrientation) {
            mScreenOrientation = orientation;
            _initOrientation(mScreenOrientation);
        }
    }

    /**
     * 根据屏幕方向设置视图属性
     */
    private void _initOrientation(int orientation) {
        // Portrait makes the content span the width, wrap its height and sit at the bottom below a
        // dp_108 top padding; any other value, including the initial 0, gives a full-height panel
        // dp_375 wide at the end edge with no padding.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRootView.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.dp_108), 0, 0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFlContent.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        } else {
            mRootView.setPadding(0, 0, 0, 0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFlContent.getLayoutParams();
            lp.width = (int) mContext.getResources().getDimension(R.dimen.dp_375);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.END;
        }
        if (mPopupContent != null)
            mPopupContent.setOrientation(orientation);
        // The layout params were changed in place, so a layout request is needed for them to take
        // effect.
        mRootView.requestLayout();
    }

    public boolean isShow() {
        // Returns false during the exit animation, because hideView marks the content hidden at
        // its start while mPopupContent is only cleared when the animation ends.
        return mPopupContent != null && !mPopupContent.isHidden();
    }

    /**
     * 将内容view添加到frame中
     *
     * @param showMode 内容高度模式
     */
    public void showView(MtgUIBasePopupContent popupContent, int showMode) {
        // Mode values other than these two leave the container background as it was.
        switch (showMode) {
            case MtgUIBasePopupContent.MODE_AUTO_HEIGHT:
                mFlContent.setBackgroundColor(Color.TRANSPARENT);
                break;
            case MtgUIBasePopupContent.MODE_FIXED_HEIGHT:
                mFlContent.setBackgroundColor(mContentBackgroundColor);
                break;
        }
        showView(popupContent);
    }

    /**
     * 将内容view添加到frame中
     */
    public void showView(MtgUIBasePopupContent popupContent) {
        if (popupContent != null) {
            // A content still attached (shown, or in its hide animation) is taken down first, so
            // that its view, its listeners and its pending animation end do not outlive it.
            if (mPopupContent != null) {
                // A content already marked hidden is in its exit animation, where hideView has run
                // these calls, so only a shown content needs them here.
                if (!mPopupContent.isHidden()) {
                    mPopupContent.removeContentView();
                    mPopupContent.setPopupStatusListener(null);
                    mPopupContent.addUserInfoListener(false);
                }
                if (mFlContent.getAnimation() != null) {
                    // Clearing the pending animation's listener stops an earlier hideView's end
                    // callback from later nulling the new content and setting the overlay GONE.
                    mFlContent.getAnimation().setAnimationListener(null);
                }
                mFlContent.removeAllViews();
            }
            // Set on each show because hideView switches the overlay to transparent.
            mRootView.setBackgroundColor(mPopupBackgroundColor);
            mPopupContent = popupContent;
            // Registration is a no-op unless setUserInfo was called on the content beforehand.
            popupContent.addUserInfoListener(true);
            mPopupContent.setPopupStatusListener(this);
            // addContentView reuses the content's earlier view when it has one, detaching it from
            // its old parent first.
            View view = popupContent.addContentView(mContext, mFlContent);
            mFlContent.addView(view);
            // 设置窗口属性
            _initOrientation(mScreenOrientation);
            mPopupContent = popupContent;
            mRootView.setVisibility(View.VISIBLE);
            Animation animation = null;
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_popup_view_portrait_in);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_popup_view_landscape_in);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Disabling the overlay keeps a tap from starting hideView mid-animation.
                    mRootView.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRootView.setEnabled(true);
                    // Reads the field when the animation ends, so it notifies whichever content is
                    // current at that moment.
                    mPopupContent.onShowWithAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFlContent.startAnimation(animation);
        }
    }

    /**
     * 清除当前显示的内容
     */
    public void hideView() {
        if (mPopupContent != null) {
            // The content is marked hidden and unhooked at once, so isShow turns false and user
            // updates stop while the exit animation still plays.
            mRootView.setBackgroundColor(Color.TRANSPARENT);
            mPopupContent.removeContentView();
            mPopupContent.setPopupStatusListener(null);
            mPopupContent.addUserInfoListener(false);
            Animation animation = null;
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_popup_view_portrait_out);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_popup_view_landscape_out);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mRootView.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The end callback finishes teardown: overlay hidden, container emptied,
                    // mPopupContent cleared, after which isShow is false and another hideView does
                    // nothing.
                    mPopupContent.onDismissWithAnimationEnd();
                    mRootView.setVisibility(View.GONE);
                    mRootView.setEnabled(true);
                    mFlContent.removeAllViews();
                    mPopupContent = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFlContent.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        // Called by the current content through PopupStatusListener; that link exists only between
        // showView, which sets it, and hideView, which clears it.
        hideView();
    }

    /**
     * After this the popup can't be shown until createView runs again, since mRootView and
     * mContext are null. The animation listener is cleared so no end callback touches the released
     * overlay.
     */
    public void destroyView() {
        if (mPopupContent != null) {
            mPopupContent.setPopupStatusListener(null);
            mPopupContent.addUserInfoListener(false);
        }
        if (mFlContent.getAnimation() != null) {
            mFlContent.getAnimation().setAnimationListener(null);
        }
        mContext = null;
        if (mParentView != null) {
            mParentView.removeView(mRootView);
            mParentView = null;
        }
        mRootView = null;
    }

}
