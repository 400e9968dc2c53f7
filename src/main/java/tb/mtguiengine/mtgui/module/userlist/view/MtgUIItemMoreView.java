/*
 * Shows a popup of permission controls for one meeting participant, with switches for audio,
 * video, presenter and host plus a kick-out row, all driven by the inherited mUserInfo and
 * mMtgControlKit. A user toggle goes through a switch listener into a control-kit call. The kit's
 * callbacks (onUserPermissionChange, onUserVideo…, onSelf…) then come back here, and the refresh
 * helpers bring each switch in line with the user's current state. The refresh helpers change
 * switches only through the NoEvent setters, not setChecked. onShow runs every refresh helper. The
 * video section shows either one switch or a per-source list, depending on how many video sources
 * the user has.
 */
package tb.mtguiengine.mtgui.module.userlist.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

public class MtgUIItemMoreView extends MtgUIBasePopupContent {

    private TextView mTvPermissionName;
    private ImageView mIvPermissionAudioIcon;
    private TextView mTvPermissionAudioName;
    private MtgUISwitchButton mSbPermissionAudio;
    private ImageView mIvPermissionVideoIcon;
    private TextView mTvPermissionVideoName;
    private MtgUISwitchButton mSbPermissionVideo;
    private MtgUISwitchButton mSbPermissionPresenter;
    private MtgUISwitchButton mSbPermissionHost;
    private LinearLayout mLlPermissionKickOut;

    private RecyclerView mRvPermissionVideoDevice;
    private VideoDeviceAdapter mAdapter;

    /**
     * Label colours for an available device and for a missing one. They are read in createView and
     * applied by the audio and video refresh helpers.
     */
    private int mItemNameColor;
    private int mItemNameDisableColor;

    /**
     * Used to open the kick-out dialog and to close it when the user leaves. While null, the
     * kick-out row does nothing and onUserLeave only dismisses.
     */
    private ItemMoreViewListener mItemMoreListener;

