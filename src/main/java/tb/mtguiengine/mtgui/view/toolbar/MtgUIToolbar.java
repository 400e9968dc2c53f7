/*
 * Builds and drives a meeting-screen overlay with three parts: top and bottom bars that slide in
 * and out, a clock showing elapsed meeting time, and a network statistics panel fed by an engine
 * stats observer. Button clicks either call the engine directly (loudspeaker, camera switch, hand
 * raising) or are passed to a ToolbarListener, which opens and closes local audio and video and
 * shows dialogs. Several Android Handlers hold the timers for auto-hide, the clock tick, the
 * hand-up timeout and the once-a-second network refresh. createView must run before the
 * view-touching methods, setUserInfo before showToolbar or any audio or video click, and
 * onMeetingReady before the clock shows a value. mShowToolbarView is the shared logical visibility
 * flag, and the animation callbacks read it when they finish.
 */
package tb.mtguiengine.mtgui.view.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.macros.MtgDeviceStatus;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;
import tb.mtguiengine.mtgui.listener.IMtgUILocalAudioControlListener;
import tb.mtguiengine.mtgui.listener.IMtgUILocalVideoControlListener;
import tb.mtguiengine.mtgui.listener.IMtgUIUserInfoListener;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.module.video.IMtgVideoModuleKit;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.utils.MtgUIUserStatusModule;

/**
 * Receives the own user's status and permission changes through the IMtgUIUserInfoListener base
 * once setUserInfo registers it, handles clicks on every toolbar button, and moves the network
 * panel when the video layout reports a full-screen list.
 */
