/*
 * Keeps the meeting-mode radio group (follow or free) and the follow-presenter switch in step with
 * the control kit for the local user. Host, presenter and mode-change callbacks first adjust the
 * follow flag in the kit, then redraw the widgets only while mbShow is set. For plain participants
 * _setFollowPresenter makes following match synchronized mode. Live users are forced to follow,
 * and the settings are hidden from them. setUserInfo must come before any callback or onShow,
 * because mUserInfo is dereferenced unguarded. initView must run before addContentView.
 */
package tb.mtguiengine.mtgui.view;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

/**
 * 会议模式设置，跟随主持人 view
 */
public class MtgUIMeetingConfModeSetView {

    private RadioGroup mRgModeSelector;
    private RadioButton mRbModeFollow;
    private RadioButton mRbModeFreedom;
    private TextView mTvFollowPresenter;
    private TextView mTvConfMode;
    private MtgUISwitchButton mSbFollowPresenter;
    private ViewGroup mLlFollowPresenter;
    private ViewGroup mLlConfModeSettings;

    protected MtgUIUser mUserInfo;
    protected MtgControlKit mMtgControlKit = null;
    protected MtgEngine mMtgEngine = null;

    private boolean mbShow = false;// 保存当前界面是否显示，如果己经显示则该值为作true

    /**
     * The control kit comes from the engine singleton under the meeting-control interface id.
     */
    public MtgUIMeetingConfModeSetView() {
        mMtgEngine = MtgEngine.shareInstance();
        mMtgControlKit = (MtgControlKit) mMtgEngine.getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
    }

    public void setUserInfo(MtgUIUser userInfo) {
        this.mUserInfo = userInfo;
    }

    /**
     * Becoming host turns following off. Losing host re-applies the participant rule, with
     * presenter status read from the kit and host passed as false.
     */
    public void onModifyHost(int oldUid, int newUid) {
        if (!mUserInfo.isSelfLiveUser()) {
            if (newUid == mUserInfo.getUid()) {
                mMtgControlKit.setFollowPresenter(false);
            } else if (oldUid == mUserInfo.getUid()) {
                boolean bIsPresenter = mMtgControlKit.isSelfPresenter();
                boolean bMeetingSynchr = mMtgControlKit.getMeetingSynchr();
                _setFollowPresenter(bMeetingSynchr, false, bIsPresenter);
            }
            if (!_isHidden()) {
                // The host flag comes from the event itself rather than from isSelfHost. The mode
                // buttons and the follow switch are enabled or disabled for the new role too.
                boolean bIsHost = newUid == mUserInfo.getUid();
                _updateSynchrMode(bIsHost, mMtgControlKit.isSelfPresenter(), mMtgControlKit.getMeetingSynchr());
                _updateFollowPresenter(bIsHost, mMtgControlKit.isSelfPresenter(), mMtgControlKit.getMeetingSynchr(), mMtgControlKit.getFollowPresenter());
                _updateViewVisiblity(bIsHost, mMtgControlKit.isSelfPresenter(), mMtgControlKit.getMeetingSynchr());
            }
        }
    }

    /**
     * This mirrors onModifyHost for the presenter role. Here host status is read from the kit, and
     * presenter is passed as false for a user who just lost it.
     */
    public void onModifyPresenter(int oldUid, int newUid) {
        if (!mUserInfo.isSelfLiveUser()) {
            if (newUid == mUserInfo.getUid()) {
                mMtgControlKit.setFollowPresenter(false);
            } else if (oldUid == mUserInfo.getUid()) {
                boolean bIsHost = mMtgControlKit.isSelfHost();
                boolean bMeetingSynchr = mMtgControlKit.getMeetingSynchr();
                _setFollowPresenter(bMeetingSynchr, bIsHost, false);
            }
            if (!_isHidden()) {
                boolean bIsPresenter = newUid == mUserInfo.getUid();
                _updateSynchrMode(mMtgControlKit.isSelfHost(), bIsPresenter, mMtgControlKit.getMeetingSynchr());
                _updateFollowPresenter(mMtgControlKit.isSelfHost(), bIsPresenter, mMtgControlKit.getMeetingSynchr(), mMtgControlKit.getFollowPresenter());
                _updateViewVisiblity(mMtgControlKit.isSelfHost(), bIsPresenter, mMtgControlKit.getMeetingSynchr());
            }
        }
    }

