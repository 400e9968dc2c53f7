/*
 * Binds a list of meeting users into a RecyclerView, one row per entry. Each row shows either a
 * role header (host, presenter, or a participant header with a count) or a user's name with video,
 * audio, request, hand-up and more controls. create must run before any binding, because it sets
 * the context, status module and control kit that every bind reads. setListMeetingUsers,
 * setSelfUserInfo and setUserListItemListener supply the rows, the local user and the listener
 * that the click handlers call. Click handlers are wired only when the local user is host, and
 * they call the control kit or the engine directly. The two popup views are created on first click
 * and then reused, host and presenter changes are forwarded to them, and dialog requests from the
 * more view are passed on to the item listener.
 */
package tb.mtguiengine.mtgui.module.userlist.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;
import tb.mtguiengine.mtgui.listener.IMtgUILocalVideoControlListener;
import tb.mtguiengine.mtgui.listener.IMtgUIPopupViewListener;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.module.userlist.view.MtgUIDisposeRequestView;
import tb.mtguiengine.mtgui.module.userlist.view.MtgUIItemMoreView;
import tb.mtguiengine.mtgui.utils.MtgUIUserStatusModule;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

/**
 * Implements the more view's listener so that popup can route dialog requests back through this
 * adapter to the item listener.
 */
public class MtgUIUserListAdapter extends RecyclerView.Adapter<MtgUIUserListAdapter.UserListViewHolder> implements MtgUIItemMoreView.ItemMoreViewListener {

    /**
     * Set by create and cleared by destroy; row inflation and every string, drawable and dimension
     * lookup read it.
     */
    private Context mContext = null;
    /**
     * Stored as given, not copied. Header rows are entries with isParticipantToolbar set.
     */
    private List<MtgUIUser> mListMeetingUsers = null;
    /**
     * Maps a user to the integer video and audio states that _setVideoStatus and _setAudioStatus
     * branch on.
     */
    private MtgUIUserStatusModule mUserStatusModule = null;
    /**
     * Taken from the engine singleton in create; used for role checks and for every permission
     * change made from a row.
     */
    private MtgControlKit mMtgControlKit =null;
    /**
     * Click handlers compare its uid with the row's uid to choose between opening local and remote
     * media, so it must be set before a host taps a row.
     */
    private MtgUser mSelfUserInfo = null;
    private IMtgUIUserListItemListener mUserListItemListener = null;
    /**
     * Made on the first request-tip click and reused for every row after that.
     */
    private MtgUIDisposeRequestView mDisposeRequestView = null;
    /**
     * Made on the first more-icon click and reused, retargeted to the tapped user each time.
     */
    private MtgUIItemMoreView mItemMoreView = null;
    /**
     * Written only by onGlobalPermissionChange and shown on the participant header's global
     * switches.
     */
    private boolean mbHasGlobalVideoPermission = false;
    private boolean mbHasGlobalAudioPermission = false;

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses mContext rather than the parent's context, so create must have run; attachToRoot is
        // false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_userlist, parent, false);