public class MtgUIToolbar extends IMtgUIUserInfoListener
        implements View.OnClickListener,
        IMtgVideoModuleKit.IMtgUILayoutChangeListener {

    /**
     * Groups view-click, local audio and video control, and dialog callbacks into one interface,
     * so the toolbar opens no device itself and asks the listener instead.
     */
    public interface ToolbarListener extends IMtgUIViewClickListener,
            IMtgUILocalVideoControlListener,
            IMtgUILocalAudioControlListener,
            IMtgUIDialogShowListener {
        /**
         * Called with true only when the toolbar changes from hidden to shown, and with false only
         * on the reverse change; calls that leave the state unchanged do not fire it.
         */
        void onToolbarShow(boolean visible);
    }

    /**
     * Length in milliseconds of both slide animations.
     */
    private long mToolBarAnimTime = 300;
    private ViewGroup mToolbarView;
    private View mIvUserList, mIvSet, mIvMore, mIvExit, mIvVideo, mIvAudio, mIvTrumpet, mIvSwitch, mIvHandUp;
    private TextView mTvTime;
    private ViewGroup mLlBottom, mLlTop;
    /**
     * Set by onMeetingReady; until then _refreshMeetingTime leaves the clock text unchanged.
     */
    private boolean mIsMeetingReady = false;
    /**
     * The first show makes both bars visible directly, and every later show slides them in.
     */
    private boolean mIsFirstShowToolbar = true;
    /**
     * Logical visibility of the toolbar. The animation end callbacks check it so that a bar is set
     * GONE only if the toolbar is still hidden when the slide finishes.
     */
    private boolean mShowToolbarView = false;
    /**
     * False while the own user is a live user; toolBottomBarAnim then skips the bottom bar
     * entirely.
     */
    private boolean mLlBottomEnable = true;
    /**
     * Starts at 0, which matches neither the portrait nor the landscape constant, so the first
     * setOrientation call always applies margins.
     */
    private int mScreenOrientation;
    private TranslateAnimation mTopBarAnimator;
    private TranslateAnimation mBottomBarAnimator;

    private ToolbarListener mToolbarListener;

    private Context mContext;
    private MtgUIUserStatusModule mUserStatusModule;
    private MtgControlKit mMtgControlKit;
    private MtgUIUser mUserInfo;
    /**
     * Requested visibility of the network panel, kept so that a value set before createView is
     * applied when _initNetwrok inflates the panel.
     */
    private boolean mbShowNetwork;
    /**
     * True when the showMeetingInfo or reqHost parameter reads true; _updateLiveUI restores the
     * More button only when this flag is set.
     */
    private boolean mbMoreHasContent;
    private View mNetworkDataView;
    private RelativeLayout mRlNetworkStream;
    private TextView mTvNetworkUpstream;
    private TextView mTvNetworkDownstream;
    private ListView mLvNetworkDataList;
    private MtgEngineMediaStatsObserver.NetWorkDataAdapter mNetWorkDataAdapter;
    /**
     * Server clock minus local clock, in the same second units as the server timestamp, captured
     * in onMeetingReady.
     */
    private long mTimeDiff;
    private long mOpenTimestamp;
    private MtgEngineMediaStatsObserver mMediaStatsObserver;

    public void setToolbarListener(ToolbarListener listener) {
        mToolbarListener = listener;
    }

    /**
     * Registers this toolbar for the user's change callbacks; showToolbar and the audio and video
     * clicks dereference mUserInfo, so it must be set before them.
     */
    public void setUserInfo(MtgUIUser userInfo) {
        mUserInfo = userInfo;
        if (null != mUserInfo) {
            mUserInfo.addUserInfoListener(this);
        }
    }

    /**
     * Repeated calls with the same orientation return early. Portrait lifts the bottom bar 160dp
     * and resets the network panel's end margin to 10dp; landscape uses a 30dp bottom margin and
     * leaves the panel margin to onMtgListViewFullShow.
     */
    public void setOrientation(int orientation) {
        if (orientation == mScreenOrientation) {
            return;
        } else {
            mScreenOrientation = orientation;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((RelativeLayout.LayoutParams) mLlBottom.getLayoutParams()).bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp_160);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlNetworkStream.getLayoutParams();
            int marginEnd = (int) mContext.getResources().getDimension(R.dimen.dp_10);
            // setLayoutParams is called only when the margin actually changes, which avoids an
            // extra layout pass.
            if (layoutParams.getMarginEnd() != marginEnd) {
                layoutParams.setMarginEnd(marginEnd);
                mRlNetworkStream.setLayoutParams(layoutParams);
            }
        } else {
            ((RelativeLayout.LayoutParams) mLlBottom.getLayoutParams()).bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp_30);
        }
    }

    /**
     * Stores the flag even before the panel exists so that _initNetwrok can apply it later; when
     * shown, the first stats refresh runs one second later and then repeats through the handler.
     */
    public void ShowNetwork(boolean bShowNetwork) {
        mbShowNetwork = bShowNetwork;

        if (null != mNetworkDataView) {
            if (bShowNetwork) {
                if (mNetworkDataView.getVisibility() != View.VISIBLE) {
                    mNetworkDataView.setVisibility(View.VISIBLE);
                }
                mHanderNetworkShow.sendEmptyMessageDelayed(0, 1000);
            } else {
                if (mNetworkDataView.getVisibility() == View.VISIBLE) {
                    mNetworkDataView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cancels the hide, clock, hand-up and network refresh timers, detaches from the user and clears the engine
     * stats observer. After this, methods that touch the control kit, status module or toolbar
     * view must not be called.
     */
    public void destroyView() {
        if (mHandlerHideToolbarShow.hasMessages(0)) {
            mHandlerHideToolbarShow.removeMessages(0);
        }
        if (mHandlerTimeShow.hasMessages(0)) {
            mHandlerTimeShow.removeMessages(0);
        }
        if (mHandlerHandUp.hasMessages(1)) {
            mHandlerHandUp.removeMessages(1);
        }
        mHanderNetworkShow.removeMessages(0);
        if (null != mUserInfo) {
            mUserInfo.removeUserInfoListener(this);
            mUserInfo = null;
        }
        MtgEngine.shareInstance().setStatsObserver(null);
        mMtgControlKit = null;
        mUserStatusModule = null;
        mToolbarView = null;
    }

    /**
     * The control kit is fetched first because _initToolbar queries host, presenter and parameter
     * values from it. The network panel is added to the parent before the toolbar, so the toolbar
     * sits above it in child order.
     */
    public void createView(Context context, ViewGroup parent) {
        this.mContext = context;
        mMtgControlKit = (MtgControlKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
        _initNetwrok(context, parent);
        _initToolbar(context,parent);
    }

    /**
     * Aligns the refresh timer with the panel's visibility: it starts the timer if the panel is
     * visible and no tick is pending, and stops it otherwise. The hasMessages check keeps a second
     * timer chain from starting. Needs createView first.
     */
    public void onJoinMeeting() {
        //update network show
        if (mNetworkDataView.getVisibility() == View.VISIBLE) {
            if (!mHanderNetworkShow.hasMessages(0)) {
                mHanderNetworkShow.sendEmptyMessageDelayed(0,1000);
            }
        } else {
            if (mHanderNetworkShow.hasMessages(0)) {
                mHanderNetworkShow.removeMessages(0);
            }
        }
        mMediaStatsObserver.onJoinMeeintg();
    }

    /**
     * Stops the network refresh and tells the stats observer that the meeting was left.
     */
    public void onLeaveMeeting() {
        if (mHanderNetworkShow.hasMessages(0)) {
            mHanderNetworkShow.removeMessages(0);
        }
        mMediaStatsObserver.onLeaveMeeting();
    }

    private void _initNetwrok(Context context, ViewGroup parent) {
        mNetworkDataView = LayoutInflater.from(context).inflate(R.layout.view_network_data,parent,false);
        mRlNetworkStream = mNetworkDataView.findViewById(R.id.rl_network_stream_data);
        mTvNetworkUpstream = mNetworkDataView.findViewById(R.id.tv_network_upstream_data);
        mTvNetworkDownstream = mNetworkDataView.findViewById(R.id.tv_network_downstream_data);
        mLvNetworkDataList = mNetworkDataView.findViewById(R.id.lv_network_data_list);
        parent.addView(mNetworkDataView);
        // Applies any visibility requested through ShowNetwork before the panel was created.
        if (mbShowNetwork != (mNetworkDataView.getVisibility() == View.VISIBLE)) {
            mNetworkDataView.setVisibility(mbShowNetwork ? View.VISIBLE : View.GONE);
        }
        // The observer is registered as the engine's stats observer here and cleared again in
        // destroyView.
        mMediaStatsObserver = new MtgEngineMediaStatsObserver();
        MtgEngine.shareInstance().setStatsObserver(mMediaStatsObserver);
        // The adapter is an inner class of the observer, so the list shows data from this observer
        // instance.
        mNetWorkDataAdapter = mMediaStatsObserver.new NetWorkDataAdapter(mContext);
        mLvNetworkDataList.setAdapter(mNetWorkDataAdapter);
        // A long press on the up and down summary toggles the detailed per-stream list. Returning
        // false leaves the event unconsumed.
        mRlNetworkStream.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLvNetworkDataList.getVisibility() == View.VISIBLE) {
                    mLvNetworkDataList.setVisibility(View.GONE);
                } else {
                    mLvNetworkDataList.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });
    }

    /**
     * Inflates the toolbar into the parent, wires all nine buttons to onClick, and sets each
     * button's initial state from the engine and meeting parameters.
     */
    private void _initToolbar(Context context, ViewGroup parent) {
        //toolbar view
        mToolbarView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_toolbar,parent, false);
        parent.addView(mToolbarView);

        mIvUserList = mToolbarView.findViewById(R.id.iv_toolbar_userlist);
        mIvSet = mToolbarView.findViewById(R.id.iv_toolbar_set);
        mIvMore = mToolbarView.findViewById(R.id.iv_toolbar_more);
        mIvExit = mToolbarView.findViewById(R.id.iv_toolbar_exit);
        mIvVideo = mToolbarView.findViewById(R.id.iv_toolbar_video);
        mIvAudio = mToolbarView.findViewById(R.id.iv_toolbar_audio);
        mIvTrumpet = mToolbarView.findViewById(R.id.iv_toolbar_trumpet);
        mIvSwitch = mToolbarView.findViewById(R.id.iv_toolbar_switch);
        mTvTime = mToolbarView.findViewById(R.id.tv_toolbar_time);
        mLlBottom = mToolbarView.findViewById(R.id.ll_toolbar_bottom);
        mLlTop = mToolbarView.findViewById(R.id.ll_toolbar_top);
        mIvHandUp = mToolbarView.findViewById(R.id.iv_toolbar_hand_up);

        // Looks up the system status bar height. When the resource is found, the top bar and the
        // clock are padded down by that height so they are not drawn under the status bar;
        // otherwise no padding is added.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            mLlTop.setPadding(0, statusBarHeight, 0, 0);
            mTvTime.setPadding(0, statusBarHeight, 0, 0);
        }

        // 全部注册事件
        mIvUserList.setOnClickListener(this);
        mIvSet.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mIvExit.setOnClickListener(this);
        mIvVideo.setOnClickListener(this);
        mIvAudio.setOnClickListener(this);
        mIvTrumpet.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);
        mIvHandUp.setOnClickListener(this);

        // The status module turns the user's state into the codes read by _refreshVideoStatus and
        // _refreshAudioStatus.
        mUserStatusModule = new MtgUIUserStatusModule();
        // The loudspeaker icon's selected state mirrors the engine's current loudspeaker status.
        boolean loudspeakerStatus = MtgEngine.shareInstance().loudspeakerStatus();
        mIvTrumpet.setSelected(loudspeakerStatus);

        // Host and presenter cannot raise a hand, so the button starts hidden for them; later role
        // changes go through _updateHandUpVisibleState.
        if (mMtgControlKit.isSelfHost() || mMtgControlKit.isSelfPresenter()) {
            mIvHandUp.setVisibility(View.GONE);
        }

        boolean isShowMeetingInfo = mMtgControlKit.findParamBool("showMeetingInfo", true);
        boolean isShowReqHost = mMtgControlKit.findParamBool("reqHost", true);
        // More is hidden only when both parameters read false.
        mbMoreHasContent = isShowMeetingInfo || isShowReqHost;
        if (!mbMoreHasContent) {
            mIvMore.setVisibility(View.GONE);
        }
    }

    /**
     * Records the clock offset and the meeting start so later ticks need no server call. Example:
     * server 1000, local 990, open 400 gives an offset of 10 and a first display of 600 seconds,
     * shown as "00:10".
     */
    public void onMeetingReady() {
        long curServerTimestamp = mMtgControlKit.curServerTimestamp();
        long systemTimestamp = System.currentTimeMillis()/1000;
        mTimeDiff = curServerTimestamp - systemTimestamp;
        mOpenTimestamp = mMtgControlKit.mtgOpenTimestamp();
        mTvTime.setText(_formatTime(curServerTimestamp-mOpenTimestamp));
        mIsMeetingReady = true;
    }

    public void onModifyHost(int oldUid, int newUid) {
        //可能自己变了，需要隐藏申请举手
        _updateHandUpVisibleState();
    }

    public void onModifyPresenter(int oldUid, int newUid) {
        //可能自己变了，需要隐藏申请举手
        _updateHandUpVisibleState();
    }

    /**
     * Shows the hand-up button only when the own user is neither host nor presenter.
     */
    private void _updateHandUpVisibleState() {
        if (mMtgControlKit.isSelfHost() || mMtgControlKit.isSelfPresenter()) {
            mIvHandUp.setVisibility(View.GONE);
        } else {
            mIvHandUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * duration is the auto-hide delay in milliseconds; a negative value keeps the toolbar shown
     * until it is hidden explicitly, which the exit button uses with -1. Each call restarts the
     * hide timer, so repeated clicks extend the visible time.
     */
    public void showToolbar(int duration) {
        _refreshMeetingTime();
        if (!mShowToolbarView) {
            mShowToolbarView = true;
            if (mIsFirstShowToolbar){
                mLlTop.setVisibility(View.VISIBLE);
                mLlBottom.setVisibility(View.VISIBLE);
                mIsFirstShowToolbar = false;
            } else {
                toolTopBarAnim(mShowToolbarView);
                toolBottomBarAnim(mShowToolbarView);
            }

            if (null != mToolbarListener) {
                mToolbarListener.onToolbarShow(true);
            }
        }
        // Any pending auto-hide is cancelled before the new delay is scheduled.
        if (mHandlerHideToolbarShow.hasMessages(0)) {
            mHandlerHideToolbarShow.removeMessages(0);
        }
        if (duration >= 0) {
            mHandlerHideToolbarShow.sendEmptyMessageDelayed(0, duration);
        }

        // The clock timer is started only if none is pending, so an existing tick chain is not
        // reset. Its first tick comes 60 seconds later, and the handler then re-queues every
        // second.
        if (!mHandlerTimeShow.hasMessages(0)) {
            mHandlerTimeShow.sendEmptyMessageDelayed(0, 60000);
        }

        // Runs on every show, so the bottom bar's visibility always follows the current live-user
        // state, even right after a slide animation has started.
        _updateLiveUI();
    }

    /**
     * A live user loses the user list, More and the whole bottom bar, and mLlBottomEnable turns
     * false so later animations skip the bottom bar. Other users get them back, with More restored
     * only when it has content.
     */
    private void _updateLiveUI() {
        if (mUserInfo.isSelfLiveUser()) {
            mIvUserList.setVisibility(View.GONE);
            mIvMore.setVisibility(View.GONE);
            mLlBottomEnable = false;
            mLlBottom.setVisibility(View.GONE);//直播时不显示底部按钮
        } else {
            mIvUserList.setVisibility(View.VISIBLE);
            if (mbMoreHasContent) {
                mIvMore.setVisibility(View.VISIBLE);
            }
            mLlBottomEnable = true;
            mLlBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both timers are stopped, so the clock stays frozen while hidden and is refreshed by the next
     * showToolbar.
     */
    public void hideToolbar() {
        if (mShowToolbarView){
            mShowToolbarView = false;
            toolTopBarAnim(mShowToolbarView);
            toolBottomBarAnim(mShowToolbarView);
            if (null != mToolbarListener) {
                mToolbarListener.onToolbarShow(false);
            }
        }
        if (mHandlerHideToolbarShow.hasMessages(0)){
            mHandlerHideToolbarShow.removeMessages(0);
        }
        if (mHandlerTimeShow.hasMessages(0)){
            mHandlerTimeShow.removeMessages(0);
        }
    }

    /**
     * Slides the top bar by its own height. With a height of 120 px, showing moves it from -120 to
     * 0 and hiding moves it from 0 to -120. The end callback sets it GONE only if the toolbar is
     * still hidden, so a show that arrives during a hide leaves it visible.
     */
    private void toolTopBarAnim(boolean showToolbarView) {
        if (showToolbarView) {
            mTopBarAnimator = new TranslateAnimation(0.0f, 0.0f, -mLlTop.getHeight(), 0f);
        } else {
            mTopBarAnimator = new TranslateAnimation(0.0f, 0.0f, 0f, -mLlTop.getHeight());
        }

        mTopBarAnimator.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                mLlTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mShowToolbarView){
                    mLlTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mTopBarAnimator.setDuration(mToolBarAnimTime);
        mLlTop.startAnimation(mTopBarAnimator);
    }

    private void toolBottomBarAnim(boolean showToolbarView) {
        // Does nothing while the bottom bar is disabled for live users.
        if (mLlBottomEnable) {

            int height = mLlBottom.getHeight();
            // Bar height plus its bottom margin moves the bar fully past the bottom edge. Example:
            // 150 px of height plus a 160dp portrait margin in pixels.
            float deltaY = height + ((RelativeLayout.LayoutParams) mLlBottom.getLayoutParams()).bottomMargin;

            if (showToolbarView) {
                mBottomBarAnimator = new TranslateAnimation(0.0f, 0.0f, deltaY, 0f);
            } else {
                mBottomBarAnimator = new TranslateAnimation(0.0f, 0.0f, 0f, deltaY);
            }
            mBottomBarAnimator.setDuration(mToolBarAnimTime);
            mBottomBarAnimator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mLlBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!mShowToolbarView) {//动画结束的时候，当前就隐藏时，则View执行隐藏操作
                        mLlBottom.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mLlBottom.startAnimation(mBottomBarAnimator);
        }
    }

    /**
     * Forwards the local audio state to the stats observer.
     */
    public void onLocalAudioStatus(int status) {
        mMediaStatsObserver.onLocalAudioStatus(status);
    }

    /**
     * The stats observer gets the video state, and the camera switch button is updated from the
     * same status.
     */
    public void onLocalVideoStatus(String sourceID, int status) {
        mMediaStatsObserver.onLocalVideoStatus(sourceID, status);
        _updateSwitchBtnState(status);
    }

    /**
     * Switching cameras is enabled only while local video is broadcast; any other status disables
     * it.
     */
    private void _updateSwitchBtnState(int status) {
        if (status == MtgDeviceStatus.kDeviceStatusBroadCasted) {
            mIvSwitch.setEnabled(true);
        } else {
            mIvSwitch.setEnabled(false);
        }
    }

    public boolean isShow() {
        return mShowToolbarView;
    }

    /**
     * Nothing happens without a listener, including the buttons that would call the engine
     * directly. User list, settings and More hide the toolbar after notifying the listener; exit
     * keeps it shown with no auto-hide; device buttons re-show it for five seconds.
     */
    @Override
    public void onClick(View v) {
        if (mToolbarListener!=null) {
            if (v.getId() == R.id.iv_toolbar_userlist) {
                mToolbarListener.onViewClick(IMtgUIViewClickListener.TOOLBAR_USERLIST, null);
                hideToolbar();
            } else if (v.getId() == R.id.iv_toolbar_set) {
                mToolbarListener.onViewClick(IMtgUIViewClickListener.TOOLBAR_SETTING, null);
                hideToolbar();
            } else if (v.getId() == R.id.iv_toolbar_more) {
                mToolbarListener.onViewClick(IMtgUIViewClickListener.TOOLBAR_MORE, null);
                hideToolbar();
            } else if (v.getId() == R.id.iv_toolbar_exit) {
                mToolbarListener.onViewClick(IMtgUIViewClickListener.TOOLBAR_Exit, null);
                showToolbar(-1);
            } else if (v.getId() == R.id.iv_toolbar_video) {
                // Only the first video source in the user's list is toggled; with no sources, the
                // click just re-shows the toolbar.
                if (mUserInfo.getVctVideoInfo().size()> 0) {
                    _videoClick(mUserInfo.getVctVideoInfo().get(0));
                }
                showToolbar(5000);
            } else if (v.getId() == R.id.iv_toolbar_audio) {
                _audioClick();
                showToolbar(5000);
            } else if (v.getId() == R.id.iv_toolbar_trumpet) {
                boolean loudspeakerStatus = MtgEngine.shareInstance().loudspeakerStatus();
                MtgEngine.shareInstance().setLoudspeakerStatus(!loudspeakerStatus);
                // The status is read back after setting it, so the icon reflects what the engine
                // actually holds.
                loudspeakerStatus = MtgEngine.shareInstance().loudspeakerStatus();
                mIvTrumpet.setSelected(loudspeakerStatus);
                showToolbar(5000);
            } else if (v.getId() == R.id.iv_toolbar_switch) {
                MtgEngine.shareInstance().switchVideoDevice();
                showToolbar(5000);
            } else if (v.getId() == R.id.iv_toolbar_hand_up) {
                // The button's selected state is the hand-up toggle. A pending timeout is removed
                // in both branches, so raising the hand again restarts the full two-minute wait.
                if (v.isSelected()) {
                    mHandlerHandUp.removeMessages(1);
                    v.setSelected(false);
                    mMtgControlKit.handsDown();
                } else {
                    mHandlerHandUp.removeMessages(1);
                    v.setSelected(true);
                    mMtgControlKit.handsUp();
                    // 120000 ms; when it expires, mHandlerHandUp lowers the hand and shows a tip.
                    int timeOut = 1000*60*2;//2min后需要弹窗提示
                    mHandlerHandUp.sendEmptyMessageDelayed(1, timeOut);
                }
            }
        }
    }

    /**
     * Video status and permission changes both re-derive the video icon from the user's current
     * state.
     */
    @Override
    public void onUserVideoStatusChange(String sourceID, int status) {
        _refreshVideoStatus();
    }
    @Override
    public void onUserVideoPermissionChange(String sourceID, int permission) {
        _refreshVideoStatus();
    }
    /**
     * Audio status and permission changes both re-derive the audio icon.
     */
    @Override
    public void onUserStatusChange(int status) {
        _refreshAudioStatus();
    }
    @Override
    public void onUserPermissionChange(int permission) {
        _refreshAudioStatus();
    }
    /**
     * Code 1 selects the icon and codes 2 and 3 clear it; any other code leaves the icon
     * unchanged.
     */
    private void _refreshVideoStatus() {
        int status = mUserStatusModule.videoStatus(mUserInfo);
        switch (status) {
            case 1:
                mIvVideo.setSelected(true);
                break;
            case 2:
            case 3:
                mIvVideo.setSelected(false);
                break;
        }
    }
    /**
     * Same mapping as _refreshVideoStatus, applied to the audio icon.
     */
    private void _refreshAudioStatus() {
        int status = mUserStatusModule.audioStatus(mUserInfo);
        switch (status) {
            case 1:
                mIvAudio.setSelected(true);
                break;
            case 2:
            case 3:
                mIvAudio.setSelected(false);
                break;
        }
    }

    /**
     * Receives message 0 posted by showToolbar once the auto-hide delay runs out.
     */
    private Handler mHandlerHideToolbarShow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideToolbar();
        }
    };

    /**
     * Once running, it re-queues every second until hideToolbar or destroyView removes message 0.
     */
    private Handler mHandlerTimeShow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            _refreshMeetingTime();
            mHandlerTimeShow.sendEmptyMessageDelayed(0,1000);
        }
    };

    /**
     * Re-queues itself every second, so the stats keep refreshing until message 0 is removed in
     * onJoinMeeting, onLeaveMeeting or destroyView.
     */
    private Handler mHanderNetworkShow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            _refreshNetworkData();
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Receives message 1 posted two minutes after the hand is raised: it clears the icon, lowers
     * the hand through the control kit and shows a timeout tip.
     */
    private Handler mHandlerHandUp = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mIvHandUp.setSelected(false);
            mMtgControlKit.handsDown();
            MtgUICustomToastUtils.showCustomTips(mContext,R.string.mtgui_meeting_toolbar_toast_self_hand_up_time_out);
        }
    };

    /**
     * Pulls the latest up and down strings from the observer and redraws the per-stream list.
     */
    private void _refreshNetworkData() {
        mTvNetworkUpstream.setText(mMediaStatsObserver.getUpStream());
        mTvNetworkDownstream.setText(mMediaStatsObserver.getDownStream());
        mNetWorkDataAdapter.notifyDataSetChanged();
    }

    /**
     * Estimates server time from the local clock plus the stored offset. Example: local 1050,
     * offset 10, open 400 gives 660 seconds, shown as "00:11".
     */
    private void _refreshMeetingTime() {
        if (mIsMeetingReady) {
            long systemTimestamp = System.currentTimeMillis()/1000;
            mTvTime.setText(_formatTime(systemTimestamp + mTimeDiff - mOpenTimestamp));
        }
    }

    /**
     * Takes seconds and shows hours:minutes, dropping the leftover seconds. Example: 3725 gives
     * hour 1 and minute 2, so "01:02"; 59 gives "00:00"; zero or negative also gives "00:00".
     */
    private String _formatTime(long time) {
        String timeStr;

        if (time <= 0) {
            timeStr = "00:00";
        } else {
            long hour = time/60/60;
            long minute = time/60 % 60;
            timeStr = _unitFormat(hour) + ":" + _unitFormat(minute);
        }

        return timeStr;
    }

    /**
     * Pads values from 0 to 9 to two digits; negative values and values of 10 or more are left as
     * they are, so 100 hours prints as "100".
     */
    public String _unitFormat(long i) {
        String retStr;
        if (i >= 0 && i < 10) {
            retStr = "0" + Long.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Does nothing without an audio device. A host toggles audio and, if lacking audio permission,
     * grants it to their own uid instead of opening. Others get a tip while a request is pending,
     * a request dialog without permission, and otherwise a toggle through the listener.
     */
    private void _audioClick() {
        if (mUserInfo.hasAudioDevice()) {
            if (mMtgControlKit.isSelfHost()) {
                if (mUserInfo.isAudioEnabled()) {
                    if (mToolbarListener != null) {
                        mToolbarListener.closeAudio();
                    }
                } else {
                    if (mUserInfo.hasPermissionAudio()) {
                        if (mToolbarListener != null) {
                            mToolbarListener.openAudio();
                        }
                    } else {
                        mMtgControlKit.addPermission(mUserInfo.getUid(), MtgPermission.kMeetingPermissionAudio);
                    }
                }
            } else {
                if (mUserInfo.hasReqPermissionAudio()) {
                    MtgUICustomToastUtils.showCustomTips(mContext,R.string.mtgui_tips_req_audio_permission_now);
                    return;
                }
                if (!mUserInfo.hasPermissionAudio()) {
                    if (mToolbarListener != null) {
                        mToolbarListener.showDialog(MtgUIDialogID.DLG_ID_REQ_AUDIO_PERMISSION, null);
                    }
                } else {
                    if (mUserInfo.isAudioEnabled()) {
                        if (mToolbarListener != null) {
                            mToolbarListener.closeAudio();
                        }
                    } else {
                        if (mToolbarListener != null) {
                            mToolbarListener.openAudio();
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same decision tree as _audioClick, but per video source. The host grants video
     * permission for this source, and the request dialog receives userVideo as its argument.
     */
    private void _videoClick(MtgUserVideo userVideo) {
        if (userVideo.hasVideo()) {
            if (mMtgControlKit.isSelfHost()) {
                if (userVideo.isVideoEnabled()) {
                    if (mToolbarListener != null) {
                        mToolbarListener.closeLocalVideo(userVideo.getSourceID());
                    }
                } else {
                    if (userVideo.hasPermissionVideo()) {
                        if (mToolbarListener != null) {
                            mToolbarListener.openLocalVideo(userVideo.getSourceID());
                        }
                    } else {
                        mMtgControlKit.addVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                    }
                }
            } else {
                if (userVideo.hasReqPermissionVideo()) {
                    MtgUICustomToastUtils.showCustomTips(mContext,R.string.mtgui_tips_req_video_permission_now);
                    return;
                }

                if (!userVideo.hasPermissionVideo()) {
                    if (mToolbarListener != null) {
                        mToolbarListener.showDialog(MtgUIDialogID.DLG_ID_REQ_VIDEO_PERMISSION, userVideo);
                    }
                } else {
                    if (userVideo.isVideoEnabled()) {
                        if (mToolbarListener != null) {
                            mToolbarListener.closeLocalVideo(userVideo.getSourceID());
                        }
                    } else {
                        if (mToolbarListener != null) {
                            mToolbarListener.openLocalVideo(userVideo.getSourceID());
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter is notified right away so the per-stream list reflects the changed subscription
     * without waiting for the next refresh tick.
     */
    public void onModifySubscribeVideo(boolean isSubscribe, MtgUIUser userInfo,int uid, String sourceID) {
        mMediaStatsObserver.onModifySubscribeVideo(isSubscribe, userInfo,uid, sourceID);
        mNetWorkDataAdapter.notifyDataSetChanged();
    }

    /**
     * Same as onModifySubscribeVideo, for audio subscriptions.
     */
    public void onModifySubscribeAudio(boolean isSubscribe, MtgUIUser userInfo,int uid) {
        mMediaStatsObserver.onModifySubscribeAudio(isSubscribe, userInfo,uid);
        mNetWorkDataAdapter.notifyDataSetChanged();
    }

    /**
     * In landscape with the list shown full, the panel's end margin becomes the small window width
     * plus 20dp, so it sits beside that window; for example, 300 px plus 20dp in pixels. Otherwise
     * the margin returns to 10dp.
     */
    @Override
    public void onMtgListViewFullShow(boolean isFullShow, int smallWindowWidth) {
        if(isFullShow && mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlNetworkStream.getLayoutParams();
            layoutParams.setMarginEnd((int) (smallWindowWidth + mContext.getResources().getDimension(R.dimen.dp_20)));
            mRlNetworkStream.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlNetworkStream.getLayoutParams();
            layoutParams.setMarginEnd((int)mContext.getResources().getDimension(R.dimen.dp_10));
            mRlNetworkStream.setLayoutParams(layoutParams);
        }
    }

}