    /**
     * A live user always follows, whatever the new mode. Everyone else has follow re-derived from
     * synchr before any redraw.
     */
    public void onModifyMeetingSynchr(boolean synchr) {
        if (mUserInfo.isSelfLiveUser()) {
            mMtgControlKit.setFollowPresenter(true);
        } else {
            boolean bIsHost = mMtgControlKit.isSelfHost();
            boolean bIsPresenter = mMtgControlKit.isSelfPresenter();
            _setFollowPresenter(synchr, bIsHost, bIsPresenter);
            if (!_isHidden()) {
                _updateSynchrMode(bIsHost, bIsPresenter, synchr);
                _updateFollowPresenter(bIsHost, bIsPresenter, synchr, mMtgControlKit.getFollowPresenter());
                _updateViewVisiblity(bIsHost, bIsPresenter, synchr);
            }
        }
    }

    /**
     * Plain participants get no selector; the label shows the current mode. In follow mode the
     * follow row is hidden because following is forced. Host or presenter get the selector, the
     * follow row and a bare title.
     */
    private void _updateViewVisiblity(boolean isSelfHost, boolean isSelfPresenter, boolean isSynchr) {
        // The label is rebuilt on every call, so a role change from participant to host drops the
        // mode suffix.
        String text;
        if (!isSelfHost && !isSelfPresenter) {
            mRgModeSelector.setVisibility(View.GONE);
            if (isSynchr) {
                text = mTvConfMode.getContext().getResources().getString(R.string.mtgui_meeting_set_conf_mode)
                        + " : " + mTvConfMode.getContext().getResources().getString(R.string.mtgui_meeting_set_conf_mode_follow);
                mLlFollowPresenter.setVisibility(View.GONE);
            } else {
                text = mTvConfMode.getContext().getResources().getString(R.string.mtgui_meeting_set_conf_mode)
                        + " : " + mTvConfMode.getContext().getResources().getString(R.string.mtgui_meeting_set_conf_mode_free);
                mLlFollowPresenter.setVisibility(View.VISIBLE);
            }
        } else {
            mRgModeSelector.setVisibility(View.VISIBLE);
            mLlFollowPresenter.setVisibility(View.VISIBLE);
            text = mTvConfMode.getContext().getResources().getString(R.string.mtgui_meeting_set_conf_mode);
        }
        mTvConfMode.setText(text);
    }

    /**
     * This only hides the two rows and never shows them again.
     */
    private void _updateLiveUI() {
        if (mUserInfo.isSelfLiveUser()) {
            mLlConfModeSettings.setVisibility(View.GONE);
            mLlFollowPresenter.setVisibility(View.GONE);
        }
    }

    /**
     * Only the switch and its label are refreshed. The mode buttons and visibility stay as they
     * were.
     */
    public void onModifyFollowPresenter(boolean followPresnter) {
        if (!mUserInfo.isSelfLiveUser() && !_isHidden()) {
            boolean bIsHost = mMtgControlKit.isSelfHost();
            boolean bIsPresenter = mMtgControlKit.isSelfPresenter();
            boolean bMeetingSynchr = mMtgControlKit.getMeetingSynchr();
            _updateFollowPresenter(bIsHost, bIsPresenter, bMeetingSynchr, followPresnter);
        }
    }

