/*
 * Runs the meeting screen on top of the shared MtgEngine. initialize creates the engine and
 * fetches its control, screen-share, server-record and live kits. joinMeeting parses a config
 * string, installs the inner event handlers and starts the join; when that call returns 0 it
 * builds a full-screen FrameLayout holding the user-list, ant and video modules, a countdown, a
 * toolbar, two popup layers and the panels they show. Engine events arrive in the inner handler
 * classes, which pass each event to those modules and choose to reconnect, show a dialog, or tear
 * down through _onDestroy. Child views report clicks back through the listener interfaces this
 * class implements, and the host app is reached through IMtgUIMeetingListener and
 * IMtgUIChangeListener. Calls must run in this order: initialize, then the listener setters, then
 * joinMeeting, then leaving or closing, with unInitialize last.
 */
package tb.mtguiengine.mtgui.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.mtgengine.mtg.IMtgControlEvHandler;
import tb.mtgengine.mtg.IMtgEngineEvHandler;
import tb.mtgengine.mtg.IMtgLiveEvHandler;
import tb.mtgengine.mtg.IMtgScreenShareEvHandler;
import tb.mtgengine.mtg.IMtgSvrRecordEvHandler;
import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.MtgLiveKit;
import tb.mtgengine.mtg.MtgScreenShareKit;
import tb.mtgengine.mtg.MtgSvrRecordKit;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.model.MtgUIMeetingConfig;
import tb.mtguiengine.mtgui.model.MtgUIMeetingInfo;
import tb.mtguiengine.mtgui.model.MtgUIShareInfo;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.ant.MtgUIAntModuleKitImpl;
import tb.mtguiengine.mtgui.module.userlist.IMtgUIUserListModuleKit;
import tb.mtguiengine.mtgui.module.userlist.MtgUIUserListModuleKitImpl;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.module.video.IMtgVideoModuleKit;
import tb.mtguiengine.mtgui.module.video.MtgVideoModuleKImpl;
import tb.mtguiengine.mtgui.utils.MtgBroadcastModule;
import tb.mtguiengine.mtgui.utils.MtgNetworkUtils;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.utils.MtgUIToastUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.view.MtgUIBeHostView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingConfModeSetView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingExitView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingInformationView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingMoreView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingSetView;
import tb.mtguiengine.mtgui.view.MtgUIPopupView;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.countdown.MtgUICountdown;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogModule;
import tb.mtguiengine.mtgui.view.dialog.MtgUIWaitingReconnectDialog;
import tb.mtguiengine.mtgui.view.toolbar.MtgUIToolbar;

/**
 * One object both owns every meeting view and module and acts as the listener for each of them.
 * The children are handed a reference to this object, so _unInitModule sets several of those
 * listeners back to null before it drops its own fields.
 */