        return new UserListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserListViewHolder holder, int position) {

        MtgUIUser user = this.mListMeetingUsers.get(position);

        // The role area is bound for every row since any recycled holder may have shown a header.
        // The position is passed because the participant header derives its count from it.
        this._setRoleToolbar(holder, position, user);
        // Header rows skip the user fields because _setRoleToolbar hides their info area.
        if (!user.isParticipantToolbar) {
            holder.tvName.setText(user.getDisplayName());
            this._setRequestTipsStatus(holder, user);
            this._setVideoStatus(holder, user);
            this._setAudioStatus(holder, user);
            this._setMoreStatus(holder, user);
            this._setHandUpTipsStatus(holder, user);
        }
    }

    @Override
    public int getItemCount() {
        // A missing list gives zero rows, so the list stays empty until setListMeetingUsers is
        // called.
        return ((mListMeetingUsers == null) ? 0 : mListMeetingUsers.size());
    }

    public void create(Context context) {
        mContext = context;
        this.mUserStatusModule = new MtgUIUserStatusModule();
        // The meeting-control interface is cast to the control kit used by all role and permission
        // calls.
        this.mMtgControlKit = (MtgControlKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
    }

    /**
     * Drops the context, status module and control kit that binding needs, so no rows should be
     * bound after this call; the popups and the listener are kept.
     */
    public void destroy() {
        this.mUserStatusModule = null;

        this.mContext = null;
        mMtgControlKit=null;
    }

    public void setSelfUserInfo(MtgUser selfUserInfo) {
        this.mSelfUserInfo = selfUserInfo;
    }

    public void setListMeetingUsers(List<MtgUIUser> listMeetingUsers) {
        this.mListMeetingUsers = listMeetingUsers;
    }

    public void setUserListItemListener(IMtgUIUserListItemListener listener) {
        this.mUserListItemListener = listener;
    }

    public void onSelfHostChange() {
        // Only popups already created by a click are notified.
        if (this.mDisposeRequestView != null) {
            mDisposeRequestView.onSelfHostChange();
        }

        if (this.mItemMoreView != null) {
            mItemMoreView.onSelfHostChange();
        }
    }

    public void onSelfPresenterChange() {
        // The dispose view has no presenter hook here, so only the more view is told.
        if (this.mItemMoreView != null) {
            mItemMoreView.onSelfPresenterChange();
        }
    }

    /**
     * Decodes the permission bit mask. With both the video and audio bits set, both flags become
     * true; with only the video bit, video is true and audio is false. Nothing is redrawn here, so
     * the switches show the new values on the next bind.
     */
    public void onGlobalPermissionChange(int permisson) {
        mbHasGlobalVideoPermission = (((permisson & MtgPermission.kMeetingPermissionVideo) != 0) ? true : false);
        mbHasGlobalAudioPermission = (((permisson & MtgPermission.kMeetingPermissionAudio) != 0) ? true : false);
    }

    private void _setRoleToolbar(UserListViewHolder holder, int position, MtgUIUser user) {

        // The branches are tried in order: host, then presenter, then header row, then plain user.
        // A user who is both host and presenter takes this first branch with the combined label.
        // Holders are recycled, so each branch sets every visibility it relies on.
        if (mMtgControlKit.isHost(user.getUid())) { //主持人

            holder.rlRole.setVisibility(View.VISIBLE);

            if (mMtgControlKit.isPresenter(user.getUid())) {
                holder.tvRole.setText(mContext.getString(R.string.mtgui_userlist_host_and_presenter));
            } else {
                holder.tvRole.setText(mContext.getString(R.string.host));
            }

            Drawable drawable;
            drawable = ContextCompat.getDrawable(mContext, R.drawable.mtgui_icon_role_host_shape);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
            holder.tvRole.setCompoundDrawables(drawable, null, null, null);

            // The global switches belong only to the participant header, so they are hidden here
            // in case this holder last showed that header.
            holder.llVideoGlobal.setVisibility(View.GONE);
            holder.llAudioGlobal.setVisibility(View.GONE);

            // The top margin goes back to zero because the plain-user branch sets a dp_10 margin
            // on the same layout params, and a recycled holder keeps it.
            holder.llInfo.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) holder.llInfo.getLayoutParams()).topMargin = 0;
        } else if (mMtgControlKit.isPresenter(user.getUid())) { //主讲人

            holder.rlRole.setVisibility(View.VISIBLE);

            holder.tvRole.setText(mContext.getString(R.string.presenter));

            Drawable drawable;
            drawable = ContextCompat.getDrawable(mContext, R.drawable.mtgui_icon_role_present_shape);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
            holder.tvRole.setCompoundDrawables(drawable, null, null, null);

            holder.llVideoGlobal.setVisibility(View.GONE);
            holder.llAudioGlobal.setVisibility(View.GONE);

            holder.llInfo.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) holder.llInfo.getLayoutParams()).topMargin = 0;
        } else if (user.isParticipantToolbar) {

            holder.rlRole.setVisibility(View.VISIBLE);

            // Counts the entries after this position. For example, ten rows with the header at
            // position 3 give 10 - 3 - 1 = 6.
            String formatStr = String.format(mContext.getString(R.string.mtgui_userlist_participant_count), (mListMeetingUsers.size() - position - 1));
            holder.tvRole.setText(formatStr);

            Drawable drawable;
            drawable = ContextCompat.getDrawable(mContext, R.drawable.mtgui_icon_role_participant_shape);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
            holder.tvRole.setCompoundDrawables(drawable, null, null, null);

            holder.llInfo.setVisibility(View.GONE);

            // Only the local host sees and can toggle the global switches; everyone else gets them
            // hidden.
            if (mMtgControlKit.isSelfHost()) {
                holder.llVideoGlobal.setVisibility(View.VISIBLE);
                holder.llAudioGlobal.setVisibility(View.VISIBLE);

                // Syncs each switch to its flag without firing its listener, so binding never
                // sends a permission change. The comparison skips the update when the switch
                // already matches.
                if (mbHasGlobalAudioPermission != holder.sbAudioGlobal.isChecked()) {
                    holder.sbAudioGlobal.setCheckedImmediatelyNoEvent(mbHasGlobalAudioPermission);
                }

                if (mbHasGlobalVideoPermission != holder.sbVideoGlobal.isChecked()) {
                    holder.sbVideoGlobal.setCheckedImmediatelyNoEvent(mbHasGlobalVideoPermission);
                }

                // The listener is replaced on each bind. A toggle by the user adds or removes the
                // meeting-wide video or audio permission through the control kit.
                holder.sbVideoGlobal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        if (isChecked) {
                            mMtgControlKit.addGlobalPermission(MtgPermission.kMeetingPermissionVideo, true);
                        } else {
                            mMtgControlKit.removeGlobalPermission(MtgPermission.kMeetingPermissionVideo, true);
                        }
                    }
                });
                holder.sbAudioGlobal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        if (isChecked) {
                            mMtgControlKit.addGlobalPermission(MtgPermission.kMeetingPermissionAudio, true);
                        } else {
                            mMtgControlKit.removeGlobalPermission(MtgPermission.kMeetingPermissionAudio, true);
                        }
                    }
                });
            } else {
                holder.llVideoGlobal.setVisibility(View.GONE);
                holder.llAudioGlobal.setVisibility(View.GONE);
            }
        } else {
            // Plain user rows have no role label and sit dp_10 below the row above.
            holder.rlRole.setVisibility(View.GONE);
            holder.llInfo.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams llParam = (LinearLayout.LayoutParams) holder.llInfo.getLayoutParams();
            llParam.topMargin = (int) mContext.getResources().getDimension(R.dimen.dp_10);
        }
    }

    private void _setRequestTipsStatus(UserListViewHolder holder, final MtgUIUser user) {

        // The tip shows while the user has a pending audio or video request.
        if (user.hasReqPermissionAudio() || user.hasReqPermissionVideo()) {
            holder.ivRequestTips.setVisibility(View.VISIBLE);
        } else {
            holder.ivRequestTips.setVisibility(View.GONE);
        }

        // Only the host gets a working tip. Otherwise it is disabled, and a disabled view delivers
        // no clicks, so a listener left from a previous bind does not fire.
        if (this.mMtgControlKit.isSelfHost()) {

            holder.ivRequestTips.setEnabled(true);
            holder.ivRequestTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mDisposeRequestView == null) {
                        mDisposeRequestView = new MtgUIDisposeRequestView();
                    }

                    // Pointing the single shared popup at the tapped user is what lets one
                    // instance serve every row.
                    mDisposeRequestView.setUserInfo(user);

                    if (null != mDisposeRequestView) {
                        mUserListItemListener.onPopupViewShow(mDisposeRequestView);
                    }
                }
            });
        } else {
            holder.ivRequestTips.setEnabled(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when a
     * hand is raised.
     */
    private void _setHandUpTipsStatus(UserListViewHolder holder, final MtgUIUser user) {

        if (user.isHandUp()) {
            holder.ivHandUpTips.setVisibility(View.VISIBLE);
        } else {
            holder.ivHandUpTips.setVisibility(View.INVISIBLE);
        }
    }

    public void _setVideoStatus(UserListViewHolder holder, final MtgUIUser user) {
        // State 0 hides the icon, 2 or 3 shows it unselected, and 1 shows it selected; any other
        // value leaves the selection as it was. Visibility is read before it is set to skip
        // redundant calls.
        int videoStaus = mUserStatusModule.videoStatus(user);
        if (videoStaus == 0) { // 无状态
            if (holder.ivVideo.getVisibility() == View.VISIBLE) {
                holder.ivVideo.setVisibility(View.INVISIBLE);
            }
        } else {
            if (videoStaus == 3 || videoStaus == 2) { // 关闭 或者 关闭打开中
                if (holder.ivVideo.getVisibility() != View.VISIBLE) {
                    holder.ivVideo.setVisibility(View.VISIBLE);
                }
                holder.ivVideo.setSelected(false);
            } else if (videoStaus == 1) { // 打开 或者 打开关闭中
                if (holder.ivVideo.getVisibility() != View.VISIBLE) {
                    holder.ivVideo.setVisibility(View.VISIBLE);
                }
                holder.ivVideo.setSelected(true);
            }
            // Only the host can act on the icon; the click works on every video source in the
            // user's list.
            if (mMtgControlKit.isSelfHost()) { // 主持人
                holder.ivVideo.setEnabled(true);
                holder.ivVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the user's video is on, the permission is revoked on each source.
                        if (user.hasVideoEnable()) {
                            for(int j = 0; j<user.getVctVideoInfo().size();j++)
                            {
                                MtgUserVideo video=user.getVctVideoInfo().get(j);
                                mMtgControlKit.removeVideoPermission(user.getUid(),video.getSourceID());
                            }


                        } else {
                            // First pass: grants permission to each source with a pending request.
                            // It leaves the whole handler, skipping the second pass, once
                            // hasPermissionVideoNum is 2 or more.
                            if (user.hasReqPermissionVideo()) {
                                for(int j = 0; j<user.getVctVideoInfo().size();j++)
                                {
                                    MtgUserVideo video=user.getVctVideoInfo().get(j);
                                    if(!video.hasReqPermissionVideo()){
                                        continue;
                                    }
                                    if(user.hasPermissionVideoNum>=2){
                                        return;
                                    }
                                    mMtgControlKit.addVideoPermission(user.getUid(),video.getSourceID());
                                }
                            }
                            // Second pass over all sources. Permitted sources not yet enabled are
                            // opened; sources without permission are granted it, under the same
                            // limit as the first pass.
                            for(int i = 0; i<user.getVctVideoInfo().size();i++){
                                MtgUserVideo video=user.getVctVideoInfo().get(i);
                                if (video.hasPermissionVideo()) {
                                    if(!video.isVideoEnabled()) { // 只负责打开视频，不负责关闭
                                        // The local user's video opens through the item listener
                                        // with the source id, and a remote user's through the
                                        // engine.
                                        if (user.getUid() == mSelfUserInfo.getUid()) { // 本地用户
                                            if(mUserListItemListener!=null) {
                                                mUserListItemListener.openLocalVideo(video.getSourceID());
                                            }
                                        } else {
                                            MtgEngine.shareInstance().openRemoteVideo(user.getUid(),video.getSourceID(), 3);
                                        }
                                    }

                                } else {
                                    if(user.hasPermissionVideoNum>=2){
                                        return;
                                    }
                                    mMtgControlKit.addVideoPermission(user.getUid(),video.getSourceID());
                                }
                            }

                        }
                    }
                });
            } else {
                holder.ivVideo.setEnabled(false);
            }
        }
    }

    public void _setAudioStatus(UserListViewHolder holder, final MtgUIUser user) {

        // Uses the same state mapping and visibility handling as _setVideoStatus.
        int audioStatus = mUserStatusModule.audioStatus(user);

        if (audioStatus == 0) { // 无状态

            if (holder.ivAudio.getVisibility() == View.VISIBLE) {
                holder.ivAudio.setVisibility(View.INVISIBLE);
            }

        } else {
            if (audioStatus == 3 || audioStatus == 2) { // 关闭 或者 关闭打开中

                if (holder.ivAudio.getVisibility() != View.VISIBLE) {
                    holder.ivAudio.setVisibility(View.VISIBLE);
                }
                holder.ivAudio.setSelected(false);
            } else if (audioStatus == 1) { // 打开 或者 打开关闭中

                if (holder.ivAudio.getVisibility() != View.VISIBLE) {
                    holder.ivAudio.setVisibility(View.VISIBLE);
                }
                holder.ivAudio.setSelected(true);

            }

            if (mMtgControlKit.isSelfHost()) { // 主持人
                holder.ivAudio.setEnabled(true);
                holder.ivAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click does one of three things. If audio is on, the audio permission
                        // is removed. If it is off but permitted, audio is opened through the
                        // engine, as the user's own audio when the uid is the local user's and as
                        // remote audio otherwise. With no permission, audio permission is granted.
                        if (user.isAudioEnabled()) { // 关闭音频
                            mMtgControlKit.removePermission(user.getUid(), MtgPermission.kMeetingPermissionAudio);
                        } else {
                            if (user.hasPermissionAudio()) { // 打开音频
                                if (user.getUid() == mSelfUserInfo.getUid()) { // 是自己
                                    MtgEngine.shareInstance().openAudio();
                                } else {
                                    MtgEngine.shareInstance().openRemoteAudio(user.getUid());
                                }
                            } else {
                                mMtgControlKit.addPermission(user.getUid(), MtgPermission.kMeetingPermissionAudio);
                            }
                        }
                    }
                });
            } else {
                holder.ivAudio.setEnabled(false);
            }
        }
    }

    public void _setMoreStatus(UserListViewHolder holder,final MtgUIUser user) {

        // The more icon is visible only to the host; others get it removed from the layout.
        if (mMtgControlKit.isSelfHost()) {
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mItemMoreView == null) {
                        mItemMoreView = new MtgUIItemMoreView();
                    }
                    // Set on each click so dialog requests from the popup come back to this
                    // adapter.
                    mItemMoreView.setItemMoreListener(MtgUIUserListAdapter.this);

                    mItemMoreView.setUserInfo(user);

                    if (null != mItemMoreView) {
                        mUserListItemListener.onPopupViewShow(mItemMoreView);
                    }
                }
            });
        } else {
            holder.ivMore.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the request on to the item listener and does nothing when none is set.
     */
    @Override
    public void showDialog(int dlgID, Object value) {
        if (mUserListItemListener != null) {
            mUserListItemListener.showDialog(dlgID, value);
        }
    }

    @Override
    public void closeDialog(int dlgID) {
        if (mUserListItemListener != null) {
            mUserListItemListener.closeDialog(dlgID);
        }
    }

    @Override
    public boolean isDialogShow(int dlgID) {
        // Reports false when no listener is set.
        return (mUserListItemListener != null && mUserListItemListener.isDialogShow(dlgID));
    }

    /**
     * Combines the popup-showing, dialog and local-video callbacks, which are all the calls this
     * adapter makes on its listener.
     */
    public interface IMtgUIUserListItemListener extends IMtgUIPopupViewListener,
            IMtgUIDialogShowListener,IMtgUILocalVideoControlListener {
    }

    /**
     * Looks up each row view once so binding can reuse the references.
     */
    class UserListViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rlRole = null;
        public TextView tvRole = null;
        public LinearLayout llVideoGlobal = null;
        public LinearLayout llAudioGlobal = null;
        public MtgUISwitchButton sbVideoGlobal = null;
        public MtgUISwitchButton sbAudioGlobal = null;

        public LinearLayout llInfo = null;
        public TextView tvName = null;
        public ImageView ivVideo = null;
        public ImageView ivAudio = null;
        public ImageView ivMore = null;
        public ImageView ivRequestTips = null;
        public ImageView ivHandUpTips = null;

        public UserListViewHolder(View itemView) {
            super(itemView);

            rlRole = itemView.findViewById(R.id.rl_userlist_item_role);
            tvRole = itemView.findViewById(R.id.tv_userlist_item_role);
            // The role label is capped at a third of the full display width. Resources.getSystem
            // gives whole-screen metrics regardless of window, so a 1080-pixel-wide screen gives a
            // 360-pixel cap.
            int screenWidth=Resources.getSystem().getDisplayMetrics().widthPixels;
            tvRole.setMaxWidth(screenWidth/3);
            Log.d("test","displayWidth="+screenWidth);
            llVideoGlobal = itemView.findViewById(R.id.ll_userlist_item_video_global);
            llAudioGlobal = itemView.findViewById(R.id.ll_userlist_item_audio_global);
            sbVideoGlobal = itemView.findViewById(R.id.sb_userlist_item_video_global);
            sbAudioGlobal = itemView.findViewById(R.id.sb_userlist_item_audio_global);

            llInfo = itemView.findViewById(R.id.ll_userlist_item_info);
            tvName = itemView.findViewById(R.id.tv_userlist_item_name);
            ivVideo = itemView.findViewById(R.id.iv_userlist_item_video);
            ivAudio = itemView.findViewById(R.id.iv_userlist_item_audio);
            ivMore = itemView.findViewById(R.id.iv_userlist_item_more);
            ivRequestTips = itemView.findViewById(R.id.iv_userlist_item_request_tips);
            ivHandUpTips = itemView.findViewById(R.id.iv_userlist_item_hand_up_tips);
        }
    }
}
