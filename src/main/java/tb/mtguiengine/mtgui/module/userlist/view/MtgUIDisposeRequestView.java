/*
 * Popup content with which the host grants or revokes a user's audio permission and video
 * permission per source. createView inflates and wires the controls, and onShow syncs them with
 * the inherited user. The user-change callbacks, whose names match those MtgUIUser fires, re-sync
 * the affected row. Toggling a switch only sends a request through the inherited control kit; the
 * switch is then corrected when the resulting change comes back. On dismiss, a host refuses any
 * requests still pending.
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
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

public class MtgUIDisposeRequestView extends MtgUIBasePopupContent {
    /************ PermissionName区域的控件 *************/
    private LinearLayout mLlPermissionName;
    private TextView mTvPermissionName;
    /**************** Audio区域的控件 ****************/
    private ImageView mIvPermissionAudioIcon;
    private TextView mTvPermissionAudioName;
    private ImageView mIvPermissionAudioTips;
    private MtgUISwitchButton mSbPermissionAudio;
    /******************** Video 的控件 ********************/
    private ImageView mIvPermissionVideoIcon;
    private TextView mTvPermissionVideoName;
    private ImageView mIvPermissionVideoTips;
    private MtgUISwitchButton mSbPermissionVideo;
    private RecyclerView mRvPermissionVideoDevice;
    private VideoDeviceAdapter mAdapter;

    /**
     * Resolved once in createView and used to grey out or restore the audio and video labels.
     */
    private int mItemNameColor;
    private int mItemNameDisableColor;

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // The view is inflated against parent for its layout params but not attached; it is
        // returned to the caller.
        View converView = LayoutInflater.from(context).inflate(R.layout.view_meeting_request_permission, parent, false);
        _initView(converView);
        _initListener();
        // Read after _initView; the _updateSingle* methods depend on both colors.
        mItemNameColor = mContext.getResources().getColor(R.color.mtgui_permission_item_text_color);
        mItemNameDisableColor = mContext.getResources().getColor(R.color.mtgui_permission_item_disable_text_color);
        return converView;
    }

    private void _initView(View converView) {
        mLlPermissionName = converView.findViewById(R.id.ll_meeting_permission_name);
        mTvPermissionName = converView.findViewById(R.id.tv_meeting_permission_name);
        mLlPermissionName.setVisibility(View.VISIBLE);
        converView.findViewById(R.id.view_meeting_permission_divide).setVisibility(View.VISIBLE);

        mIvPermissionAudioIcon = converView.findViewById(R.id.iv_meeting_permission_audio_icon);
        mTvPermissionAudioName = converView.findViewById(R.id.tv_meeting_permission_audio_name);
        mIvPermissionAudioTips = converView.findViewById(R.id.iv_meeting_permission_audio_tips);
        mSbPermissionAudio = converView.findViewById(R.id.sb_meeting_permission_audio);

        mIvPermissionVideoIcon = converView.findViewById(R.id.iv_meeting_permission_video_icon);
        mTvPermissionVideoName = converView.findViewById(R.id.tv_meeting_permission_video_name);
        mIvPermissionVideoTips = converView.findViewById(R.id.iv_meeting_permission_video_tips);
        mSbPermissionVideo = converView.findViewById(R.id.sb_meeting_permission_video);
        mRvPermissionVideoDevice = converView.findViewById(R.id.lv_meeting_permission_video_device);
        // A RecyclerView lays out no rows until it has a layout manager.
        mRvPermissionVideoDevice.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new VideoDeviceAdapter();
        mRvPermissionVideoDevice.setAdapter(mAdapter);
    }

    private void _initListener() {
        // The update methods change this switch with no-event setters, so this listener fires only
        // on a user's tap.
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
                // The single switch is visible only while the user has at most one video source,
                // so it always acts on the first entry.
                MtgUserVideo mtgUserVideo = mUserInfo.getVctVideoInfo().get(0);
                if (isChecked) {
                    // At most two granted sources per user: with 0 or 1 granted the grant is sent;
                    // with 2 the switch snaps back silently and a toast explains the limit.
                    if (mUserInfo.hasPermissionVideoNum < 2) {
                        mMtgControlKit.addVideoPermission(mUserInfo.getUid(), mtgUserVideo.getSourceID());
                    } else {
                        mSbPermissionVideo.setCheckedNoEvent(false);
                        MtgUICustomToastUtils.showCustomTips(mContext,R.string.mtgui_tips_user_video_max);
                    }
                } else {
                    mMtgControlKit.removeVideoPermission(mUserInfo.getUid(), mtgUserVideo.getSourceID());
                }
            }
        });
    }

    @Override
    public void onShow() {
        // Name, then audio, then video, each read fresh from the user, so reopening the popup
        // drops any stale state.
        _updatePermissionDisplayName();
        _notifyAudioViewShow();
        _notifyVideoViewShow();
    }

    @Override
    public void onShowWithAnimationEnd() {

    }

    @Override
    protected void onDismiss() {
        // Only a host refuses pending requests: first the audio request, then the request of each
        // video source. A request left unanswered while the popup was open is refused on close.
        if (mMtgControlKit.isSelfHost()) {
            /****** 如果麦克风有申请，关闭的时候需要拒绝 ********/
            if (mUserInfo.hasReqPermissionAudio()) {
                mMtgControlKit.refuseReqPermission(mUserInfo.getUid(), MtgPermission.kMeetingPermissionAudio);
            }
            ArrayList<MtgUserVideo> tempVideoList = mUserInfo.getVctVideoInfo();
            for (int i = 0; i < tempVideoList.size(); i++) {
                MtgUserVideo userVideoTemp = tempVideoList.get(i);
                /**************** 如果Video有申请，需要拒绝 *******************/
                if (userVideoTemp.hasReqPermissionVideo()) {
                    mMtgControlKit.refuseReqVideoPermission(mUserInfo.getUid(), userVideoTemp.getSourceID());
                }
            }
        }
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }

    @Override
    public void onUserPermissionChange(int permission) {
        _notifyAudioViewShow();
    }

    @Override
    public void onUserStatusChange(int status) {
        _notifyAudioViewShow();
    }

    @Override
    public void onUserReqPermissionChange(int reqPermission) {
        // Only the request tip changes here; the switch and its enabled state are left alone.
        if (mUserInfo.hasReqPermissionAudio()) {
            mIvPermissionAudioTips.setVisibility(View.VISIBLE);
        } else {
            mIvPermissionAudioTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserVideoPermissionChange(String sourceID, int permission) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoReqPermissionChange(String sourceID, int newReqPermission) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoSourceNameChange(String sourceID, String newName) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoDeivceAdd(MtgUserVideo addUserVideo) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoDeviceRemove(MtgUserVideo removeUserVideo) {
        _notifyVideoViewShow();
    }

    @Override
    public void onUserDisplayNameChange(String newName) {
        _updatePermissionDisplayName();
    }

    @Override
    public void onUserLeave() {
        // The user is already cleared when this fires; dismissing then removes this popup from the
        // user's listeners.
        dismiss();
    }

    /**
     * Dismisses only if the popup is showing and this client is no longer host, because only a
     * host can grant or refuse.
     */
    public void onSelfHostChange() {
        if (!isHidden()) {
            if (!mMtgControlKit.isSelfHost()) {
                dismiss();
            }
        }
    }

    private void _notifyAudioViewShow() {
        _updateSingleAudioShow();
    }

    private void _notifyVideoViewShow() {
        // More than one source shows the per-source list with one combined request tip; for
        // example, a user with a camera and a screen source gets two list rows. With one source or
        // none, the single switch is shown instead.
        if (mUserInfo.getVctVideoInfo().size() > 1) {
            // The visibility checks skip setters that would change nothing.
            if (mSbPermissionVideo.getVisibility() == View.VISIBLE) {
                mSbPermissionVideo.setVisibility(View.GONE);
            }
            if (mRvPermissionVideoDevice.getVisibility() != View.VISIBLE) {
                mRvPermissionVideoDevice.setVisibility(View.VISIBLE);
            }
            if (mUserInfo.hasReqPermissionVideo()) {
                if (mIvPermissionVideoTips.getVisibility() != View.VISIBLE) {
                    mIvPermissionVideoTips.setVisibility(View.VISIBLE);
                }
            } else {
                if (mIvPermissionVideoTips.getVisibility() == View.VISIBLE) {
                    mIvPermissionVideoTips.setVisibility(View.GONE);
                }
            }
            // The adapter keeps a reference to the user's live list, and notifyDataSetChanged
            // rebinds every row from it.
            mAdapter.setData(mUserInfo.getVctVideoInfo());
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSbPermissionVideo.getVisibility() != View.VISIBLE) {
                mSbPermissionVideo.setVisibility(View.VISIBLE);
            }
            if (mRvPermissionVideoDevice.getVisibility() == View.VISIBLE) {
                mRvPermissionVideoDevice.setVisibility(View.GONE);
            }
            _updateSingleVideoShow();
        }
    }

    private void _updateSingleAudioShow() {
        // With no audio device, the row is greyed out, unchecked and disabled; otherwise it
        // mirrors the request tip and the granted permission.
        if (!mUserInfo.hasAudioDevice()) {
            mIvPermissionAudioIcon.setEnabled(false);
            mTvPermissionAudioName.setTextColor(mItemNameDisableColor);
            mIvPermissionAudioTips.setVisibility(View.GONE);

            if (mSbPermissionAudio.isChecked() == true) {
                mSbPermissionAudio.setCheckedImmediatelyNoEvent(false);
            }
            mSbPermissionAudio.setEnabled(false);

        } else {
            if (mUserInfo.hasReqPermissionAudio()) {
                mIvPermissionAudioTips.setVisibility(View.VISIBLE);
            } else {
                mIvPermissionAudioTips.setVisibility(View.GONE);
            }
            mIvPermissionAudioIcon.setEnabled(true);
            mTvPermissionAudioName.setTextColor(mItemNameColor);
            // The switch is changed only when it differs, and without an event, so syncing never
            // resends add or remove permission.
            if (mSbPermissionAudio.isChecked() != mUserInfo.hasPermissionAudio()) {
                mSbPermissionAudio.setCheckedImmediatelyNoEvent(mUserInfo.hasPermissionAudio());
            }
            mSbPermissionAudio.setEnabled(true);
        }
    }

    private void _updateSingleVideoShow() {
        if (!mUserInfo.hasVideoDevice()) {
            mIvPermissionVideoIcon.setEnabled(false);
            mTvPermissionVideoName.setTextColor(mItemNameDisableColor);
            mIvPermissionVideoTips.setVisibility(View.GONE);

            if (mSbPermissionVideo.isChecked() == true) {
                mSbPermissionVideo.setCheckedImmediatelyNoEvent(false);
            }
            mSbPermissionVideo.setEnabled(false);

        } else {
            // Reached only in single-switch mode, so the first source is the only one considered.
            MtgUserVideo userVideo = mUserInfo.getVctVideoInfo().get(0);
            if (userVideo.hasReqPermissionVideo()) {
                mIvPermissionVideoTips.setVisibility(View.VISIBLE);
            } else {
                mIvPermissionVideoTips.setVisibility(View.GONE);
            }
            mIvPermissionVideoIcon.setEnabled(true);
            mTvPermissionVideoName.setTextColor(mItemNameColor);
            if (mSbPermissionVideo.isChecked() != userVideo.hasPermissionVideo()) {
                mSbPermissionVideo.setCheckedImmediatelyNoEvent(userVideo.hasPermissionVideo());
            }
            mSbPermissionVideo.setEnabled(true);
        }
    }

    private void _updatePermissionDisplayName() {
        mTvPermissionName.setText(mUserInfo.getDisplayName());
    }

    class VideoDeviceAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<MtgUserVideo> mVideoDevices = new ArrayList<>();

        /**
         * Stores the given list itself, not a copy; getItemCount treats null as empty.
         */
        void setData(List<MtgUserVideo> videoDevices) {
            mVideoDevices = videoDevices;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_device_permission, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final MtgUserVideo userVideo = mVideoDevices.get(position);
            // The request tip and the status icon are shown one at a time: the tip while a request
            // is pending, the status icon otherwise.
            if (userVideo.hasReqPermissionVideo()) {
                if (holder.ivVideoTips.getVisibility() != View.VISIBLE) {
                    holder.ivVideoTips.setVisibility(View.VISIBLE);
                }
                if (holder.ivVideoStatus.getVisibility() == View.VISIBLE) {
                    holder.ivVideoStatus.setVisibility(View.GONE);
                }
            } else {
                if (holder.ivVideoStatus.getVisibility() != View.VISIBLE) {
                    holder.ivVideoStatus.setVisibility(View.VISIBLE);
                }
                if (holder.ivVideoTips.getVisibility() == View.VISIBLE) {
                    holder.ivVideoTips.setVisibility(View.GONE);
                }
            }
            holder.tvVideoName.setText(userVideo.getSourceName());
            // The switch is synced with the no-event setter before the new listener is attached.
            // Holders are recycled, so the previous row's listener is still on the switch at this
            // point.
            if (holder.sbVideoDevice.isChecked() != userVideo.hasPermissionVideo()) {
                holder.sbVideoDevice.setCheckedImmediatelyNoEvent(userVideo.hasPermissionVideo());
            }
            // A fresh listener is attached on each bind, capturing this row's source and holder.
            holder.sbVideoDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Same limit of two as the single switch, but here a pending request for a
                        // source that cannot be granted is also refused.
                        if (mUserInfo.hasPermissionVideoNum < 2) {
                            mMtgControlKit.addVideoPermission(mUserInfo.getUid(), userVideo.getSourceID());
                        } else {
                            holder.sbVideoDevice.setCheckedNoEvent(false);
                            MtgUICustomToastUtils.showCustomTips(mContext,R.string.mtgui_tips_user_video_max);
                            if (userVideo.hasReqPermissionVideo()) {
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

    /**
     * Holds one row's views, looked up once when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoName;
        public MtgUISwitchButton sbVideoDevice;
        public ImageView ivVideoTips;
        public ImageView ivVideoStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.tv_meeting_permission_video_name);
            sbVideoDevice = itemView.findViewById(R.id.sb_meeting_permission_video_device);
            ivVideoTips = itemView.findViewById(R.id.iv_meeting_permission_video_tips);
            ivVideoStatus = itemView.findViewById(R.id.iv_meeting_permission_video_status);
        }
    }
}