public class MtgUIEngineMainModule implements IMtgUIEngineMainModule,
        IMtgUIUserListModuleKit.IMtgUIUserListModuleListener,
        MtgUIMeetingSetView.SetViewListener,
        MtgUIToolbar.ToolbarListener,
        MtgUIMeetingExitView.ExitViewListener,
        MtgUIAntModuleKitImpl.IAntModuleListener,
        IMtgVideoModuleKit.IMtgUISubscribeListener,
        IMtgVideoModuleKit.IMtgUIOnDataFrameChangeListener,
        IMtgVideoModuleKit.IMtgUILayoutChangeListener,
        MtgBroadcastModule.IBroadcastModuleReceiver {

    /**
     * Host-side callbacks for things only the embedding screen can do. Every dialog path in this
     * class first checks that this listener is set, because the dialogs need the Activity it
     * supplies; with no listener set, no dialog appears.
     */
    public interface IMtgUIChangeListener {
        /**
         * Receives ActivityInfo orientation constants. This class sends
         * SCREEN_ORIENTATION_LANDSCAPE when a screen share starts and SCREEN_ORIENTATION_PORTRAIT
         * when it stops.
         */
        void onViewOrientationChange(int type);

        /**
         * Called from _onJoinMeeting after every module has seen the join and the phone and
         * connectivity receivers are registered, just before the toolbar's first display.
         */
        void onJoinMeetingSuccess();

        //接入方销毁所有View
        void onDestroyView();

        /**
         * The returned Activity owns every dialog shown through mDialogModule and is also placed
         * in the MtgUIShareInfo passed to the host for sharing.
         */
        Activity getActivity();

        //通知接入方是否显示状态栏
        void onShowStatusBar(boolean isShow);
    }

    /**
     * Set in initialize and set to null in unInitialize. View creation, system services,
     * preferences and toasts all use it, so none of these work outside that window.
     */
    private Context mContext;
    private MtgEngine mMtgEngine = null;
    private MtgControlKit mMtgControlKit = null;
    private MtgScreenShareKit mMtgScreenShareKit = null;
    private MtgSvrRecordKit mMtgSvrRecordKit = null;
    private MtgLiveKit mMtgLiveKit = null;
    /**
     * Used only for logging join, leave, close and disconnect results and phone events.
     */
    private Logger LOG = LoggerFactory.getLogger(this.getClass());
    /**
     * May be null. Every call site checks it first, so the host can skip registering and simply
     * receive no meeting events.
     */
    private IMtgUIMeetingListener mMeetingListener;
    private IMtgUIChangeListener mUIChangeListener;
    /**
     * The three modules, like all view fields below, are built in _initModule after a join call
     * returns 0 and are set to null in _unInitModule. They are null before the first join and
     * after teardown.
     */
    private IMtgUIUserListModuleKit mUserlistModule;
    private IMtgVideoModuleKit mVideoModule;
    private MtgUIAntModuleKitImpl mAntModule;
    private MtgUICountdown mMtgUICountdownView;
    private MtgUIToolbar mToolbarView;
    /**
     * First popup layer, opened from toolbar items: the user list, settings and the more panel.
     */
    private MtgUIPopupView mFirstPopupView;
    /**
     * Second popup layer, used for content opened from inside the first: meeting information,
     * become-host, share content and popups from the user list. Back presses close this layer
     * before the first one.
     */
    private MtgUIPopupView mSecondPopupView;
    /**
     * Created in _initModule. It only becomes visible once setParentView adds it to a host
     * ViewGroup.
     */
    private FrameLayout mRootView;
    private MtgUIMeetingSetView mMeetingSetView;
    private MtgUIMeetingConfModeSetView mMtgUIMeetingConfModeSetView;
    private MtgUIMeetingMoreView mMeetingMoreView;
    private MtgUIMeetingExitView mMeetingExitView;
    private MtgUIMeetingInformationView mMeetingInformationView;
    private MtgUIBeHostView mMeetingBeHostView;
    private MtgUIDialogModule mDialogModule;
    /**
     * The raw config string from joinMeeting, kept so the share feature can hand the host the same
     * text.
     */
    private String mMeetingConfig;
    /**
     * Created in initialize and refilled by each joinMeeting. _unInitModule clears its contents
     * but keeps the object, so a later join can decode into it again.
     */
    private MtgUIMeetingConfig mMtgUIMeetingConfig;
    /**
     * Taken from the user list during a successful join and kept after that. Control callbacks
     * compare uids against it, so they assume a join has already happened.
     */
    private MtgUIUser mSelfUserInfo;
    /**
     * Set by _showWaitingReconnectDlg. It is cleared by a successful rejoin, by cancelling or
     * timing out the waiting dialog, and by _unInitModule. While it is true, a connect-failed or
     * busy join result starts another rejoin at once instead of opening a new dialog.
     */
    private boolean mbReconnection = false;
    /**
     * True only from a successful onJoinMeeting until a leave, disconnect or teardown. It controls
     * back-button handling, whether a disconnect is final, and whether a reconnect may start.
     */
    private boolean mbIsInConf = false;
    /**
     * 2 * 60 * 1000 = 120000 ms, that is two minutes. This is the delay before
     * HandlerCancelRequest withdraws a permission request that is still pending.
     */
    private static final long HAND_TIMEOUT = 2 * 60 * 1000;
    /**
     * Created in _initModule and removed in _unInitModule. It holds at most one pending audio
     * timeout (what 1) and one video timeout per source ID (what 2).
     */
    private Handler mHandlerCancelRequest;


    /**
     * Returns the engine's create code unchanged. The four kit fields are filled only when create
     * returns 0, but the config object is created either way.
     */
    @Override
    public int initialize(Context context, String meetingDomain) {
        mContext = context;
        mMtgEngine = MtgEngine.shareInstance();
        mMtgEngine.getVersion();

        int returnCode = mMtgEngine.create(context, meetingDomain);
        if (returnCode == 0) {
            mMtgControlKit = (MtgControlKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
            mMtgScreenShareKit = (MtgScreenShareKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidScreenShare);
            mMtgSvrRecordKit = (MtgSvrRecordKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidSvrRecord);
            mMtgLiveKit = (MtgLiveKit)MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidLive);
        }
        mMtgUIMeetingConfig = new MtgUIMeetingConfig();

        return returnCode;
    }

    /**
     * Each kit and the engine have their handler set to null before the references are dropped, so
     * no kit is left holding a handler that points back into this object. destroy runs only after
     * the engine handler is removed.
     */
    @Override
    public void unInitialize() {
        mMtgScreenShareKit.setMtgScreenShareHandler(null);
        mMtgScreenShareKit = null;
        mMtgControlKit.setMtgControlHandler(null);
        mMtgControlKit = null;
        mMtgLiveKit.setMtgLiveHandler(null);
        mMtgLiveKit = null;
        mMtgEngine.setEngineHandler(null);
        mMtgEngine.destroy();
        mMtgUIMeetingConfig = null;
        mContext = null;
    }

    @Override
    public int createMeeting(String userName, String userDisplayName, String meetingTopic, String meetingPwd, String option) {
        return 0;
    }

    /**
     * The checks run on the decoded config, not on the parameters: a decode result other than 0,
     * or a missing meetingToken or meetingId key, returns kErrorInvalidParam without touching the
     * engine or notifying the listener. Token, id, display name and user name for the engine call
     * all come from the config, so the userName, displayName, meetingID and meetingPwd arguments
     * are not consulted. The return value only says whether the join started; the real outcome
     * arrives later in MtgEngineEvHandler.onJoinMeeting.
     */
    @Override
    public int joinMeeting(String meetingConfig, String userName, String displayName, long meetingID, String meetingPwd, String option) {
        mMeetingConfig = meetingConfig;
        int result;

        if (mMtgUIMeetingConfig.decodeMeetingConfig(mMeetingConfig) != 0) {
            LOG.warn("joinMeeting,json error,meetingConfig=" + meetingConfig);
            result = MtgErrorType.kErrorInvalidParam;
        } else {
            if (!mMtgUIMeetingConfig.containsKey("meetingToken")) {
                result = MtgErrorType.kErrorInvalidParam;
            } else if (!mMtgUIMeetingConfig.containsKey("meetingId")) {
                result = MtgErrorType.kErrorInvalidParam;
            } else {
                // Handlers are installed before the engine call so the asynchronous join result
                // and any early events already have a receiver.
                mMtgEngine.setEngineHandler(new MtgEngineEvHandler());
                mMtgControlKit.setMtgControlHandler(new MtgControlEvHandler());
                mMtgScreenShareKit.setMtgScreenShareHandler(new MtgScreenShareEvHandler());
                mMtgSvrRecordKit.setMtgSvrRecordHandler(new MtgSvrRecordEvHandler());
                mMtgLiveKit.setMtgLiveHandler(new MtgLiveEvHandler());

                result = MtgEngine.shareInstance().joinMeeting(mMtgUIMeetingConfig.getMeetingToken(),
                        mMtgUIMeetingConfig.getMeetingId(),
                        0,
                        mMtgUIMeetingConfig.getDisplayName(),
                        mMtgUIMeetingConfig.getUserName(),
                        null);

                LOG.warn("joinMeeting,returncode:" + result);

                // The dialog module is created whatever the result, so the reconnect and error
                // paths always have one.
                mDialogModule = new MtgUIDialogModule();
                // With a 0 result the views are built now, before the join callback arrives and
                // calls into them. On any other result the handlers are removed again and the host
                // gets onMeetingJoined with the error code and a null user.
                if (result == 0) {
                    _initModule();
                } else {
                    mMtgEngine.setEngineHandler(null);
                    mMtgControlKit.setMtgControlHandler(null);
                    mMtgScreenShareKit.setMtgScreenShareHandler(null);
                    mMtgSvrRecordKit.setMtgSvrRecordHandler(null);
                    mMtgLiveKit.setMtgLiveHandler(null);
                    if (mMeetingListener != null) {
                        mMeetingListener.onMeetingJoined(result, null);
                    }
                }
            }
        }
        return result;

    }

    /**
     * Only asks the engine to leave. Teardown waits for the engine's onLeaveMeeting callback, or
     * for onDisconnect if that arrives instead.
     */
    @Override
    public int leaveMeeting() {
        return _leaveMeeting();
    }

    @Override
    public int closeMeeting() {
        // The outcome is reported through MtgEngineEvHandler.onCloseMeeting, which tears down only
        // when the result is 0.
        return mMtgEngine.closeMeeting();
    }

    @Override
    public boolean isInConf() {
        return mbIsInConf;
    }

    @Override
    public int setOption(int optional, Object value) {
        return mMtgEngine.setOption(optional, value);
    }

    @Override
    public String getErrorMsg(long returnCode) {

        return null;
    }

    @Override
    public void setMeetingListener(IMtgUIMeetingListener meetingListener) {
        mMeetingListener = meetingListener;
    }

    @Override
    public void setUIChangeListener(IMtgUIChangeListener changeListener) {
        mUIChangeListener = changeListener;
    }

    /**
     * Does nothing before the first successful join, because mRootView is still null. If the root
     * already sits in parentView it is left alone. Otherwise it is detached from its old parent
     * and added to the new one; passing null only detaches it. For example, moving from container
     * A to container B removes it from A and adds it to B, while calling again with B returns
     * early.
     */
    @Override
    public void setParentView(ViewGroup parentView) {
        if (mRootView != null) {
            ViewGroup oldParent = (ViewGroup) mRootView.getParent();
            if (oldParent != null) {
                if (oldParent == parentView) {
                    return;
                }
                oldParent.removeView(mRootView);
            }

            if (parentView != null) {
                parentView.addView(mRootView);
            }
        }
    }

    /**
     * Passes the new orientation to each view that lays itself out by orientation. It requires
     * _initModule to have run, since every field is dereferenced.
     */
    @Override
    public void setOrientation(int orientation) {
        mToolbarView.setOrientation(orientation);
        mVideoModule.setOrientation(orientation);
        mFirstPopupView.setOrientation(orientation);
        mSecondPopupView.setOrientation(orientation);

        MtgUICustomToastUtils.setOrientation(mContext, orientation);
        // An exit view that is showing is dismissed and shown again so it is laid out for the new
        // orientation.
        if (mMeetingExitView.isShow()) {
            mMeetingExitView.dismiss();
            _showExitView();
        }
    }

    /**
     * Does nothing outside a meeting. Otherwise it handles the first case that applies, in this
     * order: close the second popup, close the first popup, toggle the host's exit view, or show a
     * non-host the leave confirmation. In the last two cases the toolbar is shown as well.
     */
    @Override
    public void onBackPressed() {
        if (mbIsInConf) {
            if (mSecondPopupView.isShow()) {
                mSecondPopupView.hideView();
            } else if (mFirstPopupView.isShow()) {
                mFirstPopupView.hideView();
            } else {
                if (mMtgControlKit.isSelfHost()) {
                    if (mMeetingExitView.isShow()) {
                        mMeetingExitView.dismiss();
                    } else {
                        _showExitView();
                        mToolbarView.showToolbar(-1);
                    }
                } else {
                    _showLeaveMeetingDialog();
                    mToolbarView.showToolbar(-1);
                }
            }
        }
    }

    /**
     * Order matters here: the preference values are loaded first because the toolbar reads
     * MtgUIMeetingInfo.getShowNetwork, and mRootView must exist before the modules create their
     * views inside it. Views are created into the root in this order: video, countdown, toolbar,
     * first popup, second popup.
     */
    private void _initModule() {
        _initMeetingInfo();

        mRootView = new FrameLayout(mContext);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap on the background hides a visible toolbar. Otherwise it shows the toolbar for 5000
        // ms, but only when neither popup is open, so a tap behind a popup does not bring the
        // toolbar up.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolbarView.isShow()) {
                    mToolbarView.hideToolbar();
                } else {
                    //两个弹窗都没有显示的时候显示toolbar
                    if (!mFirstPopupView.isShow() && !mSecondPopupView.isShow()) {
                        mToolbarView.showToolbar(5000);
                    }
                }
            }
        });

        //创建UserList
        mUserlistModule = new MtgUIUserListModuleKitImpl(mContext);
        mUserlistModule.initModule();
        mUserlistModule.setUserListModuleListener(this);

        //创建AntModule
        mAntModule = new MtgUIAntModuleKitImpl();
        mAntModule.initModule(mContext);
        mAntModule.setAntModuleListener(this);

        //创建VideoModule
        mVideoModule = new MtgVideoModuleKImpl();
        mVideoModule.initModule();
        mVideoModule.createView(mContext, mRootView);
        mVideoModule.setRenderMode(1);
        mVideoModule.setDataFrameChangeListener(this);
        mVideoModule.setSubscribeListener(this);
        mVideoModule.setLayoutChangeListener(this);
        mVideoModule.setVideoDialogShowListener(this);

        //创建Countdown View
        mMtgUICountdownView = new MtgUICountdown();
        mMtgUICountdownView.createView(mContext, mRootView);

        //创建Toolbar View
        mToolbarView = new MtgUIToolbar();
        mToolbarView.createView(mContext, mRootView);
        mToolbarView.setToolbarListener(this);
        // The toolbar starts hidden. Its first display comes from _showToolbarFirstJoinMeeting
        // once the join succeeds.
        mToolbarView.hideToolbar();
        mToolbarView.ShowNetwork(MtgUIMeetingInfo.getShowNetwork());

        //创建FirstPopup View
        mFirstPopupView = new MtgUIPopupView();
        mFirstPopupView.createView(mContext, mRootView);
        // The two popup layers differ only in the backdrop and content colours set here.
        mFirstPopupView.setPopupBackgroundColor(mContext.getResources().getColor(R.color.mtgui_30percent_opaque_dark));
        mFirstPopupView.setContentBackgroundColor(mContext.getResources().getColor(R.color.mtgui_meeting_room_dialog_background));

        //创建SecondPopup View
        mSecondPopupView = new MtgUIPopupView();
        mSecondPopupView.createView(mContext, mRootView);
        mSecondPopupView.setPopupBackgroundColor(mContext.getResources().getColor(R.color.mtgui_70percent_opaque_dark));
        mSecondPopupView.setContentBackgroundColor(mContext.getResources().getColor(R.color.white));

        //创建Set View
        mMeetingSetView = new MtgUIMeetingSetView(mContext);
        // The settings view uses this object for dialogs, network display, video profile and
        // render-mode changes, and reports its dismissal through onMeetingSetViewDismiss.
        mMeetingSetView.setViewListener(this);
        //创建Set View - MtgUIMeetingConfModeSetView
        mMtgUIMeetingConfModeSetView = new MtgUIMeetingConfModeSetView();
        mMeetingSetView.setMtgUIMeetingConfModeSetView(mMtgUIMeetingConfModeSetView);
        // A tap outside the settings content closes the whole first popup.
        mMeetingSetView.setOutSideClickListener(new MtgUIMeetingSetView.OutSideClickListener() {
            @Override
            public void onOutSideClickListener() {
                mFirstPopupView.hideView();
            }
        });

        //创建More View
        mMeetingMoreView = new MtgUIMeetingMoreView();
        mMeetingMoreView.setOnViewClickListener(this);

        //创建Exit View
        mMeetingExitView = new MtgUIMeetingExitView(mContext);
        mMeetingExitView.setExitViewListener(this);

        //创建MeetingInformation View
        mMeetingInformationView = new MtgUIMeetingInformationView();

        //创建BeHost View
        mMeetingBeHostView = new MtgUIBeHostView();

        // Handler's no-argument constructor binds to the Looper of the calling thread, so
        // _initModule must run on a thread with a Looper for the permission timeouts to fire.
        mHandlerCancelRequest = new HandlerCancelRequest();

    }

    /**
     * Undoes _initModule and _onJoinMeeting in this order. It first releases the broadcast
     * receivers and audio focus, then clears the engine handlers so no further events reach views
     * that are being destroyed. Next it hides and destroys the popups, empties the root, destroys
     * each view and module, clears the config and resets both flags. Finally it removes any
     * pending permission timeouts. Since it dereferences fields it then sets to null, it can run
     * only once per _initModule.
     */
    private void _unInitModule() {

        MtgBroadcastModule.getBroadCastInstance(mContext).unregisterConnectivityReceiver();
        MtgBroadcastModule.getBroadCastInstance(mContext).unregisterPhoneStateReceiver();

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // abandonAudioFocus must get the same listener instance that was passed to
        // requestAudioFocus in _onJoinMeeting.
        am.abandonAudioFocus(afChangeListener);

        mMtgEngine.setEngineHandler(null);
        mMtgControlKit.setMtgControlHandler(null);
        mMtgScreenShareKit.setMtgScreenShareHandler(null);
        mMtgSvrRecordKit.setMtgSvrRecordHandler(null);
        mMtgLiveKit.setMtgLiveHandler(null);

        // Each popup is hidden before destroyView so it is not destroyed while still showing.
        if (mFirstPopupView.isShow()) {
            mFirstPopupView.hideView();
        }
        mFirstPopupView.destroyView();
        mFirstPopupView = null;

        if (mSecondPopupView.isShow()) {
            mSecondPopupView.hideView();
        }
        mSecondPopupView.destroyView();
        mSecondPopupView = null;

        mRootView.setOnClickListener(null);
        mRootView.removeAllViews();

        mMtgUICountdownView.destroyView();
        mMtgUICountdownView = null;

        mToolbarView.destroyView();
        mToolbarView.setToolbarListener(null);
        mToolbarView = null;

        // The conference-mode view is destroyed and detached from the settings view before the
        // settings view itself is destroyed.
        mMtgUIMeetingConfModeSetView.destroyView();
        mMtgUIMeetingConfModeSetView = null;
        mMeetingSetView.setMtgUIMeetingConfModeSetView(null);

        mMeetingSetView.destroyView();
        mMeetingSetView = null;

        mMeetingMoreView.destroyView();
        mMeetingMoreView.setOnViewClickListener(null);
        mMeetingMoreView = null;

        mMeetingInformationView.destroyView();
        mMeetingInformationView = null;

        mMeetingBeHostView.destroyView();
        mMeetingBeHostView = null;

        mMeetingExitView.destroyView();
        mMeetingExitView.setExitViewListener(null);
        mMeetingExitView = null;

        mDialogModule.destroy();
        mDialogModule = null;

        mVideoModule.setDataFrameChangeListener(null);
        mVideoModule.setSubscribeListener(null);
        mVideoModule.setLayoutChangeListener(null);
        mVideoModule.setVideoDialogShowListener(null);
        mVideoModule.destroyView();
        mVideoModule.unInitModule();
        mVideoModule = null;

        mUserlistModule.destroyView();
        mUserlistModule.unInitModule();
        mUserlistModule = null;

        mAntModule.setAntModuleListener(null);
        mAntModule.unInitModule();
        mAntModule = null;

        mMtgUIMeetingConfig.clear();

        mbReconnection = false;
        mbIsInConf = false;

        // Removing all callbacks and messages here stops a pending permission timeout from calling
        // the engine after the meeting is gone.
        if (mHandlerCancelRequest != null) {
            mHandlerCancelRequest.removeCallbacksAndMessages(null);
            mHandlerCancelRequest = null;
        }

    }

    /**
     * Copies the persisted video profile and network-display choice into the static
     * MtgUIMeetingInfo, where views created afterwards read them.
     */
    private void _initMeetingInfo() {
        MtgUIMeetingInfo.setVideoProfile(SharedPereferencesUtils.getVideoProfile(mContext));
        MtgUIMeetingInfo.setShowNetwork(SharedPereferencesUtils.getShowNetwork(mContext));
    }

    /**
     * Runs on every successful join, including a rejoin after a disconnect. It sets the in-meeting
     * flag, tells each module about the join, then passes the self user to each view.
     */
    private void _onJoinMeeting(int uid, byte clientType, String userDisplayName, String userName, byte userType, int result) {
        mbIsInConf = true;

        mUserlistModule.onJoinMeeting(uid, clientType, userDisplayName, userName, userType, result);
        mVideoModule.onJoinMeeting(uid, clientType, userDisplayName, userName, userType, result);
        mAntModule.onJoinMeeting(uid, clientType, userDisplayName, userName, result);
        mToolbarView.onJoinMeeting();

        // Must follow mUserlistModule.onJoinMeeting, because the self entry is obtained from the
        // user list.
        mSelfUserInfo = mUserlistModule.getSelfUserInfo();

        mMtgUICountdownView.setUserInfo(mSelfUserInfo);
        mMtgUICountdownView.onJoinMeeting();

        mToolbarView.setUserInfo(mSelfUserInfo);
        mMeetingSetView.setUserInfo(mSelfUserInfo);
        mMeetingMoreView.setUserInfo(mSelfUserInfo);
        mMeetingBeHostView.setUserInfo(mSelfUserInfo);
        mMeetingInformationView.setUserInfo(mSelfUserInfo);
        mMeetingInformationView.setMeetingConfigInfo(mMtgUIMeetingConfig);
        mMtgUIMeetingConfModeSetView.setUserInfo(mSelfUserInfo);

        // These registrations are undone in _unInitModule. Phone and connectivity broadcasts are
        // handled by onReceive below.
        MtgBroadcastModule.getBroadCastInstance(mContext).registerPhoneStateReceiver(this);
        MtgBroadcastModule.getBroadCastInstance(mContext).registerConnectivityReceiver(this);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Requests full focus on the music stream for the meeting's audio.
        final int focusRequestRes = am.requestAudioFocus(
                afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusRequestRes) {
            ;
        }


        // The host hears about the join only after the modules, views, receivers and audio focus
        // are all set up.
        if (mUIChangeListener != null) {
            mUIChangeListener.onJoinMeetingSuccess();
        }

        _showToolbarFirstJoinMeeting();
    }

    /**
     * Also runs after a rejoin, where a popup the user left open keeps the toolbar hidden.
     */
    private void _showToolbarFirstJoinMeeting() {
        //入会成功后弹出一次toolbar 5s后自动消失
        if (!mToolbarView.isShow() && !mFirstPopupView.isShow() && !mSecondPopupView.isShow()) {
            mToolbarView.showToolbar(5000);
        }
    }

    /**
     * The flag is cleared before the engine call, so until the engine confirms, back presses are
     * ignored and any onDisconnect is treated as final.
     */
    private int _leaveMeeting() {
        mbIsInConf = false;
        return mMtgEngine.leaveMeeting();
    }

    /**
     * Unlike _onLeaveMeeting, this resets only the video and user-list modules and leaves the
     * toolbar, ant module, countdown and all views in place, since a rejoin may restore the
     * session. The caller decides what happens next.
     */
    private void _onDisconnect(int returnCode) {
        mbIsInConf = false;
        if (mMeetingListener != null) {
            mMeetingListener.onMeetingDisconnect(returnCode);
        }
        mVideoModule.onLeaveMeeting();
        mUserlistModule.onLeaveMeeting();
    }

    /**
     * Tells the host that the meeting was left, then resets every module that took part in the
     * join. Views stay until _onDestroy.
     */
    private void _onLeaveMeeting(int returnCode) {
        mbIsInConf = false;
        if (mMeetingListener != null) {
            mMeetingListener.onMeetingLeft(returnCode);
        }
        mVideoModule.onLeaveMeeting();
        mUserlistModule.onLeaveMeeting();
        mAntModule.onLeaveMeeting();
        mToolbarView.onLeaveMeeting();
        mMtgUICountdownView.onLeaveMeeting();

    }

    /**
     * Views and modules are torn down before the host is told to remove its own views.
     */
    private void _onDestroy() {
        LOG.error("_onDestroy");
        _unInitModule();
        if (mUIChangeListener != null) {
            mUIChangeListener.onDestroyView();
        }
    }

    /**
     * *********************************** MeetingSetView ********************************************
     */

    @Override
    public void onMeetingSetViewDismiss(boolean showDataList) {
        // The settings view reports on dismissal whether the video module's data list should be
        // visible.
        mVideoModule.setDataListViewVisible(showDataList);
    }

    /**
     * *********************************** MtgUIUserListModuleListener ********************************************
     */
    @Override
    public void onPopupViewShow(MtgUIBasePopupContent mtgUIBasePopupContent) {
        //显示第二弹窗
        mSecondPopupView.showView(mtgUIBasePopupContent);
    }


    /**
     * *********************************** SetViewListener ********************************************
     */
    @Override
    public void showDialog(final int dialogType, final Object value) {
        // The type of value depends on dialogType: a MtgUserVideo for the video request and an
        // Integer uid for a kick-out. The audio and device-permission dialogs ignore it. value is
        // cast only when the confirm handler runs, and any other dialogType is ignored.
        if (mUIChangeListener != null) {
            Activity activity = mUIChangeListener.getActivity();
            switch (dialogType) {
                //打开音频
                case MtgUIDialogID.DLG_ID_REQ_AUDIO_PERMISSION:
                    mDialogModule.showDialog(MtgUIDialogID.DLG_ID_REQ_AUDIO_PERMISSION, activity, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The self user's state is read when the button is pressed. A request
                            // is sent only if audio is neither granted nor already requested, so
                            // pressing confirm again does not send a second request.
                            if ((!mSelfUserInfo.hasPermissionAudio()) && (!mSelfUserInfo.hasReqPermissionAudio())) {
                                mMtgControlKit.reqPermission(MtgPermission.kMeetingPermissionAudio);
                            }
                        }
                    }, null);
                    break;
                //打开视频
                case MtgUIDialogID.DLG_ID_REQ_VIDEO_PERMISSION:
                    mDialogModule.showDialog(MtgUIDialogID.DLG_ID_REQ_VIDEO_PERMISSION, mUIChangeListener.getActivity(), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MtgUserVideo mtgUserVideo = (MtgUserVideo) value;
                            // The same check applies per video source: a request is sent only when
                            // the source has neither permission nor an outstanding request.
                            if ((!mtgUserVideo.hasPermissionVideo()) && (!mtgUserVideo.hasReqPermissionVideo())) {
                                mMtgControlKit.reqVideoPermission(mtgUserVideo.getSourceID());
                            }
                        }
                    }, null);
                    break;
                //踢出用户
                case MtgUIDialogID.DLG_ID_KICKOUT:
                    mDialogModule.showDialog(MtgUIDialogID.DLG_ID_KICKOUT, activity, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int uid = (Integer) value;
                            mMtgControlKit.kickOut(uid);
                        }
                    }, null);
                    break;
                case MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION:
                    // Informational dialog only: no click handlers are attached.
                    mDialogModule.showDialog(MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION,
                            mUIChangeListener.getActivity(), null, null, null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void closeDialog(int dialodType) {
        mDialogModule.closeDlg(dialodType);
    }

    @Override
    public boolean isDialogShow(int dialogType) {
        return mDialogModule.isDlgShowing(dialogType);
    }

    @Override
    public void onShowNetworkChange(boolean isShow) {
        mToolbarView.ShowNetwork(isShow);
    }

    @Override
    public void onVideoProfileChange(int newVideoProfile) {
        mVideoModule.onVideoProfileChange(newVideoProfile);
    }

    @Override
    public void onMeetingRenderModeChange(int renderMode) {
        mVideoModule.setRenderMode(renderMode);
    }

    /**
     * Hosts get the exit view; everyone else gets a leave confirmation. onBackPressed makes the
     * same choice.
     */
    private void _exitMeeting() {
        if (mMtgControlKit.isSelfHost()) {
            _showExitView();
        } else {
            _showLeaveMeetingDialog();
        }
    }

    /**
     * The dismiss listener is attached after the view is shown. Any later dismissal, whether by
     * back press, orientation change or host loss, hides the toolbar.
     */
    private void _showExitView() {
        mMeetingExitView.showWnd(mRootView, true);
        mMeetingExitView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mToolbarView.hideToolbar();
            }
        });
    }

    /**
     * Both click handlers hide the toolbar. Only the second one also leaves the meeting, with no
     * further confirmation.
     */
    private void _showLeaveMeetingDialog() {
        if (mUIChangeListener != null) {
            //普通人离开会议弹对话框
            mDialogModule.showDialog(MtgUIDialogID.DLG_ID_LEAVE_MEETING,
                    mUIChangeListener.getActivity(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mToolbarView.hideToolbar();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mToolbarView.hideToolbar();
                            _leaveMeeting();
                        }
                    }, null);
        }
    }

    /**
     * Only the confirm handler is set. The close result comes back through onCloseMeeting.
     */
    private void _showCloseMeetingDialog() {
        if (mUIChangeListener != null) {
            //确认后关闭会议
            mDialogModule.showDialog(MtgUIDialogID.DLG_ID_CLOSE_MEETING,
                    mUIChangeListener.getActivity(),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMtgEngine.closeMeeting();
                        }
                    }, null);
        }
    }

    /**
     * Acts only when not in a meeting, which _onDisconnect ensures by clearing the flag first.
     * Each call starts a rejoin, but the waiting dialog opens only if it is not already showing.
     * For example, a server disconnect calls _onDisconnect, then this method, then rejoinMeeting.
     * A 0 join result closes the dialog; a connect-failed or busy result rejoins again because
     * mbReconnection is set.
     */
    private void _showWaitingReconnectDlg() {
        if (!mbIsInConf) {
            mbReconnection = true;

            if (mUIChangeListener != null && !mDialogModule.isWaittingReconnectDlgShow()) {
                //等待恢复会议对话框
                mDialogModule.showWaitingReconnectDlg(mUIChangeListener.getActivity(), new WaitingReconnectListener());
            }

            mMtgEngine.rejoinMeeting();
        }
    }

    /**
     * Handles how the waiting-for-reconnect dialog ends: the user cancels, it times out, or it is
     * dismissed normally after a successful rejoin.
     */
    class WaitingReconnectListener implements MtgUIWaitingReconnectDialog.IWaitingReconnectDialogListener {

        @Override
        public void onCancelReconnect() {
            // Cancelling ends the session locally through _onDestroy without telling the host that
            // the meeting was left.
            mbReconnection = false;
            _onDestroy();
        }

        /**
         * After a timeout the user chooses between exiting, which tears down, and retrying, which
         * calls _showWaitingReconnectDlg again and so sets mbReconnection and rejoins once more.
         */
        @Override
        public void onTimeOut() {
            mbReconnection = false;

            // If a rejoin succeeded just as the timer expired, mbIsInConf is already true and no
            // retry dialog appears.
            if (!mbIsInConf && mUIChangeListener != null) {
                //重入会议超时，提示恢复会议异常，可退出或重试
                mDialogModule.showDialog(MtgUIDialogID.DLG_ID_RECONNECT, mUIChangeListener.getActivity(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                _onDestroy();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                _showWaitingReconnectDlg();
                            }
                        }, null);
            }
        }

        @Override
        public void onNormalDismiss() {
        }
    }

    //自己被房主踢出会议，走了_onDestroy流程
    private void _showKickoutByHostDlg() {
        // The host learns of the kick-out only when the user acknowledges the dialog.
        // onMeetingLeft then carries kErrorKickOutByHost, and teardown follows.
        if (mUIChangeListener != null) {
            mDialogModule.showDialog(MtgUIDialogID.DLG_ID_KICKOUT_BYHOST, mUIChangeListener.getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _onLeaveMeeting(MtgErrorType.kErrorKickOutByHost);
                    _onDestroy();
                }
            }, null, null);
        }
    }

    //uid重复，代表账号在其他端登录了，走了_onDestroy流程
    private void _showDisconnectDuplicateUidDlg() {
        // The host already received onMeetingDisconnect from _onDisconnect, so acknowledging here
        // only tears down.
        if (mUIChangeListener != null) {
            mDialogModule.showDialog(MtgUIDialogID.DLG_ID_DISCONNECT_DUPLICATE_UID,
                    mUIChangeListener.getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            _onDestroy();
                        }
                    }, null, null);
        }
    }

    //会议关闭，走了_onDestroy流程
    private void _showCloseMeetingByHostDlg(int result) {
        // Same pattern as the duplicate-uid dialog: acknowledging only tears down, and the host
        // was already told of the disconnect.
        if (mUIChangeListener != null) {
            mDialogModule.showDialog(MtgUIDialogID.DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER,
                    mUIChangeListener.getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            _onDestroy();
                        }
                    }, null, null);
        }
    }

    /**
     * *********************************** MeetingMoreView ********************************************
     */

    @Override
    public void onViewClick(int viewID, Object value) {
        // Toolbar items open the first popup layer, and items inside the more panel open the
        // second, so information, host and share content appear over the more panel. Exit takes
        // the host or non-host path chosen in _exitMeeting.
        switch (viewID) {
            //用户列表
            case IMtgUIViewClickListener.TOOLBAR_USERLIST:
                mFirstPopupView.showView(mUserlistModule.getPopupContent(), MtgUIBasePopupContent.MODE_FIXED_HEIGHT);
                break;
            //设置
            case IMtgUIViewClickListener.TOOLBAR_SETTING:
                mFirstPopupView.showView(mMeetingSetView, MtgUIBasePopupContent.MODE_AUTO_HEIGHT);
                break;
            //更多
            case IMtgUIViewClickListener.TOOLBAR_MORE:
                mFirstPopupView.showView(mMeetingMoreView, MtgUIBasePopupContent.MODE_FIXED_HEIGHT);
                break;
            //退出会议
            case IMtgUIViewClickListener.TOOLBAR_Exit:
                _exitMeeting();
                break;
            //会议信息
            case IMtgUIViewClickListener.POPUP_MORE_INFORMATION:
                mSecondPopupView.showView(mMeetingInformationView);
                break;
            //成为主持人
            case IMtgUIViewClickListener.POPUP_MORE_BE_HOST:
                mSecondPopupView.showView(mMeetingBeHostView);
                break;
            //分享，由接入方提供弹窗内容
            case IMtgUIViewClickListener.POPUP_MORE_SHARE:
                // The share content comes from the host app: onNotification(0, info) must return a
                // MtgUIBasePopupContent. Nothing opens when no meeting listener is set, and the
                // Activity stays unset when no UI listener is set.
                if (mMeetingListener != null) {
                    MtgUIShareInfo mtgUIShareInfo = new MtgUIShareInfo();
                    mtgUIShareInfo.setMeetingConfig(mMeetingConfig);
                    if (mUIChangeListener != null) {
                        mtgUIShareInfo.setActivity(mUIChangeListener.getActivity());
                    }
                    mSecondPopupView.showView((MtgUIBasePopupContent) mMeetingListener.onNotification(0, mtgUIShareInfo));
                }
                break;
            default:
                break;
        }
    }

    /**
     * *********************************** Toolbar Listener ********************************************
     */

    @Override
    public void onToolbarShow(boolean isShow) {
        // The host's status bar follows the toolbar, showing and hiding with it.
        if (mUIChangeListener != null) {
            mUIChangeListener.onShowStatusBar(isShow);
        }
    }

    @Override
    public void clickLeave() {
        // Leaves at once without a confirmation dialog, unlike the non-host leave path.
        _leaveMeeting();
    }

    @Override
    public void clickClose() {
        // Closing for everyone always goes through a confirmation dialog first.
        _showCloseMeetingDialog();
    }

    @Override
    public void openLocalVideo(String sourceID) {
        // User actions on camera and microphone all go to the video module; engine status
        // callbacks later update the views.
        mVideoModule.openLocalVideo(sourceID);
    }

    @Override
    public void closeLocalVideo(String sourceID) {
        mVideoModule.closeLocalVideo(sourceID);
    }

    @Override
    public void openAudio() {
        mVideoModule.openAudio();
    }

    @Override
    public void closeAudio() {
        mVideoModule.closeAudio();

    }

    /**
     * Stored in a field because audio focus is requested in _onJoinMeeting and abandoned in
     * _unInitModule, and the platform matches the abandon to the request by this listener
     * instance.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)//短暂丢失焦点
                    {

                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)//完全丢失
                    {

                    }
                }
            };


    /**
     * *********************************** MtgUIAntModuleKitImpl Listener ********************************************
     */

    @Override
    public void onDataFrameChangeZoomOut(int uid, int frameID, int frameType) {
        // Zoom changes on a data frame are passed on to the ant module.
        mAntModule.onDataFrameChangeZoomOut(uid, frameID, frameType);
    }

    @Override
    public void onDataFrameChangeZoomIn(int uid, int frameID, int frameType) {
        mAntModule.onDataFrameChangeZoomIn(uid, frameID, frameType);
    }

    /**
     * *********************************** MtgUIVideoModuleKImpl Listener ********************************************
     */
    @Override
    public void addView(View view, int uid, int frameID, int frameType) {
        // Views handed to this object are placed into, or taken out of, the video module's layout
        // under their uid, frame id and frame type.
        mVideoModule.addView(view, uid, frameID, frameType);
    }

    @Override
    public void removeView(View view, int uid, int frameID, int frameType) {
        mVideoModule.removeView(view, uid, frameID, frameType);
    }

    @Override
    public void onModifySubscribeVideo(boolean isSubscribe, int uid, String sourceID) {
        // The uid is resolved to a user-list entry here for the toolbar, which also receives the
        // raw uid and source ID.
        MtgUIUser mtgUIUser = mUserlistModule.getUserInfoByUid(uid);
        mToolbarView.onModifySubscribeVideo(isSubscribe, mtgUIUser, uid, sourceID);
    }

    @Override
    public void onModifySubscribeAudio(boolean isSubscribe, int uid) {
        MtgUIUser mtgUIUser = mUserlistModule.getUserInfoByUid(uid);
        mToolbarView.onModifySubscribeAudio(isSubscribe, mtgUIUser, uid);
    }

    @Override
    public void onMtgListViewFullShow(boolean isFullShow, int smallWindowWidth) {
        // Lets the toolbar adjust to whether the list view fills the screen and how wide its small
        // window is.
        mToolbarView.onMtgListViewFullShow(isFullShow, smallWindowWidth);
    }


    /**
     * **********************************Handler********************************************
     */
    //申请权限超时后放弃申请：1为音频，2为视频(obj为sourceID)
    static class HandlerCancelRequest extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MtgControlKit mtgControlKit = (MtgControlKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
                mtgControlKit.giveupReqPermission(MtgPermission.kMeetingPermissionAudio);
            } else if (msg.what == 2) {
                String sourceID = (String) msg.obj;
                if (sourceID != null) {
                    MtgControlKit mtgControlKit = (MtgControlKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
                    mtgControlKit.giveupReqVideoPermission(sourceID);
                }
            }
        }
    }

    /**
     * Receives engine-level events. Callbacks that touch views assume _initModule has run; only
     * the volume, first-frame and some layout callbacks check for a null module.
     */
    class MtgEngineEvHandler extends IMtgEngineEvHandler {

        @Override
        public void onCloseMeeting(int result) {
            LOG.warn("onCloseMeeting,result:" + result);
            switch (result) {
                //关闭成功，退出页面
                case 0:
                    _onLeaveMeeting(result);
                    _onDestroy();
                    break;
                default:
                    MtgUIToastUtils.show(mContext, "这不是crash,请截图记录信息，onCloseMeeting" + result, Toast.LENGTH_LONG);
                    break;
            }
            if (mMeetingListener != null) {
                mMeetingListener.onMeetingClose(result);
            }
        }

        @Override
        public void onJoinMeeting(int uid, byte clientType, String userDisplayName, String userName, byte userType, int result) {
            super.onJoinMeeting(uid, clientType, userDisplayName, userName, userType, result);

            LOG.warn("onJoinMeeting, uid = " + uid + ",result = " + result);
            switch (result) {
                case 0:
                    //关闭重入会议的等待对话框或者超时对话框
                    if (mbReconnection) {
                        if (mDialogModule.isDlgShowing(MtgUIDialogID.DLG_ID_RECONNECT)) {
                            mDialogModule.closeDlg(MtgUIDialogID.DLG_ID_RECONNECT);
                        } else if (mDialogModule.isWaittingReconnectDlgShow()) {
                            mDialogModule.dismissWaitingReconnectDlg();
                        }
                        mbReconnection = false;
                    }
                    _onJoinMeeting(uid, clientType, userDisplayName, userName, userType, result);
                    break;
                // If a reconnect is already under way, the rejoin is retried immediately.
                // Otherwise the waiting dialog opens, which also starts a rejoin, unless the retry
                // prompt is showing and waiting for the user.
                case MtgErrorType.kErrorServerConnectFailed:
                case MtgErrorType.kErrorServerBusy:
                    if (mbReconnection) {
                        mMtgEngine.rejoinMeeting();
                    } else {
                        if (!mDialogModule.isDlgShowing(MtgUIDialogID.DLG_ID_RECONNECT)) {
                            _showWaitingReconnectDlg();
                        }
                    }
                    break;
                // Any other result code shows a toast and tears down.
                default:
                    MtgUIToastUtils.show(mContext, "这不是crash,请截图记录信息，onJoinMeeting:" + result, Toast.LENGTH_LONG);
                    _onDestroy();
                    break;
            }
            if (mMeetingListener != null) {
                mMeetingListener.onMeetingJoined(result, mSelfUserInfo);
            }
        }

        @Override
        public void onLeaveMeeting(int result) {
            LOG.warn("onLeaveMeeting,result:" + result);
            // A kick-out waits for the user to acknowledge a dialog before teardown. Every other
            // result tears down at once.
            if (result == MtgErrorType.kErrorKickOutByHost) {
                _showKickoutByHostDlg();
            } else {
                _onLeaveMeeting(result);
                _onDestroy();
            }
        }

        @Override
        public void onUserJoin(int uid, byte clientType, String userDisplayName, String userName, byte userType) {
            super.onUserJoin(uid, clientType, userDisplayName, userName, userType);
            // Users with userType 3 are not added to the user list. The video module still
            // receives them, as the existing comment explains.
            if (userType != 3) {
                mUserlistModule.onUserJoin(uid, clientType, userDisplayName, userName, userType);
            }

            //VideoModule处理普通用户和直播用户，MtgUIDataList根据接口收到的userType判断是否是直播用户，不需要在VideoModule中判断
            mVideoModule.onUserJoin(uid, clientType, userDisplayName, userName, userType);

            if (mMeetingListener != null) {
                // The lookup runs after the user list has processed the join.
                mMeetingListener.onUserJoined(mUserlistModule.getUserInfoByUid(uid));
            }

        }

        @Override
        public void onUserLeave(int uid, int reason) {
            // Read (as a copy) before the user list removes and clears the user.
            MtgUIUser leftUser = mUserlistModule.getUserInfoByUid(uid);
            // Stays null if the uid was never in the user list, so onUserLeft can receive null.
            leftUser = leftUser == null ? null : new MtgUIUser(leftUser);
            mVideoModule.onUserLeave(uid, reason);
            mUserlistModule.onUserLeave(uid, reason);
            if (mMeetingListener != null) {
                mMeetingListener.onUserLeft(leftUser);
            }

        }

        @Override
        public void onMeetingReady() {
            mToolbarView.onMeetingReady();
            //会议就绪后开始服务器录制
            mMtgSvrRecordKit.start(null, 0);
        }

        @Override
        public void onModifyVideoSourceName(int uid, String sourceID, String oldName, String newName) {
            mUserlistModule.onModifyVideoSourceName(uid, sourceID, oldName, newName);
            mVideoModule.onModifyVideoSourceName(uid, sourceID, oldName, newName);
        }

        /**
         * All four open-result callbacks follow one pattern: the user list records the result, and
         * only a host also sees a tip when the result equals 1.
         */
        @Override
        public void onLocalOpenAudioResult(int result) {
            mUserlistModule.onLocalOpenAudioResult(result);
            if (mMtgControlKit.isSelfHost() && (result == 1)) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_audio_max_range);
            }
        }

        @Override
        public void onLocalOpenVideoResult(String sourceID, int result) {
            mUserlistModule.onLocalOpenVideoResult(sourceID, result);
            if (mMtgControlKit.isSelfHost() && (result == 1)) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_video_max_range);
            }
        }

        @Override
        public void onRemoteOpenAudioResult(int uid, int result) {
            mUserlistModule.onRemoteOpenAudioResult(uid, result);
            if (mMtgControlKit.isSelfHost() && (result == 1)) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_audio_max_range);
            }
        }

        @Override
        public void onRemoteOpenVideoResult(int uid, String sourceID, int result) {
            mUserlistModule.onRemoteOpenVideoResult(uid, sourceID, result);
            if (mMtgControlKit.isSelfHost() && (result == 1)) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_video_max_range);
            }
        }

        /**
         * Local audio and video status also reaches the toolbar, which shows the user's own
         * microphone and camera state. Remote status goes only to the user list and the video
         * module.
         */
        @Override
        public void onLocalAudioStatus(int status) {
            mUserlistModule.onLocalAudioStatus(status);
            mVideoModule.onLocalAudioStatus(status);
            mToolbarView.onLocalAudioStatus(status);
        }

        @Override
        public void onLocalVideoStatus(String sourceID, int status) {
            mUserlistModule.onLocalVideoStatus(sourceID, status);
            mVideoModule.onLocalVideoStatus(sourceID, status);
            mToolbarView.onLocalVideoStatus(sourceID, status);
        }

        @Override
        public void onRemoteAudioStatus(int uid, int status) {
            mUserlistModule.onRemoteAudioStatus(uid, status);
            mVideoModule.onRemoteAudioStatus(uid, status);
        }

        @Override
        public void onRemoteVideoStatus(int uid, String sourceID, int status) {
            mUserlistModule.onRemoteVideoStatus(uid, sourceID, status);
            mVideoModule.onRemoteVideoStatus(uid, sourceID, status);
        }

        @Override
        public void onRecordVolumeIndication(int volume) {
            // These high-frequency callbacks check for a null video module, because they can
            // arrive when no module exists, before _initModule or after _unInitModule.
            if (mVideoModule != null)
                mVideoModule.onRecordVolumeIndication(volume);
        }

        @Override
        public void onUserFirstVideoFrame(int uid, String sourceID, int width, int height, int elapsed) {
            if (mVideoModule != null)
                mVideoModule.onUserFirstVideoFrame(uid, sourceID, width, height, elapsed);
        }

        @Override
        public void onUserAudioVolumeIndication(int uid, int volume) {
            if (mVideoModule != null)
                mVideoModule.onUserAudioVolumeIndication(uid, volume);
        }

        @Override
        public void onDisconnect(int result) {
            // A disconnect while not in a meeting is final. That covers a disconnect after
            // _leaveMeeting cleared the flag, and a second disconnect during a reconnect attempt,
            // which ends the session instead of retrying.
            if (!mbIsInConf) {
                //不在会议中时收到的onDisconnect,直接退出会议
                _onLeaveMeeting(result);
                _onDestroy();
            } else {
                //处理异常断链的情况
                _onDisconnect(result);
                LOG.error("onDisconnect, result = " + result);
                switch (result) {
                    case MtgErrorType.kErrorDisconnectServer: //断链，等待重连
                        _showWaitingReconnectDlg();
                        break;
                    case MtgErrorType.kErrorDisconnectDuplicatUid: //Uid重复，账号在其他设备登录
                        _showDisconnectDuplicateUidDlg();
                        break;
                    case MtgErrorType.kErrorDisconnectRoomIsClosed:
                        _showCloseMeetingByHostDlg(result);
                        break;
                    // Unknown causes show a toast only. The flag stays cleared and the views stay
                    // up with no dialog.
                    default:
                        MtgUIToastUtils.show(mContext, "这不是crash,请截图记录信息，onDisconnect:" + result, Toast.LENGTH_LONG);
                        break;
                }
            }
        }
    }

    /**
     * Receives meeting-control events and passes each one to the modules and views that show it.
     * Tips that concern the user's own role or permissions compare uids with mSelfUserInfo.
     */
    class MtgControlEvHandler extends IMtgControlEvHandler {
        @Override
        public void onModifyHost(int preHostId, int newHostId) {
            mUserlistModule.onModifyHost(preHostId, newHostId);
            mVideoModule.onModifyHost(preHostId, newHostId);
            mMtgUIMeetingConfModeSetView.onModifyHost(preHostId, newHostId);
            mMeetingBeHostView.onModifyHost(preHostId, newHostId);
            mMeetingInformationView.onModifyHost(preHostId, newHostId);
            mToolbarView.onModifyHost(preHostId, newHostId);

            // Becoming host shows a tip. Losing host also closes the exit view, which only hosts
            // are offered.
            if (newHostId == mSelfUserInfo.getUid()) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_become_host);
            } else if (preHostId == mSelfUserInfo.getUid()) {
                if (mMeetingExitView.isShow()) {
                    mMeetingExitView.dismiss();
                }
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_host);
            }
        }

        @Override
        public void onModifyPresenter(int prePresentId, int newPresentId) {

            mUserlistModule.onModifyPresenter(prePresentId, newPresentId);
            mVideoModule.onModifyPresenter(prePresentId, newPresentId);
            mMtgUIMeetingConfModeSetView.onModifyPresenter(prePresentId, newPresentId);
            mToolbarView.onModifyPresenter(prePresentId, newPresentId);

            // Presenter changes follow the same self-check pattern as host changes, without
            // closing any view.
            if (newPresentId == mSelfUserInfo.getUid()) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_become_presenter);
            } else if (prePresentId == mSelfUserInfo.getUid()) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_presenter);
            }
        }

        @Override
        public void onModifyGlobalPermission(int oldPermission, int newPermission) {
            mUserlistModule.onModifyGlobalPermission(oldPermission, newPermission);
            mVideoModule.onModifyGlobalPermission(oldPermission, newPermission);
        }

        @Override
        public void onModifyPermission(int uid, int oldPermission, int newPermission) {
            mUserlistModule.onModifyPermission(uid, oldPermission, newPermission);
            mVideoModule.onModifyPermission(uid, oldPermission, newPermission);
            //非主持人的自己音频权限变化时提示
            if (uid == mSelfUserInfo.getUid() && !mMtgControlKit.isSelfHost()) {
                if ((oldPermission & MtgPermission.kMeetingPermissionAudio) == 0
                        && (newPermission & MtgPermission.kMeetingPermissionAudio) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_assign_audio_permission);
                    _updateHandlerAudio(false);
                }

                if ((oldPermission & MtgPermission.kMeetingPermissionAudio) != 0
                        && (newPermission & MtgPermission.kMeetingPermissionAudio) == 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_audio_permission);
                }

            }
        }

        @Override
        public void onModifyVideoPermission(int uid, String sourceID, int oldPermission, int newPermission) {
            mUserlistModule.onModifyVideoPermission(uid, sourceID, oldPermission, newPermission);
            mVideoModule.onModifyVideoPermission(uid, sourceID, oldPermission, newPermission);
            //非主持人的自己视频权限变化时提示
            if (uid == mSelfUserInfo.getUid() && !mMtgControlKit.isSelfHost()) {
                if ((oldPermission & MtgPermission.kMeetingPermissionVideo) == 0
                        && (newPermission & MtgPermission.kMeetingPermissionVideo) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_assign_video_permission);
                    _updateHandlerVideo(sourceID, false);
                } else if ((oldPermission & MtgPermission.kMeetingPermissionVideo) != 0
                        && (newPermission & MtgPermission.kMeetingPermissionVideo) == 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_video_permission);
                }
            }
        }

        @Override
        public void onModifyDisplayName(int uid, String oldName, String newName) {
            mUserlistModule.onModifyDisplayName(uid, oldName, newName);
            mVideoModule.onModifyDisplayName(uid, oldName, newName);
        }

        @Override
        public void onModifyReqVideoPermission(int uid, String sourceID, int oldReqPermission, int newReqPermission) {
            mUserlistModule.onModifyReqVideoPermission(uid, sourceID, oldReqPermission, newReqPermission);

            // When the request bit for the user's own source turns on, a tip appears and a
            // two-minute timeout starts for that source. When it turns off, whether the request
            // was granted or withdrawn, the timeout is cancelled.
            if (mSelfUserInfo.getUid() == uid && !mMtgControlKit.isSelfHost()) {
                if ((oldReqPermission & MtgPermission.kMeetingPermissionVideo) == 0
                        && (newReqPermission & MtgPermission.kMeetingPermissionVideo) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_req_video_permission_now);
                    _updateHandlerVideo(sourceID, true);
                }

                if ((oldReqPermission & MtgPermission.kMeetingPermissionVideo) != 0
                        && (newReqPermission & MtgPermission.kMeetingPermissionVideo) == 0) {
                    _updateHandlerVideo(sourceID, false);
                }
            }
        }

        @Override
        public void onModifyReqPermission(int uid, int oldReqPermission, int newReqPermission) {
            if (mUserlistModule != null) {
                mUserlistModule.onModifyReqPermission(uid, oldReqPermission, newReqPermission);
            }

            // Audio counterpart of the video request logic: the request bit turning on starts the
            // audio timeout, and turning off cancels it.
            if (mSelfUserInfo.getUid() == uid && !mMtgControlKit.isSelfHost()) {
                if (((oldReqPermission & MtgPermission.kMeetingPermissionAudio) == 0)
                        && (newReqPermission & MtgPermission.kMeetingPermissionAudio) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_req_audio_permission_now);
                    _updateHandlerAudio(true);
                } else if ((oldReqPermission & MtgPermission.kMeetingPermissionAudio) != 0
                        && (newReqPermission & MtgPermission.kMeetingPermissionAudio) == 0) {
                    _updateHandlerAudio(false);
                }
            }
        }

        @Override
        public void onModifyMeetingSynchr(boolean synchr) {
            // Meeting sync and follow-presenter settings are reflected in the conference-mode
            // settings view. Follow-presenter also changes what the video module shows.
            mMtgUIMeetingConfModeSetView.onModifyMeetingSynchr(synchr);
        }

        @Override
        public void onModifyFollowPresenter(boolean followPresenter) {
            mMtgUIMeetingConfModeSetView.onModifyFollowPresenter(followPresenter);
            mVideoModule.onModifyFollowPresenter(followPresenter);
        }

        @Override
        public void onModifyMeetingSyncLayout(MtgSyncLayout mtgSyncLayout) {
            super.onModifyMeetingSyncLayout(mtgSyncLayout);

            if (mVideoModule != null)
                mVideoModule.onModifyMeetingSyncLayout(mtgSyncLayout);
        }

        @Override
        public void onCheckHostPwdResult(int result) {
            mMeetingBeHostView.onCheckHostPwdResult(result);
        }

        //接收到房主开启本地视频的请求
        @Override
        public void onLocalVideoToOpenByHost(int uid, String sourceID) {
            // A host's request to open or close the user's camera is carried out directly, with no
            // prompt.
            mVideoModule.openLocalVideo(sourceID);
        }

        //接收到房主关闭本地视频
        @Override
        public void onLocalVideoToCloseByHost(int uid, String sourceID) {
            mVideoModule.closeLocalVideo(sourceID);
        }

        @Override
        public void onHandsUpStatus(int uid, boolean isHandsUp, long utcTime) {
            mUserlistModule.onHandsUpStatus(uid, isHandsUp, utcTime);
            // The user list records the raise or lower with its time, then a tip is shown.
            _showHandUpAndDownToast(uid, isHandsUp);
        }
    }

    /**
     * At most one audio timeout is pending at a time: any earlier one is removed before a new one
     * is posted. For example, a request at 0 s and another at 30 s leave a single timeout due at
     * 30 + 120 = 150 s. A false argument only cancels.
     */
    private void _updateHandlerAudio(boolean isRequested) {
        if (isRequested) {
            if (mHandlerCancelRequest.hasMessages(1)) {
                mHandlerCancelRequest.removeMessages(1);
            }
            mHandlerCancelRequest.sendEmptyMessageDelayed(1, HAND_TIMEOUT);
        } else {
            if (mHandlerCancelRequest.hasMessages(1)) {
                mHandlerCancelRequest.removeMessages(1);
            }
        }
    }

    /**
     * Like the audio version, but pending messages are keyed by sourceID, so each source has its
     * own timeout. Handler matches the obj argument by reference, so a removal finds a message
     * only when given the same String instance that was posted.
     */
    private void _updateHandlerVideo(String sourceID, boolean isRequested) {
        if (isRequested) {
            if (mHandlerCancelRequest.hasMessages(2, sourceID)) {
                mHandlerCancelRequest.removeMessages(2, sourceID);
            }
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = sourceID;
            mHandlerCancelRequest.sendMessageDelayed(msg, HAND_TIMEOUT);
        } else {
            if (mHandlerCancelRequest.hasMessages(2, sourceID)) {
                mHandlerCancelRequest.removeMessages(2, sourceID);
            }
        }
    }

    /**
     * The user's own raise or lower always shows a tip. For other users only a raise shows one,
     * and not when the user is a live user. That tip is the display name followed directly by the
     * resource text, on one line, truncated in the middle if too long.
     */
    private void _showHandUpAndDownToast(int uid, boolean isHandsUp) {
        if (uid == mSelfUserInfo.getUid()) {
            MtgUICustomToastUtils.showCustomTips(mContext, isHandsUp ?
                    R.string.mtgui_meeting_toolbar_toast_self_hand_up :
                    R.string.mtgui_meeting_toolbar_toast_self_hand_down);
        } else if (isHandsUp && !mSelfUserInfo.isSelfLiveUser()) {
            String userDisplayName = mUserlistModule.getUserInfoByUid(uid).getDisplayName();
            String toastMessage = String.format("%s%s", userDisplayName, mContext.getResources().getString(R.string.mtgui_meeting_toast_other_hand_up));
            MtgUICustomToastUtils.showCustomTipsSingleLine(mContext, toastMessage, TextUtils.TruncateAt.MIDDLE);
        }
    }

    class MtgScreenShareEvHandler extends IMtgScreenShareEvHandler {
        @Override
        public void onScreenShareStart(int uid, String deviceId, long nts) {
            // The ant module receives the share before the host is asked to rotate the screen, as
            // the existing comments describe.
            mAntModule.onScreenShareStart(uid, deviceId, nts);
            //开启共享的时候设置屏幕方向为横屏
            if (mUIChangeListener != null) {
                mUIChangeListener.onViewOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onScreenShareStop(int uid) {
            mAntModule.onScreenShareStop(uid);
            //关闭共享的时候设置屏幕方向为竖屏
            if (mUIChangeListener != null) {
                mUIChangeListener.onViewOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Of the server-recording events, only start reaches a module, the video module; pause, resume
     * and stop go only to the base class.
     */
    class MtgSvrRecordEvHandler extends IMtgSvrRecordEvHandler {
        @Override
        public void onSvrRecordStart() {
            super.onSvrRecordStart();
            mVideoModule.onSvrRecordStart();
        }

        @Override
        public void onSvrRecordPause() {
            super.onSvrRecordPause();
        }

        @Override
        public void onSvrRecordResume() {
            super.onSvrRecordResume();
        }

        @Override
        public void onSvrRecordStop() {
            super.onSvrRecordStop();
        }
    }

    class MtgLiveEvHandler extends IMtgLiveEvHandler{
        /**
         * Live start and stop change the video module's live flag and the countdown view's state.
         */
        @Override
        public void onLiveStart() {
            super.onLiveStart();
            mVideoModule.setLiveStatus(true);
            mMtgUICountdownView.onLiveStart();
        }

        @Override
        public void onLiveStop() {
            super.onLiveStop();
            mVideoModule.setLiveStatus(false);
            mMtgUICountdownView.onLiveStop();
        }
    }

    /**
     * Receives both the phone-state and connectivity broadcasts registered in _onJoinMeeting.
     * Outgoing calls and the ANSWER action are only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            LOG.error("phone CALL out");
        } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            //来电
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The call state comes from TelephonyManager when the broadcast arrives, not from the
            // intent's extras.
            int state = tm.getCallState();

            switch (state) {
                // When a call goes off-hook, the meeting is left through the normal path:
                // _leaveMeeting, then the engine's onLeaveMeeting, then teardown.
                case TelephonyManager.CALL_STATE_OFFHOOK://摘机接听
                    LOG.error("phone hang up");
                    leaveMeeting();
                    break;
                default:
                    break;
            }
        } else if (intent.getAction().equals("android.intent.action.ANSWER")) {
            LOG.debug("action:" + intent.getAction());
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // After any connectivity change that leaves the device on a mobile network, a tip is
            // shown. Other network types show nothing.
            if (MtgNetworkUtils.isMobile(context)) {
                MtgUICustomToastUtils.showCustomTips(context, R.string.mtgui_tips_mobile_network);
            }
        }
    }
}
