/*
 * Maintains the ordered meeting participant list behind the participant-list popup, and keeps that
 * popup in sync with engine callbacks. Join, leave, host, presenter, permission, device and
 * hands-up callbacks edit MtgUIUser entries in mListMeetingUsers. Each edit then goes through
 * _addUser, _removeUser or _updateUser, which place the entry with a binary search over the
 * _compare ordering and report the changed index to the view. The view module is created lazily in
 * getPopupContent and reports user actions back through the listener methods, which forward them
 * to the module listener. initModule must run before any callback, because it creates the list,
 * the self record and the control-kit handle that _compare queries.
 */
package tb.mtguiengine.mtgui.module.userlist;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.macros.MtgDeviceStatus;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.userlist.macros.MtgUserStatus;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUserVideo;
import tb.mtguiengine.mtgui.module.userlist.view.MtgUIUserListViewModule;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * Serves both as the module kit that the engine callbacks reach and as the view listener that the
 * list view calls back.
 */
public class MtgUIUserListModuleKitImpl implements IMtgUIUserListModuleKit, MtgUIUserListViewModule.IMtgUIUserListViewListener {
    /**
     * 底层SDK接口
     */
    private MtgControlKit mMtgControlKit;

    /**
     * 成员列表数据队列
     */
    private List<MtgUIUser> mListMeetingUsers;
    /**
     * 用户信息
     */
    private MtgUIUser mSelfUserInfo;


    /**
     * 成员列表界面
     */
    private MtgUIUserListViewModule mUserListViewModule;

    /**
     * 成员列表Kit监听器
     */
    private IMtgUIUserListModuleListener mUserListModuleListener;

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * Last global permission received, cached so that a view created later in getPopupContent
     * starts from the current value.
     */
    private int mGolbalPermission;

    public MtgUIUserListModuleKitImpl(Context context) {
        mContext = context;
    }

