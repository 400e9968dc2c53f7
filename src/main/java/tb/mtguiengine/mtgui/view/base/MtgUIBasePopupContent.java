/*
 * Base for contents hosted by MtgUIPopupView: the first addContentView builds the view through the
 * subclass's createView and later calls reuse it, while mbShow records whether the content is
 * shown, set by addContentView and cleared by removeContentView. The constructor looks up the
 * engine and its meeting-control interface for subclasses, and the host links back through
 * PopupStatusListener so dismiss can close the whole popup.
 */
package tb.mtguiengine.mtgui.view.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtguiengine.mtgui.listener.IMtgUIUserInfoListener;
import tb.mtguiengine.mtgui.model.MtgUIMeetingConfig;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

/**
 * 用于呼出个人信息和设置视图的容器，作为其他详细信息视图的基类，视图的创建和自身的初始化交给子类实现
 */
public abstract class MtgUIBasePopupContent extends IMtgUIUserInfoListener {
    // 内容自适应高度
    public static final int MODE_AUTO_HEIGHT = 1;
    // 内容固定高度
    public static final int MODE_FIXED_HEIGHT = 2;

    // 视图是否处于显示状态
    private boolean mbShow = false;

    // 当前内容的最初视图
    protected View mRootView;

    protected Context mContext;

    //会议参数信息
    protected MtgUIMeetingConfig mMtgUIMeetingConfig;

    // 当前内容对应的用户
    protected MtgUIUser mUserInfo;

    protected MtgControlKit mMtgControlKit = null;

    protected MtgEngine mMtgEngine = null;

    /**
     * 创建视图, 并作子类自身的初始化
     *
     * @param context 任意一个上下文
     * @return 要显示的视图的根视图
     */
    public View addContentView(Context context, ViewGroup viewGroup) {
        // The view is built once and kept across hides; on reuse it is detached from its old
        // parent, since a view that has a parent cannot be added to another. The context passed on
        // later calls is ignored.
        if (mRootView == null) {
            mContext = context;
            mRootView = createView(context, viewGroup);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        // onShow runs before the flag is set, so isHidden still returns true inside it.
        onShow();
        mbShow = true;
        return mRootView;
    }

    /**
     * 创建要呼出的视图
     */
    protected abstract View createView(Context context, ViewGroup viewGroup);

    /**
     * 视图呼出时开始执行的操作
     */
    protected abstract void onShow();

    public MtgUIBasePopupContent() {
        //创建数据层接引
        mMtgEngine = MtgEngine.shareInstance();
        // Runs before subclass field initialisers, so both handles are already set when those run.
        mMtgControlKit = (MtgControlKit) mMtgEngine.getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
    }

    /**
     * 视图被隐藏时标记为隐藏状态, 保留视图以便于重用
     */
    public void removeContentView() {
        mbShow = false;
        onDismiss();
    }

    protected void onDismiss() {
    }

    public void destroyView() {
        // With mRootView null, the next addContentView creates a new view.
        mRootView = null;
        mContext = null;
        mUserInfo = null;
        mMtgControlKit = null;
    }

    /**
     * 主动关闭popup视图
     */
    public void dismiss() {
        // Does nothing while no host is attached, which includes after the host's hideView clears
        // the listener.
        if (mPopupStatusListener != null) {
            mPopupStatusListener.dismiss();
        }
    }

    /**
     * 当popup视图显示出来后运行的操作
     */
    public void onShowWithAnimationEnd() {
    }

    /**
     * 当popup被关闭后执行的操作
     */
    public void onDismissWithAnimationEnd() {
    }

    /**
     * 设置会议信息
     */
    public void setMeetingConfigInfo(MtgUIMeetingConfig mtgUIMeetingConfig) {
        this.mMtgUIMeetingConfig = mtgUIMeetingConfig;
    }

    /**
     * 设置要显示的信息对应的用户
     */
    public void setUserInfo(MtgUIUser mtgUIUser) {
        mUserInfo = mtgUIUser;
    }

    /**
     * 注册或取消对用户信息的监听
     *
     * @param addOrRemove true 注册, false 取消注册
     */
    public void addUserInfoListener(boolean addOrRemove) {
        // With no user, both registering and unregistering do nothing, so setUserInfo must come
        // first; a user set later is only registered by the next call with true.
        if (mUserInfo != null) {
            if (addOrRemove) {
                mUserInfo.addUserInfoListener(this);
            } else {
                mUserInfo.removeUserInfoListener(this);
            }
        }
    }

    // 当设备方向发生变化时触发
    public void setOrientation(int orientation) {
    }

    private PopupStatusListener mPopupStatusListener;

    public void setPopupStatusListener(PopupStatusListener listener) {
        mPopupStatusListener = listener;
    }

    /**
     * 是否已被隐藏
     *
     * @return true 视图已被隐藏, false 视图正处于显示状态
     */
    public boolean isHidden() {
        // Also true before the first addContentView.
        return !mbShow;
    }

    /**
     * 子视图通过此监听由外部关闭整个弹出视图
     */
    public interface PopupStatusListener {
        void dismiss();
    }
}
