/*
 * Builds the in-meeting settings popup: a video-resolution selector capped by the configured
 * clarity, a local camera preview with an on/off/permission button, a pair of network-display
 * switches, a video-device switch button and an optional conference-mode sub-panel. At
 * construction the saved resolution choice is reconciled against the cap derived from the
 * "clarity" parameter, and MtgUIMeetingInfo is given the effective profile. The popup lifecycle
 * drives the preview: onShow refreshes the controls, onShowWithAnimationEnd attaches the canvas
 * and starts preview, and onDismiss stops and detaches it. User choices are saved through
 * SharedPereferencesUtils and reported through SetViewListener, while permission actions go
 * straight to mMtgControlKit.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUILocalVideoControlListener;
import tb.mtguiengine.mtgui.model.MtgUIMeetingInfo;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

public class MtgUIMeetingSetView extends MtgUIBasePopupContent {
    private View mSetView;
    private RadioGroup mRgVPeSelector;
    private RadioButton mRbVpAuto;
    private RadioButton mRbVpLow;
    private RadioButton mRbVpStardard;
    private RadioButton mRbVpHD720;
    private RadioButton mRbVpHD1080;
    private MtgUISwitchButton mShowNetwork;
    private MtgUISwitchButton mShowNetworkWrapMode;
    private SetViewListener mSetViewListener;
    /**
     * Highest selectable resolution level, 1 to 4, derived from the width in the clarity
     * parameter; levels 1, 2, 3, 4 correspond to the low, standard, HD720 and HD1080 buttons.
     */
    private int mMaxVideoProfile;
    private ImageView mSwitchCamera;

    private Context mContext;
    private FrameLayout mVideoPreview = null;
    private TextView mTvPermissionStatus;
    private View mIvMask;
    private FrameLayout mflVideoPreviewParent = null;
    /**
     * Optional sub-panel that shares this popup's inflated layout; it must be set before
     * createView runs to be initialized, and it follows this view's add and remove calls.
     */
    private MtgUIMeetingConfModeSetView mMtgUIMeetingConfModeSetView;
    private boolean bIsLive;
    private OutSideClickListener outSideClickListener;

    public void setMtgUIMeetingConfModeSetView(MtgUIMeetingConfModeSetView mtgUIMeetingConfModeSetView) {
        mMtgUIMeetingConfModeSetView = mtgUIMeetingConfModeSetView;
    }

    /**
     * _init runs here, before any view exists, so the saved profile is reconciled as soon as the
     * object is built.
     */
    public MtgUIMeetingSetView(Context ctx) {
        mContext = ctx;
        _init();
    }

    //-------------------------------------------------------------------------------------
    // Override Super Methods
    //-------------------------------------------------------------------------------------

    private void _init() {
        // Only the text before the first '*' is compared, e.g. the default "1920*1080" gives
        // "1920" and level 4; a string without '*' is compared whole, and an unknown width leaves
        // the level at 3.
        String mtgClarity = mMtgControlKit.findParamString("clarity", "1920*1080");
        String[] clarityParts = mtgClarity.split("\\*");

        mMaxVideoProfile = 3;
        switch (clarityParts[0]) {
            case "320":
                mMaxVideoProfile = 1;
                break;
            case "640":
                mMaxVideoProfile = 2;
                break;
            case "1280":
                mMaxVideoProfile = 3;
                break;
            case "1920":
                mMaxVideoProfile = 4;
                break;
            default:
                break;
        }

        // A saved -1 means automatic, which maps to the cap but never above 3, so a 1920-wide
        // clarity starts at level 3. A saved level within the cap leaves MtgUIMeetingInfo
        // untouched here.
        int videoProfile = SharedPereferencesUtils.getVideoProfile(mContext);
        if (videoProfile == -1) {
            MtgUIMeetingInfo.setVideoProfile(mMaxVideoProfile == 4 ? 3 : mMaxVideoProfile);
        } else if (videoProfile > mMaxVideoProfile) { //SDK最大分辨率小于之前设置的(保存的)分辨率,保存的分辨率时间跟随最大分辨率
            // Example: clarity "640*480" gives cap 2; a saved 3 is rewritten to automatic and the
            // effective profile becomes 2.
            SharedPereferencesUtils.setVideoProfile(mContext, -1);
            MtgUIMeetingInfo.setVideoProfile(mMaxVideoProfile);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup root) {
        // Replaces the constructor's context with the one used for inflation; later color lookups
        // and preference writes use this one.
        mContext = context;

        mSetView = LayoutInflater.from(context).inflate(R.layout.view_meeting_set, root, false);
        _initView(mSetView);
        _initListener();

        // The sub-panel finds its own widgets in the same inflated layout, so it can only be
        // initialized after inflation.
        if (mMtgUIMeetingConfModeSetView != null) {
            mMtgUIMeetingConfModeSetView.initView(mSetView);
        }

        return mSetView;
    }

    private void _initView(View parent) {
        mRgVPeSelector = parent.findViewById(R.id.rg_meeting_set_definition_select);
        mRbVpAuto = parent.findViewById(R.id.rb_meeting_set_definition_auto);
        mRbVpLow = parent.findViewById(R.id.rb_meeting_set_definition_low);
        mRbVpStardard = parent.findViewById(R.id.rb_meeting_set_definition_standard);
        mRbVpHD720 = parent.findViewById(R.id.rb_meeting_set_definition_high);
        mRbVpHD1080 = parent.findViewById(R.id.rb_meeting_set_definition_super);
        // The cases fall through with no break until case 3, so each cap disables every button
        // above it: cap 1 disables standard, 720 and 1080; cap 2 disables 720 and 1080; cap 3
        // disables 1080; cap 4 matches no case and leaves all enabled. The low and automatic
        // buttons are never disabled.
        switch (mMaxVideoProfile) {
            case 1:
                mRbVpStardard.setEnabled(false);
                mRbVpStardard.setTextColor(ContextCompat.getColor(mContext,R.color.mtgui_20percent_opaque_white));
            case 2:
                mRbVpHD720.setEnabled(false);
                mRbVpHD720.setTextColor(ContextCompat.getColor(mContext,R.color.mtgui_20percent_opaque_white));
            case 3:
                mRbVpHD1080.setEnabled(false);
                mRbVpHD1080.setTextColor(ContextCompat.getColor(mContext,R.color.mtgui_20percent_opaque_white));
                break;
        }

        mVideoPreview = parent.findViewById(R.id.mtgui_local_video_preview);
        mTvPermissionStatus = parent.findViewById(R.id.tv_meeting_set_permission_status);
        mIvMask = parent.findViewById(R.id.iv_meeting_set_mask);
        mShowNetwork = parent.findViewById(R.id.sb_meeting_set_show_network);
        mShowNetworkWrapMode = parent.findViewById(R.id.sb_meeting_set_show_network_wrap_mode);
        mSwitchCamera = parent.findViewById(R.id.iv_meeting_set_switch_camera);
        mflVideoPreviewParent = parent.findViewById(R.id.fl_meeting_set_local_video_preview);
        // Runs once after the first layout: the listener removes itself before resizing, because
        // setting layout params triggers another layout pass that would otherwise call it again.
        // Height becomes 16:9 of the measured width with integer division, e.g. 1080 wide gives
        // 607.
        mflVideoPreviewParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mflVideoPreviewParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = mflVideoPreviewParent.getWidth();
                ViewGroup.LayoutParams lp = mflVideoPreviewParent.getLayoutParams();
                lp.height = w * 9 / 16;
                mflVideoPreviewParent.setLayoutParams(lp);
            }
        });
    }

    private void _initListener() {
        //权限设置
        mTvPermissionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on the first video device of the local user and does nothing if it has
                // no video. Camera on closes it, camera off with permission opens it, a host
                // lacking permission grants it to itself, and any other user toggles a request,
                // cancelling one already pending; these match the labels _updateVideoPreView
                // shows.
                MtgUserVideo userVideo = mUserInfo.getVctVideoInfo().get(0);
                if (userVideo.hasVideo()) {
                    if (userVideo.isVideoEnabled()) { //当前摄像机处于打开状态
                        if (mSetViewListener != null) {
                            mSetViewListener.closeLocalVideo(userVideo.getSourceID());
                        }
                    } else { //当前摄像机处于关闭状态
                        if (userVideo.hasPermissionVideo()) {
                            if (mSetViewListener != null) {
                                mSetViewListener.openLocalVideo(userVideo.getSourceID());
                            }
                        } else {
                            if (mMtgControlKit.isSelfHost()) {
                                mMtgControlKit.addVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                            } else {
                                if (userVideo.hasReqPermissionVideo()) {
                                    mMtgControlKit.giveupReqVideoPermission(userVideo.getSourceID());
                                } else {
                                    mMtgControlKit.reqVideoPermission(userVideo.getSourceID());
                                }
                            }
                        }
                    }
                }
            }
        });

        //Video Profile Change
        mRgVPeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Reads the group's current selection instead of checkedId; an id matching no
                // button keeps the default 4.
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                int videoProfile = 4;
                if (checkedRadioButtonId == R.id.rb_meeting_set_definition_auto) {
                    videoProfile = -1;
                } else if (checkedRadioButtonId == R.id.rb_meeting_set_definition_super) {
                    videoProfile = 4;
                } else if (checkedRadioButtonId == R.id.rb_meeting_set_definition_high) {
                    videoProfile = 3;
                } else if (checkedRadioButtonId == R.id.rb_meeting_set_definition_standard) {
                    videoProfile = 2;
                } else if (checkedRadioButtonId == R.id.rb_meeting_set_definition_low) {
                    videoProfile = 1;
                }

                // The raw choice, including -1 for automatic, is what gets saved, while
                // MtgUIMeetingInfo, the listener and the preview receive the resolved level; e.g.
                // automatic with cap 4 saves -1 and previews at 3.
                SharedPereferencesUtils.setVideoProfile(mContext, videoProfile);
                if (-1 == videoProfile) {
                    videoProfile = mMaxVideoProfile == 4 ? 3 : mMaxVideoProfile;
                }
                MtgUIMeetingInfo.setVideoProfile(videoProfile);
                if (mSetViewListener != null) {
                    mSetViewListener.onVideoProfileChange(videoProfile);
                }
                // startPreview is called with the new level right away; its return code is only
                // logged.
                int ret = mMtgEngine.startPreview(videoProfile);
                Log.d("set", "startPreview, RET = " + ret + ",,videoProfile" + videoProfile);
            }
        });

        mShowNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPereferencesUtils.setShowNetwork(mContext, isChecked);
                if (mSetViewListener != null) {
                    mSetViewListener.onShowNetworkChange(isChecked);
                }
            }
        });

        mShowNetworkWrapMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both switches save the same preference and fire the same callback, so toggling
                // either has the same effect; _updateShowNetwork sets both from one value on each
                // show.
                SharedPereferencesUtils.setShowNetwork(mContext, isChecked);
                if (mSetViewListener != null) {
                    mSetViewListener.onShowNetworkChange(isChecked);
                }
            }
        });

        //Switch Camera
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the video device through MtgEngine.shareInstance() rather than the
                // mMtgEngine field.
                MtgEngine.shareInstance().switchVideoDevice();
            }
        });

        // A tap on this area is reported through outSideClickListener; nothing happens when none
        // is set.
        mSetView.findViewById(R.id.ll_dismiss_normal_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outSideClickListener != null) {
                    outSideClickListener.onOutSideClickListener();
                }
            }
        });
    }

    @Override
    public View addContentView(Context context, ViewGroup root) {
        // Delegates to the base first, then forwards to the optional sub-panel; removeContentView
        // follows the same order.
        View convertView = super.addContentView(context, root);
        if (mMtgUIMeetingConfModeSetView != null) {
            mMtgUIMeetingConfModeSetView.addContentView();
        }
        return convertView;
    }

    @Override
    public void removeContentView() {
        super.removeContentView();
        if (mMtgUIMeetingConfModeSetView != null) {
            mMtgUIMeetingConfModeSetView.removeContentView();
        }
    }

    @Override
    public void onShow() {
        // Live users skip the profile and preview refresh, since _updateLiveUI hides those
        // sections for them.
        if (!mUserInfo.isSelfLiveUser()) {
            _updateVideoProfile();
            _updateVideoPreView();
        }
        _updateShowNetwork();
        _updateLiveUI();
    }

    @Override
    public void onShowWithAnimationEnd() {
        // The preview canvas is attached and started in this later callback rather than in onShow;
        // onDismiss undoes both steps.
        _addVideoPreview();
    }

    @Override
    protected void onDismiss() {
        // Stops the preview before removing its canvas, then reports the dismissal with true;
        // setOrientation sends the same callback with false.
        _removeVideoPreview();
        if (mSetViewListener != null) {
            mSetViewListener.onMeetingSetViewDismiss(true);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        //按横竖屏调整内容高度（竖屏时显示wrap）
        setContentShowMode(orientation);
        //横屏切竖屏
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the popup's parent container is forced to full height; it is changed
            // only once the root view has a parent.
            if (super.mRootView != null && super.mRootView.getParent() != null) {
                View containerView = (View) super.mRootView.getParent();
                containerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        // 横竖屏切换时 切换摄像头或者横竖屏
        if (mSetViewListener != null && mflVideoPreviewParent != null) { // 表示当前显示设置页面
            if (mflVideoPreviewParent.getVisibility() == View.VISIBLE) { // 表示当前显示单一设置页面
                // A rotation while the preview frame is visible, meaning a non-live layout, is
                // reported as a dismissal with false; before createView runs mflVideoPreviewParent
                // is null and this step is skipped.
                mSetViewListener.onMeetingSetViewDismiss(false);
            }
        }
    }

    private void setContentShowMode(int orientation) {
        if (mSetView != null) {
            // Portrait lets the wrap-mode content size to its children, while landscape stretches
            // it to the parent; before createView runs mSetView is null and nothing changes.
            ViewGroup.LayoutParams params = mSetView.findViewById(R.id.rl_content_wrap_mode).getLayoutParams();
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            else params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSetView.findViewById(R.id.rl_content_wrap_mode).setLayoutParams(params);
        }
    }

    //-------------------------------------------------------------------------------------
    // Private Methods
    //-------------------------------------------------------------------------------------

    private void _updateVideoProfile() {
        // Checking a button fires the group listener whenever the selection changes, which saves
        // the value again, notifies the listener and calls startPreview. A saved value other than
        // -1 or 1 to 4 leaves the selection unchanged.
        int videoProfile = SharedPereferencesUtils.getVideoProfile(mContext);
        if (videoProfile == -1) {
            mRbVpAuto.setChecked(true);
        } else if (videoProfile == 4) {
            mRbVpHD1080.setChecked(true);
        } else if (videoProfile == 3) {
            mRbVpHD720.setChecked(true);
        } else if (videoProfile == 2) {
            mRbVpStardard.setChecked(true);
        } else if (videoProfile == 1) {
            mRbVpLow.setChecked(true);
        }
    }

    private void _updateVideoPreView() {
        // get first device
        MtgUserVideo userVideo = mUserInfo.getVctVideoInfo().get(0);

        // Nothing changes when the first device has no video. The mask is shown only when the
        // camera is off but permitted; otherwise it is hidden, and the button text offers close,
        // open, cancel request or request permission to match what the click handler does in the
        // same state.
        if (userVideo.hasVideo()) {
            if (userVideo.isVideoEnabled()) {//当前摄像机处于打开状态
                if (mIvMask.getVisibility() == View.VISIBLE)
                    mIvMask.setVisibility(View.GONE);
                mTvPermissionStatus.setText(R.string.mtgui_meeting_set_close_video);
            } else { // 当前摄像机处于关闭状态
                if (userVideo.hasPermissionVideo()) { // 有权限关闭
                    if (mIvMask.getVisibility() != View.VISIBLE)
                        mIvMask.setVisibility(View.VISIBLE);
                    mTvPermissionStatus.setText(R.string.mtgui_meeting_set_open_video);
                } else if (mMtgControlKit.isSelfHost()) {
                    if (mIvMask.getVisibility() == View.VISIBLE)
                        mIvMask.setVisibility(View.GONE);
                    mTvPermissionStatus.setText(R.string.mtgui_meeting_set_open_video);
                } else { // 没有权限关闭
                    if (userVideo.hasReqPermissionVideo()) { //已经申请过权限
                        if (mIvMask.getVisibility() == View.VISIBLE)
                            mIvMask.setVisibility(View.GONE);
                        mTvPermissionStatus.setText(R.string.mtgui_meeting_set_cancel_req);
                    } else {
                        if (mIvMask.getVisibility() == View.VISIBLE)
                            mIvMask.setVisibility(View.GONE);
                        mTvPermissionStatus.setText(R.string.mtgui_meeting_set_req_video_permission);
                    }
                }
            }
        }
    }

    private void _updateShowNetwork() {
        boolean showNetwork = MtgUIMeetingInfo.getShowNetwork();
        // Both switches take the single flag held by MtgUIMeetingInfo.
        mShowNetwork.setCheckedNoEvent(showNetwork);
        mShowNetworkWrapMode.setCheckedNoEvent(showNetwork);
    }

    //-------------------------------------------------------------------------------------
    // MtgUIMeetingViewListener
    //-------------------------------------------------------------------------------------

    @Override
    public void onUserVideoDeivceAdd(MtgUserVideo userVideo) {
    }

    @Override
    public void onUserVideoDeviceRemove(MtgUserVideo userVideo) {
    }

    @Override
    public void onUserVideoStatusChange(String sourceID, int status) {
        // Any status, permission or request change refreshes the label and mask, whatever sourceID
        // it names, because only the first device is shown.
        _updateVideoPreView();
    }

    @Override
    public void onUserVideoPermissionChange(String sourceID, int permission) {
        _updateVideoPreView();
    }

    @Override
    public void onUserVideoReqPermissionChange(String sourceID, int reqPermission) {
        _updateVideoPreView();
    }

    //-------------------------------------------------------------------------------------
    // Preview
    //-------------------------------------------------------------------------------------

    private void _addVideoPreview() {
        // Attaches the preview frame as the engine's canvas, then starts preview at the profile
        // MtgUIMeetingInfo reports, which _init or the selector set.
        mMtgEngine.addOrUpdatePreviewCanvas(mVideoPreview, 3);

        mMtgEngine.startPreview(MtgUIMeetingInfo.getProfile());

        // The engine's SurfaceView is found by searching the frame's subtree;
        // setZOrderMediaOverlay(true) places it above other regular surface views in the window.
        // If none is found the z-order is left as it is.
        SurfaceView surfaceView = _findSurfaceView(mVideoPreview);
        if (surfaceView != null) {
            surfaceView.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Depth-first search in child order that returns the first SurfaceView found, or null for an
     * empty group or no match.
     */
    private SurfaceView _findSurfaceView(ViewGroup rootChild) {
        int childCount = rootChild.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View child = rootChild.getChildAt(i);
                if (child instanceof SurfaceView) {
                    return (SurfaceView) child;
                } else if (child instanceof ViewGroup) {
                    SurfaceView surfaceView = _findSurfaceView((ViewGroup) child);
                    if (surfaceView != null) {
                        return surfaceView;
                    }
                }
            }
        }
        return null;
    }

    private void _removeVideoPreview() {
        mMtgEngine.stopPreview();
        mMtgEngine.removePreviewCanvas(mVideoPreview);
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    //-------------------------------------------------------------------------------------

    public void setViewListener(SetViewListener listener) {
        this.mSetViewListener = listener;
    }

    /**
     * Callbacks out of this popup; onMeetingSetViewDismiss gets true when the popup is dismissed
     * and false when a rotation happens while the preview frame is visible.
     */
    public interface SetViewListener extends IMtgUILocalVideoControlListener {
        void onMeetingRenderModeChange(int renderMode);

        void onShowNetworkChange(boolean showNetwork);

        void onMeetingSetViewDismiss(boolean showDataList);

        void onVideoProfileChange(int profile);
    }

    public boolean isSelfLiveUser() {
        // Returns false while no user info is attached.
        if (mUserInfo != null) {
            return mUserInfo.isSelfLiveUser();
        }
        return false;
    }

    private void _updateLiveUI() {
        // Live users see only the wrap-mode content, with the resolution title and selector, video
        // title, preview frame and three dividers hidden; everyone else gets the match-mode
        // content with all of these shown. Each branch sets every element, so the layout is right
        // even when the live state changes between shows.
        if (mUserInfo.isSelfLiveUser()) {
            mSetView.findViewById(R.id.sl_content_match_mode).setVisibility(View.GONE);
            mSetView.findViewById(R.id.rl_content_wrap_mode).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.ll_meeting_set_definition_title).setVisibility(View.GONE);
            mRgVPeSelector.setVisibility(View.GONE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_1).setVisibility(View.GONE);
            mSetView.findViewById(R.id.ll_meeting_set_video_title).setVisibility(View.GONE);
            mflVideoPreviewParent.setVisibility(View.GONE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_2).setVisibility(View.GONE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_3).setVisibility(View.GONE);
        } else {
            mSetView.findViewById(R.id.sl_content_match_mode).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.rl_content_wrap_mode).setVisibility(View.GONE);
            mSetView.findViewById(R.id.ll_meeting_set_definition_title).setVisibility(View.VISIBLE);
            mRgVPeSelector.setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_1).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.ll_meeting_set_video_title).setVisibility(View.VISIBLE);
            mflVideoPreviewParent.setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_2).setVisibility(View.VISIBLE);
            mSetView.findViewById(R.id.v_meeting_set_line_horizontal_3).setVisibility(View.VISIBLE);
        }
    }

    public void setOutSideClickListener(OutSideClickListener outSideClickListener) {
        this.outSideClickListener = outSideClickListener;
    }

    /**
     * Fired by taps on the ll_dismiss_normal_view area.
     */
    public interface OutSideClickListener {
        void onOutSideClickListener();
    }
}