    /**
     * The view must contain every id looked up here. Listeners are attached once, so later state
     * pushes through _updateSynchrMode also reach them.
     */
    public View initView(View view) {
        mRgModeSelector = view.findViewById(R.id.rg_meeting_set_conf_mode);
        mRbModeFollow = view.findViewById(R.id.rb_meeting_set_conf_mode_follow);
        mRbModeFreedom = view.findViewById(R.id.rb_meeting_set_conf_mode_free);
        mTvFollowPresenter = view.findViewById(R.id.tv_meeting_set_follow_presenter);
        mSbFollowPresenter = view.findViewById(R.id.sb_meeting_set_follow_presenter);
        mTvConfMode = view.findViewById(R.id.tv_meeting_conf_mode);
        mLlFollowPresenter = view.findViewById(R.id.ll_meeting_set_follow_presenter);
        mLlConfModeSettings = view.findViewById(R.id.ll_mtgui_meeting_conf_mode_settings);

        mRgModeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // _updateSynchrMode checks a button in code, which fires this listener. Comparing
                // with getMeetingSynchr first means an echo of the kit's own state sends no new
                // request.
                if (checkedId == R.id.rb_meeting_set_conf_mode_follow) {
                    if (!mMtgControlKit.getMeetingSynchr()) {
                        mMtgControlKit.setMeetingSynchr(true);
                    }
                } else if (checkedId == R.id.rb_meeting_set_conf_mode_free) {
                    if (mMtgControlKit.getMeetingSynchr()) {
                        mMtgControlKit.setMeetingSynchr(false);
                    }
                }
            }
        });

        mSbFollowPresenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // User toggles go straight to the kit. _updateFollowPresenter sets the switch
                // through setCheckedNoEvent rather than setChecked.
                mMtgControlKit.setFollowPresenter(isChecked);
            }
        });

        if (!mMtgControlKit.isSelfHost() && !mMtgControlKit.isSelfPresenter()) {
            mRgModeSelector.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * After this, mUserInfo and mMtgControlKit are null, so none of the public callbacks may be
     * called until the object is set up again.
     */
    public void destroyView() {
        mRgModeSelector = null;
        mRbModeFollow = null;
        mRbModeFreedom = null;
        mTvFollowPresenter = null;
        mSbFollowPresenter = null;
        mMtgControlKit = null;
        mMtgEngine = null;
        mUserInfo = null;
        mbShow = false;
        mLlConfModeSettings = null;
    }

    /**
     * The flag is set before the refresh so that callbacks arriving later also redraw.
     */
    public void addContentView() {
        mbShow = true;
        onShow();
    }

    /**
     * While removed, callbacks still update the follow flag in the kit but leave the widgets
     * alone.
     */
    public void removeContentView() {
        mbShow = false;
    }

    private void onShow() {
        if (mUserInfo.isSelfLiveUser()) {
            _updateLiveUI();
        } else {
            _updateUI();
        }
    }

    /**
     * Host and presenter keep their own choice. For others, follow equals synchr: synchronized
     * mode means following, free mode means not.
     */
    private void _setFollowPresenter(boolean synchr, boolean bIsHost, boolean bIsPresenter) {
        if (!bIsPresenter && !bIsHost) {
            if (synchr) {
                mMtgControlKit.setFollowPresenter(true);
            } else {
                mMtgControlKit.setFollowPresenter(false);
            }
        }
    }


    /**
     * All four values are read from the kit once, so the three updates draw from the same
     * snapshot.
     */
    private void _updateUI() {
        boolean bIsHost = mMtgControlKit.isSelfHost();
        boolean bIsPresenter = mMtgControlKit.isSelfPresenter();
        boolean bMeetingSynchr = mMtgControlKit.getMeetingSynchr();
        boolean bFollowPresenter = mMtgControlKit.getFollowPresenter();

        _updateSynchrMode(bIsHost, bIsPresenter, bMeetingSynchr);
        _updateFollowPresenter(bIsHost, bIsPresenter, bMeetingSynchr, bFollowPresenter);
        _updateViewVisiblity(bIsHost, bIsPresenter, bMeetingSynchr);
    }

    /**
     * Only host or presenter may change the mode. For example, a participant in synchronized mode
     * sees Follow checked but greyed out.
     */
    private void _updateSynchrMode(boolean bIsHost, boolean bIsPresenter, boolean bMeetingSynchr) {
        if (!bIsPresenter && !bIsHost) {
            mRbModeFollow.setEnabled(false);
            mRbModeFreedom.setEnabled(false);
            mRgModeSelector.setEnabled(false);
        } else {
            mRbModeFollow.setEnabled(true);
            mRbModeFreedom.setEnabled(true);
            mRgModeSelector.setEnabled(true);
        }
        if (bMeetingSynchr) {
            mRbModeFollow.setChecked(true);
        } else {
            mRbModeFreedom.setChecked(true);
        }
    }

    private void _updateFollowPresenter(boolean bIsHost, boolean bIsPresenter, boolean bMeetingSynchr, boolean bFollowPresenter) {
        // The switch is enabled only for a non-presenter who is host or is in free mode. Host in
        // synchronized mode: enabled. Participant in synchronized mode: disabled, since following
        // is forced. Presenter: always disabled.
        if (!bIsPresenter && (bIsHost || !bMeetingSynchr)) {
            mSbFollowPresenter.setEnabled(true);
            mTvFollowPresenter.setTextColor(ContextCompat.getColor(mSbFollowPresenter.getContext(),
                    R.color.white));
        } else {
            mSbFollowPresenter.setEnabled(false);
            mTvFollowPresenter.setTextColor(ContextCompat.getColor(mTvFollowPresenter.getContext(),
                    R.color.mtgui_20percent_opaque_white));
        }
        // The checked state is set after the enabled state, so a disabled switch still shows the
        // kit's value.
        mSbFollowPresenter.setCheckedNoEvent(bFollowPresenter);
    }

    private boolean _isHidden() {
        return !mbShow;
    }
}