    public void setItemMoreListener(ItemMoreViewListener listener) {
        mItemMoreListener = listener;
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_userlist_more, parent, false);
        _initView(view);
        _initListener();
        // Read after inflation. The refresh helpers that use these colours first run in onShow.
        mItemNameColor = mContext.getResources().getColor(R.color.mtgui_permission_item_text_color);
        mItemNameDisableColor = mContext.getResources().getColor(R.color.mtgui_permission_item_disable_text_color);
        return view;
    }

    private void _initView(View view) {
        mTvPermissionName = view.findViewById(R.id.tv_meeting_permission_name);
        mIvPermissionAudioIcon = view.findViewById(R.id.iv_meeting_permission_audio_icon);
        mTvPermissionAudioName = view.findViewById(R.id.tv_meeting_permission_audio_name);
        mSbPermissionAudio = view.findViewById(R.id.sb_meeting_permission_audio);
        mIvPermissionVideoIcon = view.findViewById(R.id.iv_meeting_permission_video_icon);
        mTvPermissionVideoName = view.findViewById(R.id.tv_meeting_permission_video_name);
        mSbPermissionVideo = view.findViewById(R.id.sb_meeting_permission_video);
        mSbPermissionPresenter = view.findViewById(R.id.sb_meeting_permission_presenter);
        mSbPermissionHost = view.findViewById(R.id.sb_meeting_permission_host);
        mLlPermissionKickOut = view.findViewById(R.id.ll_meeting_permission_kickout);
        mRvPermissionVideoDevice = view.findViewById(R.id.lv_meeting_permission_video_device);
        // The layout manager and adapter are attached once here. _notifyVideoViewShow later only
        // swaps the adapter's data.
        mRvPermissionVideoDevice.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new VideoDeviceAdapter();
        mRvPermissionVideoDevice.setAdapter(mAdapter);
    }

    private void _initListener() {
        // Checked grants and unchecked revokes audio permission for the shown user's uid.
        mSbPermissionAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMtgControlKit.addPermission(mUserInfo.getUid(), MtgPermission.kMeetingPermissionAudio);
                } else {
                    mMtgControlKit.removePermission(mUserInfo.getUid(), MtgPermission.kMeetingPermissionAudio);
                }
            }
        });

        mSbPermissionVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This single switch is visible only while the user has at most one video source,
                // so it always acts on the first entry.
                MtgUserVideo userVideo = mUserInfo.getVctVideoInfo().get(0);
                if (isChecked) {
                    // Two granted sources is the limit. For example, with hasPermissionVideoNum
                    // already 2, the switch is turned back off and a tip is shown instead of
                    // calling the kit.
                    if (mUserInfo.hasPermissionVideoNum < 2) {
                        mMtgControlKit.addVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                    } else {
                        mSbPermissionVideo.setCheckedNoEvent(false);
                        MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_user_video_max);
                    }
                } else {
                    mMtgControlKit.removeVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                }
            }
        });

        mSbPermissionPresenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMtgControlKit.setPresenter(mUserInfo.getUid());
                } else {
                    // Turning presenter off for this user hands presenter to the current host
                    // rather than leaving it unset.
                    int hostUid = mMtgControlKit.hostUid();
                    mMtgControlKit.setPresenter(hostUid);
                }
            }
        });

        mSbPermissionHost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on acts; turning it off calls nothing. If we are
                // presenter, presenter passes to the target user before host does.
                if (isChecked) {
                    if (mMtgControlKit.isSelfPresenter()) {
                        mMtgControlKit.setPresenter(mUserInfo.getUid());
                    }
                    mMtgControlKit.setHost(mUserInfo.getUid());
                }
            }
        });
        mLlPermissionKickOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is keyed by the user's uid, so the listener knows whom to remove.
                if (mItemMoreListener != null) {
                    mItemMoreListener.showDialog(MtgUIDialogID.DLG_ID_KICKOUT, mUserInfo.getUid());
                }
            }
        });
    }

    @Override
    protected void onShow() {
        // Refreshes every section so the popup reflects state that changed while it was hidden.
        _updatePermissionDisplayName();
        _notifyAudioViewShow();
        _notifyVideoViewShow();
        _updatePermissionPresenterSwitch();
        _updatePermissionHostSwitch();
        _updatePermissionKickOutView();
    }

    @Override
    public void onShowWithAnimationEnd() {

    }


    @Override
    public void onUserDisplayNameChange(String displayName) {
        _updatePermissionDisplayName();
    }

    /**
     * Permission and status changes both affect only the audio row.
     */
    @Override
    public void onUserPermissionChange(int permission) {
        _notifyAudioViewShow();
    }

    @Override
    public void onUserStatusChange(int status) {
        _notifyAudioViewShow();
    }

    /**
     * Any video change reruns the single-versus-list choice, because adding or removing a source
     * can move the user across the one-source boundary.
     */
    @Override
    public void onUserVideoPermissionChange(String sourceID, int permission) {

        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoSourceNameChange(String sourceID, String sourceName) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoDeivceAdd(MtgUserVideo userVideo) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoDeviceRemove(MtgUserVideo userVideo) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserLeave() {
        // The shown user has gone, so an open kick-out dialog for them is closed before the popup
        // is dismissed.
        if (mItemMoreListener != null) {
            if (mItemMoreListener.isDialogShow(MtgUIDialogID.DLG_ID_KICKOUT)) {
                mItemMoreListener.closeDialog(MtgUIDialogID.DLG_ID_KICKOUT);
            }
        }
        dismiss();
    }

    /**
     * 自己主持人身份发生变化处理
     */
    public void onSelfHostChange() {
        // 当用户会议视图显示时才需要处理
        if (!isHidden()) {
            // 只有自己不为主持人才能主动触发dismiss
            if (!mMtgControlKit.isSelfHost()) {
                dismiss();
            }
        }
    }

    /**
     * 自己演示者身份发生变化处理
     */
    public void onSelfPresenterChange() {
        // 当用户会议视图显示时才需要处理
        if (!isHidden()) {
            // Only the presenter switch is refreshed here; the host switch and kick-out row keep
            // their state.
            _updatePermissionPresenterSwitch();
        }

    }

    private void _notifyAudioViewShow() {
        _updateSingleAudioShow();
    }

    private void _notifyVideoViewShow() {

        // More than one source switches to list mode, with one switch per source; one or none uses
        // the single switch. For example, a user with two cameras gets a two-row list and the
        // single switch hidden.
        if (mUserInfo.getVctVideoInfo().size() > 1){
            if (mSbPermissionVideo.getVisibility() == View.VISIBLE) {
                mSbPermissionVideo.setVisibility(View.GONE);
            }

            if (mRvPermissionVideoDevice.getVisibility() != View.VISIBLE) {
                mRvPermissionVideoDevice.setVisibility(View.VISIBLE);
            }
            // The adapter keeps this same list reference. notifyDataSetChanged rebinds every row
            // so each switch matches its source's permission.
            mAdapter.setData(mUserInfo.getVctVideoInfo());
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSbPermissionVideo.getVisibility() != View.VISIBLE){
                mSbPermissionVideo.setVisibility(View.VISIBLE);
            }
            if (mRvPermissionVideoDevice.getVisibility() == View.VISIBLE) {
                mRvPermissionVideoDevice.setVisibility(View.GONE);
            }
            _updateSingleVideoShow();
        }
    }

    private void _updateSingleAudioShow() {
        // With no audio device the row is greyed, forced unchecked and disabled. Otherwise it
        // mirrors hasPermissionAudio and is enabled again.
        if (!mUserInfo.hasAudioDevice()) {
            mIvPermissionAudioIcon.setEnabled(false);
            mTvPermissionAudioName.setTextColor(mItemNameDisableColor);
            if (mSbPermissionAudio.isChecked()){
                mSbPermissionAudio.setCheckedImmediatelyNoEvent(false);
            }
            mSbPermissionAudio.setEnabled(false);
        } else {
            mIvPermissionAudioIcon.setEnabled(true);
            mTvPermissionAudioName.setTextColor(mItemNameColor);
            // The checked state is written only when it differs from the permission.
            if (mSbPermissionAudio.isChecked() != mUserInfo.hasPermissionAudio()){
                mSbPermissionAudio.setCheckedImmediatelyNoEvent(mUserInfo.hasPermissionAudio());
            }
            mSbPermissionAudio.setEnabled(true);
        }
    }

    private void _updateSingleVideoShow() {

        // Same rule as audio, but the permission is read from the first video source.
        if (!mUserInfo.hasVideoDevice()) {
            mIvPermissionVideoIcon.setEnabled(false);
            mTvPermissionVideoName.setTextColor(mItemNameDisableColor);

            if (mSbPermissionVideo.isChecked()){
                mSbPermissionVideo.setCheckedImmediatelyNoEvent(false);
            }
            mSbPermissionVideo.setEnabled(false);
        } else {
            mIvPermissionVideoIcon.setEnabled(true);
            mTvPermissionVideoName.setTextColor(mItemNameColor);
            MtgUserVideo userVideo = mUserInfo.getVctVideoInfo().get(0);
            if (mSbPermissionVideo.isChecked() != userVideo.hasPermissionVideo()){
                mSbPermissionVideo.setCheckedImmediatelyNoEvent(userVideo.hasPermissionVideo());
            }
            mSbPermissionVideo.setEnabled(true);
        }
    }

    private void _updatePermissionDisplayName() {
        mTvPermissionName.setText(mUserInfo.getDisplayName());
    }

    private void _updatePermissionPresenterSwitch() {
        boolean isPresenter = mMtgControlKit.isPresenter(mUserInfo.getUid());
        if (mSbPermissionPresenter.isChecked() != isPresenter){
            mSbPermissionPresenter.setCheckedImmediatelyNoEvent(isPresenter);
        }

        // The presenter switch is locked only when the shown user is the host and currently
        // presenter. For example, if hostUid is 7 and user 7 presents, it is disabled so the host
        // cannot lose presenter from here.
        if (mMtgControlKit.hostUid() == mUserInfo.getUid() && mSbPermissionPresenter.isChecked()){
            mSbPermissionPresenter.setEnabled(false);
        } else {
            mSbPermissionPresenter.setEnabled(true);
        }
    }

    private void _updatePermissionHostSwitch() {
        boolean isHost = mMtgControlKit.isHost(mUserInfo.getUid());
        if (mSbPermissionHost.isChecked() != isHost){
            mSbPermissionHost.setCheckedImmediatelyNoEvent(isHost);
        }

        // The host switch is locked on when the shown user is the host.
        if (mMtgControlKit.hostUid() == mUserInfo.getUid() && mSbPermissionHost.isChecked()){
            mSbPermissionHost.setEnabled(false);
        } else {
            mSbPermissionHost.setEnabled(true);
        }
    }

    private void _updatePermissionKickOutView() {
        // The host gets no kick-out row; everyone else does.
        boolean isHost = mMtgControlKit.isHost(mUserInfo.getUid());
        if (isHost) {
            if (mLlPermissionKickOut.getVisibility() == View.VISIBLE) {
                mLlPermissionKickOut.setVisibility(View.GONE);
            }
        } else {
            if (mLlPermissionKickOut.getVisibility() != View.VISIBLE) {
                mLlPermissionKickOut.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Adds nothing to IMtgUIDialogShowListener. This popup uses its showDialog, isDialogShow and
     * closeDialog methods.
     */
    public interface ItemMoreViewListener extends IMtgUIDialogShowListener {

    }

    /**
     * Rows for the per-source video switches used when the user has more than one video source.
     */
    class VideoDeviceAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<MtgUserVideo> mVideoDevices = new ArrayList<>();

        void setData(List<MtgUserVideo> videoDevices) {
            // Stores the caller's list as given, so it may be null; getItemCount guards that.
            mVideoDevices = videoDevices;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_video_device_permission, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MtgUserVideo userVideo = mVideoDevices.get(position);
            holder.tvVideoName.setText(userVideo.getSourceName());
            // Only syncs the switch when it differs from the source's permission.
            if (holder.sbVideoDevice.isChecked() != userVideo.hasPermissionVideo()){
                holder.sbVideoDevice.setCheckedImmediatelyNoEvent(userVideo.hasPermissionVideo());
            }

            // Replaced on every bind, so a recycled holder always acts on the source it now shows.
            holder.sbVideoDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Uses the same two-source limit as the single switch.
                        if (mUserInfo.hasPermissionVideoNum < 2) {
                            mMtgControlKit.addVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                        } else {
                            holder.sbVideoDevice.setCheckedNoEvent(false);
                            MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_user_video_max);
                            // When over the limit, a pending request for this source is also
                            // refused so it does not stay outstanding.
                            if (userVideo.hasReqPermissionVideo()){
                                mMtgControlKit.refuseReqVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                            }
                        }
                    } else {
                        mMtgControlKit.removeVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mVideoDevices == null ? 0 : mVideoDevices.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoName;
        public MtgUISwitchButton sbVideoDevice;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.tv_meeting_permission_video_name);
            sbVideoDevice = itemView.findViewById(R.id.sb_meeting_permission_video_device);
        }
    }
}