    @Override
    public void initModule() {
        // The control kit is needed by _compare for host and presenter checks, so list insertions
        // before this call cannot be ordered.
        mMtgControlKit = (MtgControlKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
        mListMeetingUsers = new ArrayList<MtgUIUser>();
        mSelfUserInfo = new MtgUIUser();
    }

    @Override
    public void unInitModule() {
        // After this the list and self record are null, so callbacks need initModule to run again
        // first.
        mMtgControlKit = null;
        mSelfUserInfo = null;
        mListMeetingUsers = null;
    }

    @Override
    public void setUserListModuleListener(IMtgUIUserListModuleListener listener) {
        this.mUserListModuleListener = listener;
    }

    @Override
    public void setOption(int key, Object value) {

    }

    @Override
    public MtgUIBasePopupContent getPopupContent() {
        // The view is built only once per destroyView cycle and is seeded with the current self
        // record, list and global permission before it is returned.
        if (mUserListViewModule == null) {
            mUserListViewModule = new MtgUIUserListViewModule();
            mUserListViewModule.setUserInfo(mSelfUserInfo);
            mUserListViewModule.setListMeetingUsers(mListMeetingUsers);
            mUserListViewModule.onGlobalPermissionChange(mGolbalPermission);
            mUserListViewModule.setUserListViewListener(this);
        }
        return mUserListViewModule;
    }


    @Override
    public MtgUIUser getSelfUserInfo() {
        return mSelfUserInfo;
    }

    @Override
    public MtgUIUser getUserInfoByUid(int uid) {
        return _getUserByUid(uid);
    }

    @Override
    public void destroyView() {
        // Detaches the list and listener before destroying the view, and drops the reference so
        // the next getPopupContent builds a fresh view from the current data.
        if (mUserListViewModule != null) {
            mUserListViewModule.setListMeetingUsers(null);
            mUserListViewModule.setUserListViewListener(null);
            mUserListViewModule.destroyView();
            mUserListViewModule = null;
        }
    }

    /**
     * 自己进入会议时调用，需要创建参会人列表数据。
     *
     * @param selfUID         自己ID
     * @param selfClientType  自己clientType
     * @param selfDisplayName 自己显示名
     * @param selfUserName    自己用户名
     * @param selfUserType    自己userType
     * @param errorCode       错误码
     */
    @Override
    public void onJoinMeeting(final int selfUID, byte selfClientType, final String selfDisplayName, final String selfUserName,
                              byte selfUserType, int errorCode) {

        // The self record is filled in place, so the object handed out by getSelfUserInfo and the
        // one inserted into the list are the same instance.
        mSelfUserInfo.setUid(selfUID);
        mSelfUserInfo.setClientType(selfClientType);
        mSelfUserInfo.setDisplayName(selfDisplayName);
        mSelfUserInfo.setUserName(selfUserName);
        mSelfUserInfo.setUserType(selfUserType);

        // Self is inserted through the sorted path, so its position follows _compare rule 4 unless
        // it is also host or presenter.
        _addUser(mSelfUserInfo);

        // A placeholder entry with isParticipantToolbar set gives the toolbar its own row in the
        // list; _compare ranks it after host and presenter and before everyone else.
        MtgUIUser participantToolbar = new MtgUIUser();
        participantToolbar.isParticipantToolbar = true;
        _addUser(participantToolbar);
    }

    /**
     * 自己离开会议时调用，需要清空参会人列表数据。
     */
    @Override
    public void onLeaveMeeting() {
        // Removes every entry, including self and the toolbar row, and has the view redraw all
        // rows instead of deleting them one by one.
        mListMeetingUsers.clear();
        if (mUserListViewModule != null) {
            mUserListViewModule.updateAllItem();
        }
    }


    /**
     * 成员进入会议，需要添加MtgUIUser到成员列表中
     */
    @Override
    public void onUserJoin(int uid, byte clientType, String displayName, String userName, byte userType) {
        // A uid already in the list is not added again, so repeated join callbacks only refresh
        // the toolbar row.
        MtgUIUser userTemp = _getUserByUid(uid);
        if (userTemp == null) {
            userTemp = new MtgUIUser(uid);
            userTemp.setClientType(clientType);
            userTemp.setDisplayName(displayName);
            userTemp.setUserName(userName);
            userTemp.setUserType(userType);
            _addUser(userTemp);
        }
        // Membership changes refresh the toolbar row's content even when no user was added.
        _updateParticipantToolbar();
    }

    @Override
    public void onUserLeave(int uid, long causeCode) {
        MtgUIUser userTemp = _getUserByUid(uid);
        if (userTemp != null) {
            // The entry is taken out of the list and the view first, and userLeave is called on it
            // afterwards.
            _removeUser(userTemp);
            userTemp.userLeave();
        }
        _updateParticipantToolbar();
    }


    /**
     * 新的Host和原host不相同时调用，需要更新host状态
     *
     * @param oldUserID 原host ID
     * @param newUserID 新的host ID
     */
    @Override
    public void onModifyHost(int oldUserID, int newUserID) {
        // _compare reads host status from mMtgControlKit at comparison time, so _updateUser
        // re-positions the old and new host using whatever the kit reports when this callback
        // runs.
        MtgUIUser oldUserInfo = _getUserByUid(oldUserID);
        MtgUIUser newUserInfo = _getUserByUid(newUserID);
        if (oldUserInfo != null) {
            _updateUser(oldUserInfo);
        }
        if (newUserInfo != null) {
            _updateUser(newUserInfo);
        }

        //如果自己的host状态变更，需要通知更新UI
        if (oldUserID == mSelfUserInfo.getUid() || newUserID == mSelfUserInfo.getUid()) {
            // When self gains or loses host, the view's self-dependent controls are refreshed and
            // every row is redrawn.
            if (mUserListViewModule != null) {
                mUserListViewModule.onSelfHostChange();
                mUserListViewModule.updateAllItem();
            }
        }

        _updateParticipantToolbar();
    }

    /**
     * 新的presenter和原presenter不相同时调用，需要更新presenter状态
     *
     * @param oldUserID 原presenter ID
     * @param newUserID 新的presenter ID
     */
    @Override
    public void onModifyPresenter(int oldUserID, int newUserID) {
        MtgUIUser oldUserInfo = _getUserByUid(oldUserID);
        MtgUIUser newUserInfo = _getUserByUid(newUserID);

        if (oldUserInfo != null) {
            _updateUser(oldUserInfo);
        }
        if (newUserInfo != null) {
            _updateUser(newUserInfo);
        }

        //如果自己的presenter状态变更，需要通知更新UI
        if (oldUserID == mSelfUserInfo.getUid() || newUserID == mSelfUserInfo.getUid()) {
            // Unlike the host case, only the self-presenter hook is called; the rows of the two
            // users were already refreshed through _updateUser above.
            if (mUserListViewModule != null) {
                mUserListViewModule.onSelfPresenterChange();
            }
        }

        _updateParticipantToolbar();
    }

    /**
     * 成员DisplayName修改会调用
     *
     * @param uid            用户ID
     * @param oldDisplayName 原DisplayName
     * @param newDisplayName 新的DisplayName
     */
    @Override
    public void onModifyDisplayName(int uid, String oldDisplayName, String newDisplayName) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            // A null or unchanged name leaves the entry alone; otherwise the entry is re-sorted
            // and redrawn.
            if (newDisplayName != null && !newDisplayName.equals(user.getDisplayName())) {
                user.setDisplayName(newDisplayName);
                _updateUser(user);
            }
        }
    }

    @Override
    public void onModifyGlobalPermission(int oldPermission, int newPermission) {
        // The value is stored even while no view exists, so a view built later picks it up.
        mGolbalPermission = newPermission;
        if (mUserListViewModule != null) {
            mUserListViewModule.onGlobalPermissionChange(newPermission);
        }

        _updateParticipantToolbar();
    }

    @Override
    public void onModifyPermission(int uid, int oldPermission, int newPermission) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            // The entry is updated only when the value changes, and _updateUser may move it
            // because rule 8 of _compare depends on the permission.
            if (newPermission != user.getPermission()) {
                user.setPermission(newPermission);
                _updateUser(user);
            }
        }
    }

    @Override
    public void onModifyVideoPermission(int uid, String sourceID, int oldPermission, int newPermission) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            // The video entry is looked up by source ID; an unknown user or source is ignored.
            MtgUIUserVideo video = (MtgUIUserVideo) user.getVideoInfoBySourceId(sourceID);
            if (video != null) {
                if (newPermission != video.getPermission()) {
                    video.setPermission(newPermission);
                    _updateUser(user);
                }
            }
        }
    }

    @Override
    public void onModifyReqPermission(int uid, int oldReqPermission, int newReqPermission) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            // A changed request permission can move the user up or down under rule 7 of _compare.
            if (newReqPermission != user.getReqPermission()) {
                user.setReqPermission(newReqPermission);
                _updateUser(user);
            }
        }
    }

    @Override
    public void onModifyReqVideoPermission(int uid, String sourceID, int oldReqPermission, int newReqPermission) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            MtgUIUserVideo video = (MtgUIUserVideo) user.getVideoInfoBySourceId(sourceID);
            if (video != null) {
                if (newReqPermission != video.getReqPermission()) {
                    video.setReqPermission(newReqPermission);
                    _updateUser(user);
                }
            }
        }
    }


    @Override
    public void onLocalAudioStatus(int status) {
        // Returns early after unInitModule, when the self record is null.
        if (mSelfUserInfo == null) {
            return;
        }
        int newStatus = mSelfUserInfo.getStatus();
        switch (status) {
            case MtgDeviceStatus.kDeviceStatusNone:
                // Status is a bit set: None clears both the has-device and enable bits, Ready sets
                // has-device and clears enable, and BroadCasted sets both. For example, Ready
                // applied to a status with both bits set leaves only the has-device bit.
                newStatus = newStatus & ~MtgUserStatus.kMeetingUserStatusHasAudioDevice & ~MtgUserStatus.kMeetingUserStatusAudioEnable;
                break;
            case MtgDeviceStatus.kDeviceStatusReady:
                newStatus = (newStatus | MtgUserStatus.kMeetingUserStatusHasAudioDevice) & ~MtgUserStatus.kMeetingUserStatusAudioEnable;
                break;
            case MtgDeviceStatus.kDeviceStatusBroadCasted:
                newStatus = newStatus | MtgUserStatus.kMeetingUserStatusHasAudioDevice | MtgUserStatus.kMeetingUserStatusAudioEnable;
                break;
            default:
                break;
        }
        // Any other status value leaves the bits as they are but is still written back and
        // redrawn.
        _onLocalStatusChanged(mSelfUserInfo.getStatus(), newStatus);
    }

    @Override
    public void onLocalVideoStatus(final String sourceID, int status) {
        MtgUIUser user = mSelfUserInfo;

        // Status None drops the video entry for this source, and any other status creates the
        // entry on first sight and then updates its bits.
        MtgUserVideo videoInfo = user.getVideoInfoBySourceId(sourceID);
        if (status == MtgDeviceStatus.kDeviceStatusNone) {
            if (videoInfo != null) {
                user.removeVideoInfo(videoInfo);
                // The view is notified only while self is in the list, so a removal before join or
                // after leave changes only the self record.
                if (mListMeetingUsers.contains(user)) {
                    _updateUser(user);
                }
            }
        } else {
            // A new video entry is attached to self before the bits are set, so Ready or
            // BroadCasted on an unseen source creates it.
            if (videoInfo == null) {
                videoInfo = new MtgUIUserVideo();
                videoInfo.setSourceID(sourceID);
                user.addVideoInfo(videoInfo);
            }

            // Only the video has-device and enable bits are touched; an unknown status leaves them
            // unchanged.
            int newStatus = videoInfo.getStatus();
            switch (status) {
                case MtgDeviceStatus.kDeviceStatusReady:
                    newStatus = (newStatus | MtgUserStatus.kMeetingUserStatusHasVideoDevice) & ~MtgUserStatus.kMeetingUserStatusVideoEnable;
                    break;
                case MtgDeviceStatus.kDeviceStatusBroadCasted:
                    newStatus = newStatus | MtgUserStatus.kMeetingUserStatusHasVideoDevice | MtgUserStatus.kMeetingUserStatusVideoEnable;
                    break;
                default:
                    break;
            }
            // The helper finds self through the list, so when self is not in the list the entry
            // stays attached but its status is not written.
            _onLocalVideoStatusChanged(sourceID, videoInfo.getStatus(), newStatus);
        }
    }

    @Override
    public void onRemoteAudioStatus(int uid, int status) {
        // Remote audio uses the same bit rules as the local case and applies them to the user with
        // this uid; an unknown uid is ignored.
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            int newStatus = user.getStatus();
            switch (status) {
                case MtgDeviceStatus.kDeviceStatusNone:
                    newStatus = newStatus & ~MtgUserStatus.kMeetingUserStatusHasAudioDevice & ~MtgUserStatus.kMeetingUserStatusAudioEnable;
                    break;
                case MtgDeviceStatus.kDeviceStatusReady:
                    newStatus = (newStatus | MtgUserStatus.kMeetingUserStatusHasAudioDevice) & ~MtgUserStatus.kMeetingUserStatusAudioEnable;
                    break;
                case MtgDeviceStatus.kDeviceStatusBroadCasted:
                    newStatus = newStatus | MtgUserStatus.kMeetingUserStatusHasAudioDevice | MtgUserStatus.kMeetingUserStatusAudioEnable;
                    break;
                default:
                    break;
            }
            _onRemoteStatusChanged(uid, mSelfUserInfo.getStatus(), newStatus);
        }
    }

    @Override
    public void onRemoteVideoStatus(int uid, final String sourceID, int status) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            MtgUserVideo videoInfo = user.getVideoInfoBySourceId(sourceID);
            // Same source handling as local video, but the user is always in the list here because
            // it was found there.
            if (status == MtgDeviceStatus.kDeviceStatusNone) {
                if (videoInfo != null) {
                    user.removeVideoInfo(videoInfo);
                    _updateUser(user);
                }
            } else {
                if (videoInfo == null) {
                    videoInfo = new MtgUIUserVideo();
                    videoInfo.setSourceID(sourceID);
                    user.addVideoInfo(videoInfo);
                }

                int newStatus = videoInfo.getStatus();
                switch (status) {
                    case MtgDeviceStatus.kDeviceStatusReady:
                        newStatus = (newStatus | MtgUserStatus.kMeetingUserStatusHasVideoDevice) & ~MtgUserStatus.kMeetingUserStatusVideoEnable;
                        break;
                    case MtgDeviceStatus.kDeviceStatusBroadCasted:
                        newStatus = newStatus | MtgUserStatus.kMeetingUserStatusHasVideoDevice | MtgUserStatus.kMeetingUserStatusVideoEnable;
                        break;
                    default:
                        break;
                }
                _onRemoteVideoStatusChanged(uid, sourceID, videoInfo.getStatus(), newStatus);
            }
        }
    }


    @Override
    public void onLocalOpenAudioResult(int result) {
        if (result != 0) {
            mSelfUserInfo.setPermission(mSelfUserInfo.getPermission());
        }
    }

    @Override
    public void onLocalOpenVideoResult(final String sourceID, int result) {
        if (result != 0) {
            MtgUserVideo videoInfo = mSelfUserInfo.getVideoInfoBySourceId(sourceID);
            if (videoInfo != null) {
                videoInfo.setPermission(videoInfo.getPermission());
            }
        }
    }

    @Override
    public void onRemoteOpenAudioResult(int uid, int result) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            if (result != 0) {
                //通知UI打开失败提示
                user.setPermission(user.getPermission());
            }
        }
    }

    @Override
    public void onRemoteOpenVideoResult(int uid, final String sourceID, int result) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            if (result != 0) {
                //通知UI打开失败提示
                MtgUserVideo videoInfo = user.getVideoInfoBySourceId(sourceID);
                if (videoInfo != null) {
                    videoInfo.setPermission(videoInfo.getPermission());
                }
            }
        }
    }


    /**
     * Writes status only to the list entry whose uid matches self, which after onJoinMeeting is
     * mSelfUserInfo itself.
     */
    private void _onLocalStatusChanged(int currentStatus, int newStatus) {
        MtgUIUser selfUserInfo = _getUserByUid(mSelfUserInfo.getUid());
        if (selfUserInfo != null) {
            selfUserInfo.setStatus(newStatus);
            _updateUser(selfUserInfo);
        }
    }

    /**
     * Sets the bits on self's video entry for the source and re-sorts self; a missing source is
     * skipped.
     */
    private void _onLocalVideoStatusChanged(String sourceID, int currentStatus, int newStatus) {
        MtgUIUser selfUserInfo = _getUserByUid(mSelfUserInfo.getUid());
        if (selfUserInfo != null) {
            MtgUIUserVideo videoInfo = (MtgUIUserVideo) selfUserInfo.getVideoInfoBySourceId(sourceID);
            if (videoInfo != null) {
                videoInfo.setStatus(newStatus);
                _updateUser(selfUserInfo);
            }
        }
    }

    private void _onRemoteStatusChanged(int uid, int currentStatus, int newStatus) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            user.setStatus(newStatus);
            _updateUser(user);
        }
    }

    /**
     * Writes the new video bits to the remote user's source entry and re-sorts that user.
     */
    private void _onRemoteVideoStatusChanged(int uid, String sourceID, int currentStatus, int newStatus) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            MtgUIUserVideo videoInfo = (MtgUIUserVideo) user.getVideoInfoBySourceId(sourceID);
            if (videoInfo != null) {
                videoInfo.setStatus(newStatus);
                _updateUser(user);
            }
        }
    }


    @Override
    public void onModifyVideoSourceName(int uid, String sourceId, String oldName, String newName) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            MtgUIUserVideo videoInfo = (MtgUIUserVideo) user.getVideoInfoBySourceId(sourceId);
            if (videoInfo != null) {
                // Only the name is stored; no _updateUser call follows, so the view is not told to
                // redraw this row here.
                videoInfo.setSourceName(newName);
            }
        }
    }

    @Override
    public void onHandsUpStatus(int uid, boolean isHandsUp, long timestamp) {
        MtgUIUser user = _getUserByUid(uid);
        if (user != null) {
            // Raising sets the hands-up bit and lowering clears it; the other status bits are
            // kept.
            int newState = user.getStatus();
            if (isHandsUp) {
                newState = newState | MtgUserStatus.kMeetingUserStatusHandsUp;
            } else {
                newState = newState & ~MtgUserStatus.kMeetingUserStatusHandsUp;
            }
            user.setStatus(newState);
            // The timestamp is stored for both raising and lowering, and rule 5 of _compare uses
            // it to order users who both have a hand up.
            user.setHandUpTime(timestamp);
            _updateUser(user);
        }
    }


    /**
     * The view-listener methods below pass calls through to the module listener when one is set,
     * and do nothing otherwise.
     */
    @Override
    public void onPopupViewShow(MtgUIBasePopupContent popupContent) {
        if (mUserListModuleListener != null) {
            mUserListModuleListener.onPopupViewShow(popupContent);
        }
    }

    @Override
    public void showDialog(int dialogID, Object extra) {
        if (mUserListModuleListener != null) {
            mUserListModuleListener.showDialog(dialogID, extra);
        }
    }

    @Override
    public void closeDialog(int dialogID) {
        if (mUserListModuleListener != null) {
            mUserListModuleListener.closeDialog(dialogID);
        }
    }

    @Override
    public boolean isDialogShow(int dialogID) {
        // With no module listener, every dialog is reported as not shown.
        if (mUserListModuleListener != null) {
            return mUserListModuleListener.isDialogShow(dialogID);
        }
        return false;
    }

    @Override
    public void openLocalVideo(String sourceID) {
        if (mUserListModuleListener != null) {
            mUserListModuleListener.openLocalVideo(sourceID);
        }
    }

    @Override
    public void closeLocalVideo(String sourceID) {
        if (mUserListModuleListener != null) {
            mUserListModuleListener.closeLocalVideo(sourceID);
        }
    }


    /**
     * Linear scan that returns the first entry with a matching uid, or null when none exists or
     * the list is empty.
     */
    private MtgUIUser _getUserByUid(int uid) {
        for (int i = 0; i < mListMeetingUsers.size(); i++) {
            if (mListMeetingUsers.get(i).getUid() == uid) {
                return mListMeetingUsers.get(i);
            }
        }
        return null;
    }

    private MtgUIUser _getUserByUserName(String userName) {
        for (MtgUIUser temp : mListMeetingUsers) {
            if (TextUtils.isEmpty(userName)) {
                return null;
            }
            if (!TextUtils.isEmpty(temp.getUserName())) {
                if (temp.getUserName().equals(userName)) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Inserts at the position found by binary search so the list stays sorted, then tells the view
     * which index gained a row.
     */
    private void _addUser(MtgUIUser userInfo) {
        int newIndex = _findNewIndexForUser(userInfo);
        mListMeetingUsers.add(newIndex, userInfo);
        if (mUserListViewModule != null) {
            mUserListViewModule.addItem(newIndex);
        }
    }

    private void _removeUser(MtgUIUser userInfo) {
        // The index is captured before removal so the view deletes the same position the list
        // lost.
        int index = mListMeetingUsers.indexOf(userInfo);
        mListMeetingUsers.remove(index);
        if (mUserListViewModule != null) {
            mUserListViewModule.deleteItem(index);
        }
    }

    private void _updateUser(MtgUIUser userInfo) {
        // Checks only the two neighbours: if the left one should come after this user, or this
        // user should come after the right one, the entry is out of order and must move.
        int originIndex = mListMeetingUsers.indexOf(userInfo);
        boolean needMove = false;

        //如果左边元素比当前用户后，移动
        if (originIndex != 0) {
            // The first element has no left neighbour, so index 0 skips this check.
            MtgUIUser leftUser = mListMeetingUsers.get(originIndex - 1);
            if (_compare(leftUser, userInfo) > 0) {
                needMove = true;
            }
        }

        //如果右边元素比当前用户前，移动
        if (originIndex != mListMeetingUsers.size() - 1) {
            // The last element has no right neighbour.
            MtgUIUser rightUser = mListMeetingUsers.get(originIndex + 1);
            if (_compare(userInfo, rightUser) > 0) {
                needMove = true;
            }
        }

        //位置需要移动
        if (needMove) {
            // The entry is removed before the search, so the new index is computed against the
            // list without it. This is the position moveItem expects.
            mListMeetingUsers.remove(originIndex);
            int newIndex = _findNewIndexForUser(userInfo);
            mListMeetingUsers.add(newIndex, userInfo);
            if (mUserListViewModule != null) {
                // The row is moved first and then redrawn at its new index, so its content also
                // reflects the change that caused the move.
                mUserListViewModule.moveItem(originIndex, newIndex);
                mUserListViewModule.updateItem(newIndex);
            }
        } else {
            if (mUserListViewModule != null) {
                mUserListViewModule.updateItem(originIndex);
            }
        }
    }

    /**
     * Redraws the toolbar row wherever it currently sits; nothing is done when no view exists or
     * no toolbar row is present.
     */
    private void _updateParticipantToolbar(){
        if(mUserListViewModule==null){
            return;
        }
        int index = -1;
        for (int i = 0; i < mListMeetingUsers.size(); i++) {
            if(mListMeetingUsers.get(i).isParticipantToolbar){
                index = i;
                break;
            }
        }
        if(index>=0){
            mUserListViewModule.updateItem(index);
        }
    }


    /**
     * Binary search over the list, which must already be sorted by _compare. For example, with
     * three entries where the new user compares greater than all of them, start moves past end and
     * the result is 3, which appends the user.
     */
    private int _findNewIndexForUser(MtgUIUser userInfo) {
        int start = 0;
        int end = mListMeetingUsers.size() - 1;
        int mid;
        while (start <= end) {
            mid = (start + end) / 2;
            int result = _compare(userInfo, mListMeetingUsers.get(mid));
            if (result < 0) {
                end = mid - 1;
            } else if (result > 0) {
                start = mid + 1;
            } else {
                return mid;
            }
        }
        // _compare never returns 0, because _byteCmp returns 1 for equal names and the hands-up
        // branch always returns ±1. The loop therefore always ends here with start as the
        // insertion point.
        return start;
    }

    /**
     * Negative means userInfo1 goes first. Rules are tried in order: host, presenter, toolbar row,
     * self, hands-up time, hand raised, pending request permission, granted permission, then
     * gbkName bytes; the first rule that separates the two users decides.
     */
    private int _compare(MtgUIUser userInfo1, MtgUIUser userInfo2) {
        //1、Host固定是第一个
        if (mMtgControlKit.isHost(userInfo1.getUid())) {
            return -1;
        }
        if (mMtgControlKit.isHost(userInfo2.getUid())) {
            return 1;
        }

        //2、Presenter固定是第二个
        if (mMtgControlKit.isPresenter(userInfo1.getUid())) {
            return -1;
        }

        if (mMtgControlKit.isPresenter(userInfo2.getUid())) {
            return 1;
        }

        //3、参会人工具栏排在其余成员之前
        if (userInfo1.isParticipantToolbar) {
            return -1;
        }
        if (userInfo2.isParticipantToolbar) {
            return 1;
        }

        //4、自己的次之
        if (userInfo1.getUid() == mSelfUserInfo.getUid()) {
            return -1;
        }
        if (userInfo2.getUid() == mSelfUserInfo.getUid()) {
            return 1;
        }

        //5、都举手时按举手时间排列，举手时间晚的在前
        if (userInfo1.isHandUp() && userInfo2.isHandUp()) {
            // When both hands are up, the later timestamp goes first. For example, times 100 and
            // 200 give 1, so the user raised at 100 sorts after. Equal times give -1 in either
            // argument order.
            if (userInfo1.getHandUpTime() < userInfo2.getHandUpTime()) {
                return 1;
            } else {
                return -1;
            }
        }

        //6、谁举手，谁在最前面
        if (userInfo1.isHandUp()) {
            return -1;
        }
        if (userInfo2.isHandUp()) {
            return 1;
        }

        //7、X邀请你共享  向上提前
        if ((userInfo1.hasReqPermissionAudio() || userInfo1.hasReqPermissionVideo()) &&
                (!userInfo2.hasReqPermissionAudio() && !userInfo2.hasReqPermissionVideo())) {
            // A user with a pending audio or video request goes before one with neither; if both
            // or neither have one, the next rule decides.
            return -1;
        }

        if ((userInfo2.hasReqPermissionAudio() || userInfo2.hasReqPermissionVideo()) &&
                (!userInfo1.hasReqPermissionAudio() && !userInfo1.hasReqPermissionVideo())) {
            return 1;
        }

        //8、正在共享的显示到最上面
        if ((userInfo1.hasPermissionAudio() || userInfo1.hasPermissionVideo()) &&
                (!userInfo2.hasPermissionAudio() && !userInfo2.hasPermissionVideo())) {
            return -1;
        }

        if ((userInfo2.hasPermissionAudio() || userInfo2.hasPermissionVideo()) &&
                (!userInfo1.hasPermissionAudio() && !userInfo1.hasPermissionVideo())) {
            return 1;
        }


        //9、按gbkName字节升序排列
        return _byteCmp(userInfo1.gbkName, userInfo2.gbkName);
    }


    /**
     * Compares the two arrays byte by byte as unsigned values. A proper prefix sorts first, for
     * example "ab" before "abc", and equal arrays give 1.
     */
    public int _byteCmp(byte[] name1, byte[] name2) {
        int pos1 = 0, pos2 = 0;

        while ((pos1 < name1.length) || (pos2 < name2.length)) {
            // This runs before any element read, so the shorter array stops the loop before an
            // index goes past its end.
            if (pos1 == name1.length) {
                return -1;          //name1 is less than name2
            }

            if (pos2 == name2.length) {
                return 1;           //name1 is greater than name2
            }

            int elemt1 = name1[pos1];
            int elemt2 = name2[pos1];
            // When both bytes have the same sign, signed order equals unsigned order, so a plain
            // comparison is enough.
            if ((elemt1 < 0 && elemt2 < 0) || (elemt1 >= 0 && elemt2 >= 0)) {
                if (elemt1 < elemt2) {
                    return -1;
                } else if (elemt1 > elemt2) {
                    return 1;
                }
            } else {
                // For mixed signs, each byte is masked to 31 bits and the top bit of a long is
                // set. For example, byte 0xB0 (int -80) becomes 0xFFFFFFB0 and 'A' becomes
                // 0x80000041, so 0xB0 sorts after 'A' as in unsigned order.
                long elem1L = 0x7FFFFFFF & elemt1 | 0x80000000L;
                long elem2L = 0x7FFFFFFF & elemt2 | 0x80000000L;
                if (elem1L < elem2L) {
                    return -1;
                } else if (elem1L > elem2L) {
                    return 1;
                }
            }
            pos1++;
            pos2++;
        }
        // Reached only when both arrays end together with all bytes equal.
        return 1;            //name1 is equal to name2
    }

}
