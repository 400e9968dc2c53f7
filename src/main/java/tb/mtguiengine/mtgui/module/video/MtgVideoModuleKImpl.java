/*
 * Keeps the meeting's video area in step with meeting events. It holds two lists: users
 * (mListUserInfo), each with the video sources they publish, and displayed entries
 * (mListMtgUIDataInfo), each bound to one DataWindowView inside an MtgDataContainer that has one
 * main window and a list of small windows. Engine callbacks for permissions, device status, joins
 * and leaves update these lists, add or remove windows, and open or close own audio and camera or
 * subscribe and unsubscribe remote video through MtgEngine. _changeMainDataView moves an entry
 * into the main window and, when self is presenter, publishes the choice as a sync layout that
 * followers apply in _modifyMeetingSyncLayout. initModule and createView must run before any
 * callback, and onJoinMeeting must run before the callbacks that read mSelfUserInfo; it also
 * starts a once-a-second Handler tick that subscribes only the small windows in view.
 */
package tb.mtguiengine.mtgui.module.video;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.MtgSvrRecordKit;
import tb.mtgengine.mtg.macros.MtgDataType;
import tb.mtgengine.mtg.macros.MtgDeviceStatus;
import tb.mtgengine.mtg.macros.MtgErrorType;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtgengine.mtg.sync.MtgSyncSubItem;
import tb.mtguiengine.mtgui.listener.IMtgUIDialogShowListener;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.model.MtgUIMeetingInfo;
import tb.mtguiengine.mtgui.module.video.view.DataWindowView;
import tb.mtguiengine.mtgui.module.video.view.audiopowerview.MtgDataContainer;

public class MtgVideoModuleKImpl implements IMtgVideoModuleKit, MtgDataContainer.IMtgVideoListContainerStatusListener {
    /**
     * Told after each audio subscribe change and after each video subscribe or unsubscribe; may
     * stay null, and every call site checks for that.
     */
    private IMtgVideoModuleKit.IMtgUISubscribeListener mSubscribeListener;
    /**
     * One entry per displayed window, either a video source or a view passed to addView. addView
     * puts its entry at the head, and video permission grants append theirs.
     */
    private List<MtgUIDataInfo> mListMtgUIDataInfo = new ArrayList<>();
    private Context mContext;
    /**
     * Every known meeting user, self included. onJoinMeeting and onUserJoin add to it, and
     * onUserLeave removes from it. Lookups by uid return the first match.
     */
    private List<UserInfo> mListUserInfo = new ArrayList<>();
    private MtgControlKit mMtgControlKit = null;
    private MtgSvrRecordKit mMtgSvrRecordKit = null;
    private MtgEngine mMtgEngine = null;
    /**
     * Entry of own camera window. Set when own video permission is granted and cleared when it is
     * revoked or the meeting is left; null means own video has no window bound yet.
     */
    private MtgUIDataInfo mSelfUIDataInfo = null;
    /**
     * Set by onJoinMeeting and cleared by onLeaveMeeting. Most callbacks dereference it without a
     * check, so they may only arrive while in a meeting.
     */
    private UserInfo mSelfUserInfo = null;
    /**
     * Receives zoom-in and zoom-out calls when a non-video (AS) entry enters or leaves the main
     * window. _changeMainDataView calls it without a null check for such entries, so it must be
     * set before any AS view is added.
     */
    private IMtgVideoModuleKit.IMtgUIOnDataFrameChangeListener mOnDataFrameChangeListener = null;
    private MtgDataContainer mMtgDataContainer = null;
    /**
     * Starts at 0, which equals neither Configuration.ORIENTATION_PORTRAIT nor
     * ORIENTATION_LANDSCAPE, so the first setOrientation call with either value is forwarded to
     * the container.
     */
    private int mScreenOrientation;
    /**
     * Matters only when self is a live user; in that case remote audio is subscribed only while
     * this is true.
     */
    private boolean mLiveStatus = false;
    private IMtgUIDialogShowListener mIMtgUIDialogShowListener = null;
    /**
     * Render mode used when subscribing the main window. Small windows use 3 at every subscribe
     * site shown.
     */
    private int mRenderMode = 3;
    /**
     * Last layout received from the presenter, kept so it can be replayed when follow-presenter is
     * switched on.
     */
    private MtgSyncLayout mCurSyncLayout;
    private String mOldLayout;
    /**
     * Created in onJoinMeeting and nulled in onLeaveMeeting and unInitModule. It carries only
     * message 1, the repeating layout and subscription tick.
     */
    private Handler mHandler;
    private Logger LOG = LoggerFactory.getLogger(getClass());

    public MtgVideoModuleKImpl() {

    }

    @Override
    public void initModule() {
        mMtgEngine = MtgEngine.shareInstance();
        mMtgControlKit = (MtgControlKit)mMtgEngine.getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
        mMtgSvrRecordKit = (MtgSvrRecordKit)mMtgEngine.getInterface(MtgInterfaceIdType.kIidSvrRecord);
    }

    @Override
    public void unInitModule() {
        mMtgControlKit = null;
        mMtgSvrRecordKit = null;
        mHandler = null;
    }

    @Override
    public void createView(Context context, ViewGroup viewGroup) {
        mContext = context;
        mMtgDataContainer = new MtgDataContainer(context);
        viewGroup.addView(mMtgDataContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMtgDataContainer.setMtgVideoListContainerStatusListener(this);
    }

    @Override
    public void destroyView() {
        ViewGroup viewGroup = ((ViewGroup)mMtgDataContainer.getParent());
        if (viewGroup != null) {
            viewGroup.removeView(mMtgDataContainer);
        }
        mMtgDataContainer.setMtgVideoListContainerStatusListener(null);
        mContext = null;
    }

    @Override
    public void onModifyHost(int oldHostUid, int newHostUid) {
        if(newHostUid == mSelfUserInfo.getUid()) {
            _openSelfAV(newHostUid);
        }
    }

    @Override
    public void onModifyPresenter(int oldPresenterUid, int newPresenterUid) {
        _sortDataInfo(newPresenterUid);
        if(newPresenterUid == mSelfUserInfo.getUid()) {
            _openSelfAV(newPresenterUid);
        }
    }

    /**
     * Collects the uid's entries in list order, then handles each one. If there is no main window,
     * or the main window shows another user, the entry is inserted as main. If the main window
     * already shows this user with a different source, the entry's window is moved to index 0 of
     * the small list. Example: presenter 7 has sources "a" and "b" while main shows uid 3. "a" is
     * inserted as main; on the next pass main is 7/"a", so "b" is removed and re-added at small
     * index 0.
     */
    private void _sortDataInfo(int uid) {
        List<MtgUIDataInfo> listDataInfo = new ArrayList<>();

        for(MtgUIDataInfo dataInfo : mListMtgUIDataInfo) {
            if(dataInfo.uid == uid) {
                listDataInfo.add(dataInfo);
            }
        }

        for(MtgUIDataInfo dataInfo : listDataInfo) {
            // Read again on each pass because _changeMainDataView on an earlier pass may have
            // replaced the main window.
            DataWindowView dataWindowView = mMtgDataContainer.getMainDataWindwoView();
            if(dataWindowView == null) {
                _changeMainDataView(dataInfo, MtgDataContainer.CHANGE_MODE_INSERT);
            } else {
                if(dataWindowView.uid == dataInfo.uid) {
                    if(!dataWindowView.sourceId.equals(dataInfo.sourceId)) {
                        mMtgDataContainer.removeItem(dataInfo.dataWindowView, false);
                        mMtgDataContainer.addItem(0, dataInfo.dataWindowView);
                    }

                } else {
                    _changeMainDataView(dataInfo, MtgDataContainer.CHANGE_MODE_INSERT);
                }
            }
        }
    }

    @Override
    public void onModifyGlobalPermission(int oldPermission, int newPermission) {
        if(mMtgControlKit.isSelfHost() && mMtgControlKit.isSelfPresenter()) {
            return;
        }

        // XOR leaves set only the bits that differ. Example: old = audio|video and new = video
        // gives change = audio; new lacks the audio bit, so no action is taken.
        int changePermission = oldPermission ^ newPermission;

        // bit 1: audio permission
        if((changePermission & MtgPermission.kMeetingPermissionAudio) != 0) {
            if((newPermission & MtgPermission.kMeetingPermissionAudio) != 0) {
                _openAudio();
            }
        }

        // bit 2: video permission
        if((changePermission & MtgPermission.kMeetingPermissionVideo) != 0) {
            if((newPermission & MtgPermission.kMeetingPermissionVideo) != 0) {
                // The camera can only be opened once own video has a window entry bound.
                if(mSelfUIDataInfo != null) {
                    _openLocalVideo(mSelfUIDataInfo);
                }
            }
        }
    }

    @Override
    public void onModifyPermission(int uid, int oldPermission, int newPermission) {
        if(uid == mSelfUserInfo.getUid()) {
            int changePermisioon = oldPermission ^ newPermission;

            if ((changePermisioon & MtgPermission.kMeetingPermissionAudio) != 0) {
                if ((newPermission & MtgPermission.kMeetingPermissionAudio) != 0) {
                    _openAudio();
                } else {
                    _closeAudio();
                }
            }
        }
    }

    @Override
    public void onModifyVideoPermission(int uid, String sourceId, int oldPermission, int newPermission) {
        MtgUIDataInfo dataInfo = _getDataInfoByUid(uid, sourceId, MtgDataType.kMeetingDataTypeVideo);

        // Zero is the only value treated as a revoke, whatever the old bits were.
        if(newPermission == 0) {
            if(dataInfo != null) {
                if(uid == mSelfUserInfo.getUid()) {
                    // Own entry is unbound first; the camera is then closed only if the video bit
                    // actually changed.
                    mSelfUIDataInfo = null;
                    int changePermisioon = oldPermission ^ newPermission;
                    if ((changePermisioon & MtgPermission.kMeetingPermissionVideo) != 0) {
                        _clsoeLocalVideo(dataInfo);
                    }
                } else {
                    // Remote windows are unsubscribed only if they were subscribed.
                    if (dataInfo.dataWindowView.mIsSubscribe) {
                        _unSubscribeVideo(dataInfo.dataWindowView);
                    }
                }
                mListMtgUIDataInfo.remove(dataInfo);
                _removeDataWindow(dataInfo);
            }

        } else {
            // Expects the user in mListUserInfo and the source already in the user's
            // listVideoInfo, which the video status callbacks add. Otherwise the lookups return
            // null and the dereferences fail.
            UserInfo userInfo = _getUserInfoByUid(uid);
            MtgUIDataInfo mtgUIDataInfo = new MtgUIDataInfo();
            mtgUIDataInfo.uid = uid;
            mtgUIDataInfo.userDisplayName = userInfo.getUserDisplayName();
            mtgUIDataInfo.isAudioClosed = userInfo.isAudioClosed;
            mtgUIDataInfo.isVideoClosed = userInfo.isVideoClosed;
            mtgUIDataInfo.sourceId = sourceId;
            mtgUIDataInfo.sourceName = _getVideoInfoByUid(uid,sourceId).sourceName;
            mtgUIDataInfo.dataType = MtgDataType.kMeetingDataTypeVideo;
            // Builds the window in small mode and stores it on the entry before the entry joins
            // the list.
            _genetateSmallWindowView(mtgUIDataInfo);
            mListMtgUIDataInfo.add(mtgUIDataInfo);
            // Relabels this user's windows now that the new source has one; two or more sources
            // switch to per-source names.
            _updateSourceName(userInfo);
            // Placement rules: the first entry in the list becomes main; a presenter's entry takes
            // main unless main already shows the presenter; any other user's entry is appended to
            // the small list.
            if(mListMtgUIDataInfo.size() == 1) {
                _changeMainDataView(mtgUIDataInfo, MtgDataContainer.CHANGE_MODE_INSERT);
            } else {
                if(mMtgControlKit.isPresenter(uid)) {
                    DataWindowView dataWindowView = mMtgDataContainer.getMainDataWindwoView();
                    if(dataWindowView != null && dataWindowView.uid == uid) {
                        // When main already shows the presenter, the new window goes to small
                        // index 0, or to index 1 if index 0 already holds a window of this
                        // presenter, which keeps the presenter's windows at the front.
                        int index = 0;
                        if(mMtgDataContainer.getItemCount() > 0) {
                            DataWindowView tmpDataWndView = mMtgDataContainer.getItemByIndex(0);
                            if(tmpDataWndView.uid == uid) {
                                index = 1;
                            }
                        }
                        mMtgDataContainer.addItem(index, mtgUIDataInfo.dataWindowView);
                    } else {
                        _changeMainDataView(mtgUIDataInfo, MtgDataContainer.CHANGE_MODE_INSERT);
                    }
                } else {
                    mMtgDataContainer.addItem(mtgUIDataInfo.dataWindowView);
                }
            }

            if(uid == mSelfUserInfo.getUid()) {
                // Own entry is remembered for the local status callbacks, and the camera opens
                // only if the video bit changed.
                mSelfUIDataInfo = mtgUIDataInfo;
                int changePermission = oldPermission ^ newPermission;
                if ((changePermission & MtgPermission.kMeetingPermissionVideo) != 0) {
                    _openLocalVideo(mtgUIDataInfo);
                }
            }
        }
    }

    @Override
    public void onModifyDisplayName(int uid, String oldDisplayName, String newDisplayName) {
        UserInfo userInfo = _getUserInfoByUid(uid);

        if(userInfo != null) {
            userInfo.setUserDisplayName(newDisplayName);
        }
    }

    @Override
    public void onJoinMeeting(int uid, byte clientType, String userDisplayName, String userName, byte userType, int errorCode) {
        UserInfo userInfo = new UserInfo(uid, userDisplayName, userName, clientType, userType);
        mSelfUserInfo = userInfo;
        mListUserInfo.add(userInfo);

        // Periodically subscribe the visible small windows and unsubscribe the hidden ones.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // For each small window that is neither self's nor an AS window: when the list
                    // is collapsed, subscribed ones are unsubscribed. When it is expanded, only
                    // the three positions from firstVisible are subscribed, at profile 1 and
                    // render mode 3, and all others are unsubscribed. Example: firstVisible = 2
                    // keeps indices 2, 3 and 4 and drops 0, 1 and 5 onward.
                    int firstVisiabity = mMtgDataContainer.getFirstVisible();
                    boolean bDataListViewExpand = mMtgDataContainer.getDataListViewExpand();
                    int itemCount = mMtgDataContainer.getItemCount();
                    for(int i = 0; i < itemCount; i++) {
                        DataWindowView itemDataWindowView = mMtgDataContainer.getItemByIndex(i);
                        if( itemDataWindowView.uid != mSelfUserInfo.getUid() && itemDataWindowView.dataType != MtgDataType.kMeetingDataTypeAS) {
                            if(!bDataListViewExpand) {
                                if (itemDataWindowView.mIsSubscribe) {
                                    _unSubscribeVideo(itemDataWindowView);
                                }
                            } else {
                                if(i >= firstVisiabity && i < firstVisiabity + 3) {
                                    // Windows whose video is closed are not subscribed even when
                                    // visible.
                                    if ((!itemDataWindowView.mIsVideoClosed) && !itemDataWindowView.mIsSubscribe) {
                                        LOG.error("[appwiki] subscribeVideo,handler");
                                        _subscribeVideo(itemDataWindowView, 1, 3);
                                    }
                                } else {
                                    if (itemDataWindowView.mIsSubscribe) {
                                        _unSubscribeVideo(itemDataWindowView);
                                    }
                                }
                            }
                        }
                    }

                    // The layout step runs every tick on the presenter. Other clients run it only
                    // when no user in the list is presenter and own uid is the smallest, so a
                    // single client takes it on.
                    if(!mMtgControlKit.isSelfPresenter()) {
                        boolean isHasPresent = false;
                        for (int i = 0; i < mListUserInfo.size(); i++) {
                            UserInfo userInfo = mListUserInfo.get(i);
                            if(mMtgControlKit.isPresenter(userInfo.getUid())) {
                                isHasPresent = true;
                                break;
                            }
                        }

                        if(!isHasPresent) {
                            if(_isSelfMinimumUid(mSelfUserInfo.getUid())) {
                                _setLayout();
                            }
                        }
                    } else {
                        _setLayout();
                    }
                }
                // Reposted whatever arrived, so the tick repeats until onLeaveMeeting removes
                // message 1.
                sendEmptyMessageDelayed(1, 1000);
            }
        };

        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onLeaveMeeting() {
        mHandler.removeMessages(1);
        mHandler = null;

        for(MtgUIDataInfo dataInfo : mListMtgUIDataInfo) {
            if (dataInfo.uid == mSelfUserInfo.getUid()) {
                // The flag is set here because _clsoeLocalVideo only releases engine resources and
                // the window; it does not update mSelfUserInfo.
                if (!mSelfUserInfo.isVideoClosed) {
                    _clsoeLocalVideo(dataInfo);
                    mSelfUserInfo.isVideoClosed = true;
                }
            } else {

                if (dataInfo.dataWindowView.mIsSubscribe) {
                    _unSubscribeVideo(dataInfo.dataWindowView);
                }
            }
            // Only the container changes inside the loop; the list itself is cleared after the
            // loop, so iterating it stays valid.
            mMtgDataContainer.removeItem(dataInfo.dataWindowView);
        }

        mSelfUserInfo = null;
        mSelfUIDataInfo = null;
        mListMtgUIDataInfo.clear();
        mListUserInfo.clear();
        // The main window is emptied by exchanging in null before destroy().
        mMtgDataContainer.switchItemData(null, MtgDataContainer.CHANGE_MODE_EXCHANGE);
        mMtgDataContainer.destroy();
    }

    @Override
    public void onUserJoin(int uid, byte clientType, String userDisplayName, String userName, byte userType) {
        UserInfo userInfo = new UserInfo(uid, userDisplayName, userName, clientType, userType);
        mListUserInfo.add(userInfo);
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        _removeDataInfo(uid);

        for(UserInfo element : mListUserInfo) {
            if(uid == element.getUid()) {
                mListUserInfo.remove(element);
                // The break is needed: after a remove, continuing the for-each would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void onLocalAudioStatus(int status) {
        if(status == MtgDeviceStatus.kDeviceStatusBroadCasted) {
            mSelfUserInfo.isAudioClosed = false;
            if(mSelfUIDataInfo != null) {
                mSelfUIDataInfo.isAudioClosed = false;
                mSelfUIDataInfo.dataWindowView.mIsAudioClosed = false;
                mMtgDataContainer.refreshAvStats(mSelfUIDataInfo.dataWindowView);
            }
        } else {
            mSelfUserInfo.isAudioClosed = true;
            if (mSelfUIDataInfo != null) {
                mSelfUIDataInfo.isAudioClosed = true;
                mSelfUIDataInfo.dataWindowView.mIsAudioClosed = true;
                mMtgDataContainer.refreshAvStats(mSelfUIDataInfo.dataWindowView);
            }
        }
    }

    @Override
    public void onLocalVideoStatus(String sourceId, int status) {
        if(status == MtgDeviceStatus.kDeviceStatusBroadCasted) {
            mSelfUserInfo.isVideoClosed = false;
        } else {
            mSelfUserInfo.isVideoClosed = true;
        }
        if(status == MtgDeviceStatus.kDeviceStatusNone) {
            for (UserInfo.VideoInfo videoInfo : mSelfUserInfo.listVideoInfo) {
                if(sourceId.equals(videoInfo.getSourceId())) {
                    mSelfUserInfo.listVideoInfo.remove(videoInfo);
                    // Stops the for-each right after removing, avoiding
                    // ConcurrentModificationException.
                    break;
                }
            }
            return;
        } else {
            //not add repeatedly.
            boolean isFind = false;
            for (UserInfo.VideoInfo videoInfo : mSelfUserInfo.listVideoInfo) {
                if(sourceId.equals(videoInfo.getSourceId())) {
                    isFind = true;
                    break;
                }
            }
            if(!isFind) {
                UserInfo.VideoInfo videoInfo = mSelfUserInfo.new VideoInfo(sourceId);
                mSelfUserInfo.listVideoInfo.add(videoInfo);
            }
        }

        // Window flags change only when own video entry is bound; before that only the self record
        // is updated.
        if (mSelfUIDataInfo == null) {
            LOG.error("[appwiki]onLocalVideoStatus, self UI data info null, has not bind UI");
        } else {
            if (status == MtgDeviceStatus.kDeviceStatusBroadCasted) {
                mSelfUIDataInfo.isVideoClosed = false;
                mSelfUIDataInfo.dataWindowView.mIsVideoClosed = false;
                mMtgDataContainer.refreshAvStats(mSelfUIDataInfo.dataWindowView);

            } else {
                mSelfUIDataInfo.isVideoClosed = true;
                mSelfUIDataInfo.dataWindowView.mIsVideoClosed = true;
                mMtgDataContainer.refreshAvStats(mSelfUIDataInfo.dataWindowView);
            }
        }
    }

    @Override
    public void onRemoteVideoStatus(int uid, String sourceId, int status) {
        MtgUIDataInfo dataInfo = _getDataInfoByUid(uid, sourceId);
        UserInfo userInfo = _getUserInfoByUid(uid);

        if(userInfo == null) {
            LOG.error("onRemoteVideoStatus, not find user, uid = " + uid);
            return;
        }
        if(status == MtgDeviceStatus.kDeviceStatusNone) {
            for (UserInfo.VideoInfo videoInfo : userInfo.listVideoInfo) {
                if(sourceId.equals(videoInfo.getSourceId())) {
                    // Removal is followed by break for the same iteration reason as in
                    // onLocalVideoStatus.
                    userInfo.listVideoInfo.remove(videoInfo);
                    break;
                }
            }
            _updateSourceName(userInfo);
            if (dataInfo != null) {
                mListMtgUIDataInfo.remove(dataInfo);
                _removeDataWindow(dataInfo);
                if (dataInfo.dataWindowView.mIsSubscribe) {
                    _unSubscribeVideo(dataInfo.dataWindowView);
                }
            } else {
                LOG.error("[appwiki]onRemoteVideoStatus,kDeviceStatusNone, UI data info null, has unbind UI");
            }
            return;
        } else {
            //not add repeatedly.
            boolean isFind = false;
            for (UserInfo.VideoInfo videoInfo : userInfo.listVideoInfo) {
                if(sourceId.equals(videoInfo.getSourceId())) {
                    isFind = true;
                    break;
                }
            }
            if(!isFind) {
                UserInfo.VideoInfo videoInfo = userInfo.new VideoInfo(sourceId);
                userInfo.listVideoInfo.add(videoInfo);
            }
        }

        // Every status other than broadcasted marks the user's video closed.
        userInfo.isVideoClosed = (status != MtgDeviceStatus.kDeviceStatusBroadCasted);

        if (dataInfo != null) {
            if (status == MtgDeviceStatus.kDeviceStatusBroadCasted) {
                dataInfo.isVideoClosed = false;
                dataInfo.dataWindowView.mIsVideoClosed = false;
                mMtgDataContainer.refreshAvStats(dataInfo.dataWindowView);

                // Own camera window is fed by openVideo and its canvas, so no subscription is made
                // for it.
                if (dataInfo.uid == mSelfUserInfo.getUid()) {
                    LOG.error("[appwiki]onRemoteVideoStatus,it's mine, do nothing");
                } else {
                    if (!dataInfo.dataWindowView.mIsSubscribe) {
                        // The two blocks combine to profile 3 with mRenderMode for the main
                        // window, and profile 1 with render mode 3 for a small one. Example:
                        // mRenderMode = 1 on the main window gives subscribe(profile 3, render 1).
                        int videoProfile = 0;
                        int renderMode = 0;

                        if (dataInfo.dataWindowView.getWindowMode() == DataWindowView.WINDOW_MODE_MAIN) {
                            videoProfile = 3;
                            renderMode = 3;
                        } else {
                            videoProfile = 1;
                            renderMode = 3;
                        }

                        if (dataInfo.dataWindowView.getWindowMode() == DataWindowView.WINDOW_MODE_MAIN) {
                            renderMode = mRenderMode;
                        } else {
                            renderMode = 3;
                        }

                        LOG.error("[appwiki]onRemoteVideoStatus subscribeVideo");
                        _subscribeVideo(dataInfo.dataWindowView, videoProfile, renderMode);
                    }
                }
            } else {
                dataInfo.isVideoClosed = true;
                dataInfo.dataWindowView.mIsVideoClosed = true;
                mMtgDataContainer.refreshAvStats(dataInfo.dataWindowView);
                if (dataInfo.dataWindowView.mIsSubscribe) {
                    _unSubscribeVideo(dataInfo.dataWindowView);
                }
            }
        } else {
            LOG.error("[appwiki]onRemoteVideoStatus, UI data info null, not bind UI");
        }

    }


    @Override
    public void onRemoteAudioStatus(int uid, int status) {
        UserInfo userInfo = _getUserInfoByUid(uid);


        if (userInfo == null) {
            LOG.error("onRemoteAudioStatus, not find user, uid = " + uid);
            return;
        }

        boolean isAudioClosed;
        if(status == MtgDeviceStatus.kDeviceStatusBroadCasted) {
            isAudioClosed = false;
            // Equivalent to !isLiveUser() || mLiveStatus.
            if(!mSelfUserInfo.isLiveUser() || (mLiveStatus  && mSelfUserInfo.isLiveUser())) {
                _subscribeAudio(true, uid);
            }
        } else {
            isAudioClosed = true;
            if(!mSelfUserInfo.isLiveUser() || (mLiveStatus && mSelfUserInfo.isLiveUser())) {
                _subscribeAudio(false, uid);
            }
        }

        userInfo.isAudioClosed = isAudioClosed;

        // Every entry of that user is updated, including AS entries, so each of their windows
        // shows the same audio state.
        for (MtgUIDataInfo mtgUIDataInfo : mListMtgUIDataInfo) {
            if (mtgUIDataInfo.uid == uid) {
                mtgUIDataInfo.isAudioClosed = isAudioClosed;
                mtgUIDataInfo.dataWindowView.mIsAudioClosed = isAudioClosed;
                mMtgDataContainer.refreshAvStats(mtgUIDataInfo.dataWindowView);
            }
        }
    }

    @Override
    public void onModifyFollowPresenter(boolean followPresnter) {
        if(followPresnter && mCurSyncLayout != null) {
            _modifyMeetingSyncLayout(mCurSyncLayout);
        }
    }

    @Override
    public void onModifyMeetingSyncLayout(MtgSyncLayout syncLayout) {
        // Stored before applying, so a later follow toggle can replay it even if it is ignored
        // now.
        mCurSyncLayout = syncLayout;
        _modifyMeetingSyncLayout(syncLayout);

    }

    /**
     * Applies only on a client that is not presenter and is following. Item 0 becomes main by
     * exchange. Each later item i is compared with the small window at index i and swapped in when
     * uid, type or source differ. Items with no matching entry are logged and skipped. Layouts
     * from _sendMeetingSyncInfo hold only item 0.
     */
    private void _modifyMeetingSyncLayout(MtgSyncLayout syncLayout) {
        if(!mMtgControlKit.isSelfPresenter() && _isFollowPresenter()) {
            if(syncLayout.vctSyncSubItem.size() == 0) {
                return;
            }
            MtgSyncSubItem presenterSyncSubItem = syncLayout.vctSyncSubItem.get(0);
            MtgUIDataInfo newMainInfo = _getDataInfoByUid(presenterSyncSubItem.uid, presenterSyncSubItem.sourceID, presenterSyncSubItem.dataType);
            if(newMainInfo != null) {
                _changeMainDataView(newMainInfo, MtgDataContainer.CHANGE_MODE_EXCHANGE);
            } else {
                LOG.error("[appwiki]_modifyMeetingSyncLayout, new main data info null");
            }

            MtgSyncSubItem newSubItem;
            MtgUIDataInfo oldViewInfo;
            MtgUIDataInfo newViewInfo;
            int count = syncLayout.vctSyncSubItem.size();
            for(int i = 1; i < count; i++) {
               newSubItem = syncLayout.vctSyncSubItem.get(i);
               newViewInfo = _getDataInfoByUid(newSubItem.uid, newSubItem.sourceID, newSubItem.dataType);
               if(newViewInfo == null) {
                   LOG.error("[appwiki]_modifyMeetingSyncLayout, newViewInfo is null");
               } else {
                   oldViewInfo = _getBindSmallWndDataInfo(i);
                   if (oldViewInfo == null) {
                       LOG.error("[appwiki]_modifyMeetingSyncLayout, oldViewInfo is null");
                   } else {
                       if (oldViewInfo.uid != newSubItem.uid || oldViewInfo.dataType != newSubItem.dataType || !oldViewInfo.sourceId.equals(newSubItem.sourceID)) {
                           _changeSmallViewData(newViewInfo, oldViewInfo, MtgDataContainer.CHANGE_MODE_EXCHANGE);
                       }
                   }
               }
            }
        }
    }

    @Override
    public void onUserFirstVideoFrame(int uid, String sourceId, int width, int height, int elapsed) {

    }

    @Override
    public void onRecordVolumeIndication(int volume) {
        DataWindowView dataWindowView = mMtgDataContainer.getMainDataWindwoView();
        if(dataWindowView != null) {
            if (dataWindowView.uid == mSelfUserInfo.getUid()) {
                mMtgDataContainer.setAudioPower(volume);
            }
        }
    }

    @Override
    public void onUserAudioVolumeIndication(int uid, int volume) {
        DataWindowView dataWindowView = mMtgDataContainer.getMainDataWindwoView();
        if(dataWindowView != null) {
            if (dataWindowView.uid == uid) {
                mMtgDataContainer.setAudioPower(volume);
            }
        }
    }
    @Override
    public void onModifyVideoSourceName(int uid, String sourceId, String oldSourceName, String newSourceName) {
        UserInfo userInfo = _getUserInfoByUid(uid);

        for (UserInfo.VideoInfo videoInfo : userInfo.listVideoInfo) {
            if(sourceId.equals(videoInfo.getSourceId())) {
                videoInfo.sourceName = newSourceName;
                break;
            }
        }

        _updateSourceName(userInfo);
    }

    @Override
    public void onVideoProfileChange(int profile) {
        if(mSelfUIDataInfo != null) {
            _openVideo(profile, mSelfUIDataInfo.sourceId);
        }
    }

    public void _setLayout() {

    }

    @Override
    public void onSvrRecordStart() {
        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }


    @Override
    public void setDataListViewVisible(boolean visible) {
        mMtgDataContainer.setDataListViewVisible(visible);
    }

    @Override
    public void addView(View view, int uid, int dataId, int dataType) {
        MtgUIDataInfo mtgUIDataInfo = new MtgUIDataInfo();
        mtgUIDataInfo.uid = uid;
        mtgUIDataInfo.dataType = dataType;
        mtgUIDataInfo.sourceId = String.valueOf(dataId);
        mtgUIDataInfo.isVideoClosed = false;
        mtgUIDataInfo.isAudioClosed = false;
        UserInfo userInfo = _getUserInfoByUid(uid);
        mtgUIDataInfo.userDisplayName = userInfo.getUserDisplayName();
        _genetateSmallWindowView(mtgUIDataInfo);
        mtgUIDataInfo.dataWindowView.getDataContainer().addView(view);
        mListMtgUIDataInfo.add(0, mtgUIDataInfo);
        _changeMainDataView(mtgUIDataInfo, MtgDataContainer.CHANGE_MODE_INSERT);
    }

    @Override
    public void removeView(View view,int uid, int dataId, int dataType) {
        // The lookup is always by the AS type. For that type the three-argument lookup ignores
        // sourceId, so the first AS entry of uid is taken whatever dataId and dataType are.
        MtgUIDataInfo mtgUIDataInfo = _getDataInfoByUid(uid, String.valueOf(dataId), MtgDataType.kMeetingDataTypeAS);
        if(mtgUIDataInfo == null) {
            LOG.error("[appwiki]removeView dataInfo has remove");
            return;
        }

        mListMtgUIDataInfo.remove(mtgUIDataInfo);
        _removeDataWindow(mtgUIDataInfo);
        // With an AS entry the video-type test is false, so only a subscribed window of another
        // user is unsubscribed.
        if((mSelfUserInfo.getUid() != mtgUIDataInfo.dataWindowView.uid || mtgUIDataInfo.dataWindowView.dataType == MtgDataType.kMeetingDataTypeVideo)
                && mtgUIDataInfo.dataWindowView.mIsSubscribe) {
            _unSubscribeVideo(mtgUIDataInfo.dataWindowView);
        }
    }

    @Override
    public void openAudio() {
        _openAudio();
    }

    @Override
    public void closeAudio() {
        _closeAudio();
    }

    @Override
    public void openLocalVideo(String sourceId) {
        // A source with no own entry gives null, which _openLocalVideo accepts and skips after its
        // flag check.
        MtgUIDataInfo mtgUIDataInfo = _getDataInfoByUid(mSelfUserInfo.getUid(), sourceId, MtgDataType.kMeetingDataTypeVideo);
        _openLocalVideo(mtgUIDataInfo);
    }

    @Override
    public void closeLocalVideo(String sourceId) {
        MtgUIDataInfo mtgUIDataInfo = _getDataInfoByUid(mSelfUserInfo.getUid(), sourceId, MtgDataType.kMeetingDataTypeVideo);
        _clsoeLocalVideo(mtgUIDataInfo);
    }

    @Override
    public void setOrientation(int orientation) {
        if(orientation != mScreenOrientation) {
            mScreenOrientation = orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mMtgDataContainer.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            } else {
                mMtgDataContainer.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void setRenderMode(int mode) {
        int ret = 0;
        if( mRenderMode == mode) {
            LOG.error("[appwiki]setRenderMode not chagne");
        } else {
            mRenderMode = mode;
            DataWindowView dataWindowView = mMtgDataContainer.getMainDataWindwoView();
            if(dataWindowView != null && dataWindowView.mIsSubscribe ) {
                int curRenderMode = mode;
                int oldRenderMode = dataWindowView.renderMode;
                ret = mMtgEngine.addOrUpdateVideoCanvas(dataWindowView.getDataContainer(), dataWindowView.uid, mode, "#000000", dataWindowView.sourceId);
                LOG.error("[appwiki]setRenderMode AddOrUpdateVideoCanvas result " + ret + ",uid = " + dataWindowView.uid + ",sourceid = " + dataWindowView.sourceId + "curRenderMode = " + curRenderMode + "oldRenderMode = " + oldRenderMode);
                dataWindowView.renderMode = mode;
            }
        }
    }

    @Override
    public void setLiveStatus(boolean isLiveStatus) {
        if(mLiveStatus != isLiveStatus) {
            mLiveStatus = isLiveStatus;
            if(mSelfUserInfo.isLiveUser()) {
                for (UserInfo element : mListUserInfo) {
                    if(!element.isAudioClosed) {
                        _subscribeAudio(mLiveStatus, element.getUid());
                    }
                }
            }
        }
    }

    @Override
    public void setDataFrameChangeListener(IMtgVideoModuleKit.IMtgUIOnDataFrameChangeListener listener) {
        mOnDataFrameChangeListener = listener;
    }

    @Override
    public void setSubscribeListener(IMtgVideoModuleKit.IMtgUISubscribeListener subscribeListener) {
        mSubscribeListener = subscribeListener;
    }

    @Override
    public void setLayoutChangeListener(IMtgVideoModuleKit.IMtgUILayoutChangeListener listener) {
        // Forwarded to the container, so createView must have run.
        mMtgDataContainer.setLayoutChangeListener(listener);
    }

    @Override
    public void setVideoDialogShowListener(IMtgUIDialogShowListener listener) {
        mIMtgUIDialogShowListener = listener;
    }

    @Override
    public void onMtgVideoListContainerCollapsedView(boolean isCollpase) {
        int itemCount = mMtgDataContainer.getItemCount();
        for(int i = 0;i < itemCount;i++) {
            DataWindowView itemDataWindowView = mMtgDataContainer.getItemByIndex(i);
            if(itemDataWindowView.uid == mSelfUserInfo.getUid() && itemDataWindowView.dataType == MtgDataType.kMeetingDataTypeVideo) {
                if(!itemDataWindowView.mIsSubscribe) {
                    LOG.error("[appwki], not start video");
                } else {
                    if(isCollpase) {
                        mMtgEngine.removeVideoCanvas(itemDataWindowView.getDataContainer());
                    } else {
                        mMtgEngine.addOrUpdateVideoCanvas(itemDataWindowView.getDataContainer(), itemDataWindowView.uid, 3, "#000000", itemDataWindowView.sourceId);
                    }
                }
            } else {
                if (isCollpase) {
                    if (itemDataWindowView.mIsSubscribe) {
                        _unSubscribeVideo(itemDataWindowView);
                    }
                }
            }
        }
    }

    /**
     * With two or more sources, each window of the user gets its source name through
     * setMultiDisplayName; with exactly one, the plain display name is restored; with none,
     * nothing changes. Sources that have no window entry are skipped.
     */
    private void _updateSourceName(UserInfo userInfo) {
        int videoCount = userInfo.listVideoInfo.size();
        MtgUIDataInfo dataInfo = null;

        if(videoCount >= 2) {
            for (UserInfo.VideoInfo videoInfo : userInfo.listVideoInfo) {
                dataInfo = _getDataInfoByUid(userInfo.getUid(), videoInfo.getSourceId());
                if(dataInfo != null) {
                    mMtgDataContainer.setMultiDisplayName(dataInfo.dataWindowView, videoInfo.sourceName);
                }
            }
        } else if(videoCount == 1) {
            dataInfo = _getDataInfoByUid(userInfo.getUid(), userInfo.listVideoInfo.get(0).sourceId);
            if(dataInfo != null) {
                mMtgDataContainer.setDisplayName(dataInfo.dataWindowView);
            }
        }
    }

    /**
     * Walks with an explicit iterator so entries can be removed mid-walk. Entries with a null or
     * empty sourceId leave only the list; others also lose their window and, if subscribed, their
     * subscription.
     */
    private void _removeDataInfo(int uid) {
        Iterator<MtgUIDataInfo> iterator = mListMtgUIDataInfo.iterator();
        MtgUIDataInfo dataInfo = null;
        while(iterator.hasNext()) {
            dataInfo = iterator.next();
            if(uid == dataInfo.uid) {
                if(TextUtils.isEmpty(dataInfo.sourceId)) {
                    iterator.remove();
                } else {
                    iterator.remove();
                    _removeDataWindow(dataInfo);
                    if(dataInfo.dataWindowView.mIsSubscribe) {
                       _unSubscribeVideo(dataInfo.dataWindowView);
                    }
                }
            }
        }
    }

    /**
     * Returns false only for a null entry. When the main window goes, the first small window is
     * promoted in delete mode, which does not resubscribe the departing main; with no small
     * windows the main becomes empty.
     */
    private boolean _removeDataWindow(MtgUIDataInfo dataInfo) {
        boolean ret = false;
        if(dataInfo == null) {
            LOG.error("_removeDataWindow, dataInfo is null pointer");
            return ret;
        }

        DataWindowView dataWindowView = dataInfo.dataWindowView;

        if(dataWindowView.getWindowMode() == DataWindowView.WINDOW_MODE_MAIN) {
            // the main window is removed: promote the first small window
            MtgUIDataInfo smallDataInfo = _getFirstBindSmallWndDataInfo();
            _changeMainDataView(smallDataInfo, MtgDataContainer.CHANGE_MODE_DELETE);
        } else {
            mMtgDataContainer.removeItem(dataWindowView);
        }
        ret = true;
        return ret;
    }

    /**
     * Linear scan; the first record with the uid wins, and null means unknown.
     */
    private UserInfo _getUserInfoByUid(int uid) {
        for (UserInfo element : mListUserInfo) {
            if(uid == element.getUid()) {
                return element;
            }
        }

        return null;
    }

    /**
     * Stops at the first user with the uid and returns null if that user lacks the source;
     * sourceId must be non-null.
     */
    private UserInfo.VideoInfo _getVideoInfoByUid(int uid, String sourceId) {
        for (UserInfo userInfo : mListUserInfo) {
            if (uid == userInfo.getUid()) {
                for (UserInfo.VideoInfo videoInfo : userInfo.listVideoInfo) {
                    if(sourceId.equals(videoInfo.getSourceId())) {
                        return videoInfo;
                    }
                }
                return null;
            }
        }

        return null;
    }

    /**
     * Matches on uid and source across every data type; sourceId must be non-null.
     */
    private MtgUIDataInfo _getDataInfoByUid(int uid, String sourceId) {
        for(MtgUIDataInfo dataInfo: mListMtgUIDataInfo) {
            if(uid == dataInfo.uid && sourceId.equals(dataInfo.sourceId)) {
                return dataInfo;
            }
        }
        return null;
    }

    /**
     * For the AS type sourceId is ignored and the first AS entry of the uid matches. For any other
     * type the source must match, so sourceId must then be non-null.
     */
    private MtgUIDataInfo _getDataInfoByUid(int uid, String sourceId, int dataType) {
        for(MtgUIDataInfo dataInfo: mListMtgUIDataInfo) {
            if(uid == dataInfo.uid && dataType == dataInfo.dataType && (dataType == MtgDataType.kMeetingDataTypeAS || sourceId.equals(dataInfo.sourceId))) {
                return dataInfo;
            }
        }
        return null;
    }

    /**
     * Returns false and sends nothing when self is not presenter. The presenter publishes a
     * one-item layout holding only the new main entry, which the followers apply.
     */
    private boolean _sendMeetingSyncInfo(MtgUIDataInfo newMainDataInfo) {
        boolean ret = false;

        if(!mMtgControlKit.isSelfPresenter()) {
            return ret;
        }

        MtgSyncLayout syncLayout = new MtgSyncLayout();
        MtgSyncSubItem presentSync = new MtgSyncSubItem();
        presentSync.uid = newMainDataInfo.uid;
        presentSync.sourceID = newMainDataInfo.sourceId;
        presentSync.dataType = newMainDataInfo.dataType;
        syncLayout.vctSyncSubItem.add(presentSync);
        // The layout goes out through the meeting-control interface; followers receive it in
        // onModifyMeetingSyncLayout.
        mMtgControlKit.setMeetingSyncInfo(syncLayout);
        ret = true;
        return ret;
    }

    /**
     * Returns early when nothing would change. The new main is handled first: AS entries raise
     * zoom-in, open remote video is subscribed at profile 3 with mRenderMode, and own video gets
     * nothing. The container switch, relabel and presenter broadcast follow. The old main then
     * gets zoom-out or a small-size resubscribe. Example: presenter taps uid 9 while uid 4 is
     * main; 9 subscribes at (3, mRenderMode), layout [9] is sent, and 4 resubscribes at (1, 3).
     */
    private void _changeMainDataView(MtgUIDataInfo newMainInfo, int mode) {
        DataWindowView oldMainWinInfo = mMtgDataContainer.getMainDataWindwoView();

        // An empty sourceId on either side never counts as the same, so such entries always go
        // through the switch.
        if(newMainInfo != null && oldMainWinInfo != null
                && oldMainWinInfo.uid == newMainInfo.uid
                && !TextUtils.isEmpty(oldMainWinInfo.sourceId)
                && !TextUtils.isEmpty(newMainInfo.sourceId)
                && oldMainWinInfo.sourceId.equals(newMainInfo.sourceId)
                && oldMainWinInfo.dataType == newMainInfo.dataType) {
            LOG.error("[appwiki] changeMain datainfo not change");
            return;
        }

        if(newMainInfo != null) {
            if (newMainInfo.dataType == MtgDataType.kMeetingDataTypeAS) {
                mOnDataFrameChangeListener.onDataFrameChangeZoomIn(newMainInfo.uid, Integer.valueOf(newMainInfo.sourceId), newMainInfo.dataType);
            } else {
                if (newMainInfo.uid == mSelfUserInfo.getUid()) {
                    LOG.error("[appwiki] it's mine,do nothing");
                } else {
                    if (!newMainInfo.dataWindowView.mIsVideoClosed) {
                        LOG.error("[appwiki] changeMainDatView, subscribeVideo");
                        _subscribeVideo(newMainInfo.dataWindowView, 3, mRenderMode);
                    }
                }
            }

            // The container is switched before relabelling, since the label methods act on windows
            // in their new positions.
            mMtgDataContainer.switchItemData(newMainInfo.dataWindowView, mode);
            if(newMainInfo.dataType == MtgDataType.kMeetingDataTypeVideo) {
                UserInfo userInfo = _getUserInfoByUid(newMainInfo.uid);
                if(userInfo != null) {
                    _updateSourceName(userInfo);
                }
            }
            _sendMeetingSyncInfo(newMainInfo);
        } else {
            mMtgDataContainer.switchItemData(null, mode);
        }

        if(oldMainWinInfo != null) {
            if(oldMainWinInfo.dataType == MtgDataType.kMeetingDataTypeAS) {
                mOnDataFrameChangeListener.onDataFrameChangeZoomOut(oldMainWinInfo.uid, Integer.valueOf(oldMainWinInfo.sourceId), oldMainWinInfo.dataType);

            } else {
                if(oldMainWinInfo.uid == mSelfUserInfo.getUid()) {
                    LOG.error("[appwiki] old,it's mine,do nothing");
                } else {
                    if (!oldMainWinInfo.mIsVideoClosed) {
                        // In delete mode the old main window is leaving, so it is not
                        // resubscribed.
                        if (mode == MtgDataContainer.CHANGE_MODE_DELETE) {
                            LOG.error("[appwiki], chagneMainVideo, delete,do nothing");
                        } else {
                            LOG.error("[appwiki], chagneMainVideo, old,subscribeVideo");
                            // _subscribeVideo redoes the canvas only if the render mode differs.
                            // With mRenderMode = 3 the canvas stays and only the subscribe call is
                            // reissued at profile 1.
                            _subscribeVideo(oldMainWinInfo, 1, 3);
                        }
                    }
                }
            }

            // A former AS main gets its plain display name back, while a video main has all of its
            // user's labels recomputed.
            if(oldMainWinInfo.dataType == MtgDataType.kMeetingDataTypeAS) {
                MtgUIDataInfo dataInfo = _getDataInfoByUid(oldMainWinInfo.uid, oldMainWinInfo.sourceId, oldMainWinInfo.dataType);
                if(dataInfo != null) {
                    mMtgDataContainer.setDisplayName(dataInfo.dataWindowView);
                }
            } else {
                UserInfo userInfo = _getUserInfoByUid(oldMainWinInfo.uid);
                if (userInfo != null) {
                    _updateSourceName(userInfo);
                }
            }

        }
    }

    private MtgUIDataInfo _getBindSmallWndDataInfo(int itemIndex) {
        // Maps the small window at the given index back to its entry, matching on uid and source;
        // null when the index has no window or no entry.
        DataWindowView dataWindowView  = mMtgDataContainer.getSmallWinItem(itemIndex);
        return dataWindowView != null ? _getDataInfoByUid(dataWindowView.uid, dataWindowView.sourceId) : null;
    }

    private void _changeSmallViewData(MtgUIDataInfo newViewInfo, MtgUIDataInfo oldViewInfo, int mode) {
        // The container swaps which windows occupy the two small positions, using the given mode.
        mMtgDataContainer.switchItemDataBySmallView(newViewInfo.dataWindowView, oldViewInfo.dataWindowView, mode);
    }

    private MtgUIDataInfo _getFirstBindSmallWndDataInfo() {
        // Used to pick the replacement when the main window is removed.
        DataWindowView dataWindowView  = mMtgDataContainer.getFirstItem();
        return dataWindowView != null ? _getDataInfoByUid(dataWindowView.uid, dataWindowView.sourceId) : null;
    }

    private boolean _isFollowPresenter() {
        return mMtgControlKit.getFollowPresenter();
    }

    /**
     * True when self's uid is less than or equal to every user's uid; an empty list gives true.
     * The scan stops at the first smaller uid. Example: self 5 with users [5, 8, 3] returns false
     * at 3.
     */
    private boolean _isSelfMinimumUid(int selfUid) {
        UserInfo userInfo = null;
        boolean isMinimumUid = true;

        for(int i = 0; i < mListUserInfo.size(); i++) {
            userInfo = mListUserInfo.get(i);
            if(selfUid <= userInfo.getUid()) {
                isMinimumUid = true;
            } else {
                isMinimumUid = false;
                break;
            }
        }

        return isMinimumUid;
    }

    private DataWindowView _genetateSmallWindowView(MtgUIDataInfo dataInfo) {
        // Copies ids, flags and names from the entry, starts in small mode and links the entry
        // back to the view.
        DataWindowView dataWindowView = new DataWindowView(mContext);

        dataWindowView.uid = dataInfo.uid;
        dataWindowView.sourceId = dataInfo.sourceId;
        dataWindowView.dataType = dataInfo.dataType;
        dataWindowView.mIsVideoClosed = dataInfo.isVideoClosed;
        dataWindowView.mIsAudioClosed = dataInfo.isAudioClosed;
        dataWindowView.sourceName = dataInfo.sourceName;
        dataWindowView.displayName = dataInfo.userDisplayName;
        dataWindowView.setWindowMode(DataWindowView.WINDOW_MODE_SMALL);
        dataInfo.dataWindowView = dataWindowView;
        dataWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A client following the presenter cannot choose its own main window; the
                // presenter's choice is broadcast by _sendMeetingSyncInfo inside
                // _changeMainDataView.
                if(!_isFollowPresenter() || mMtgControlKit.isSelfPresenter()) {
                    _changeMainDataView(dataInfo, MtgDataContainer.CHANGE_MODE_EXCHANGE);
                }
            }
        });

        return dataWindowView;
    }

    private void _openSelfAV(int uid) {
        // Both guards only log and return: a uid other than self's, or own video with no bound
        // window, opens nothing.
        if(uid != mSelfUserInfo.getUid())  {
            LOG.error("[appwiki]_openSelfAV not self uid");
            return;
        }

        if(mSelfUIDataInfo == null) {
            LOG.error("[appwiki]_openSelfAV mSelfUIDataInfo is null");
            return;
        }
        // Camera first, then microphone; the microphone is not opened when the window guard
        // returns early.
        _openLocalVideo(mSelfUIDataInfo);
        _openAudio();
    }

    private void _openLocalVideo(MtgUIDataInfo dataInfo) {
        // Guarded by the self flag that onLocalVideoStatus maintains. On a client whose camera is
        // flagged open this does nothing, and a null entry also does nothing.
        if(!mSelfUserInfo.isVideoClosed) {
            LOG.error("_openLocalVideo,has open video");
            return;
        }

        if (dataInfo != null) {
            // The canvas is bound before the camera opens, at render mode 3 with a black
            // background. mIsSubscribe here marks own preview as shown, and the collapse handler
            // checks it.
            mMtgEngine.addOrUpdateVideoCanvas(dataInfo.dataWindowView.getDataContainer(), dataInfo.uid, 3, "#000000", dataInfo.sourceId);
            _openVideo(MtgUIMeetingInfo.getProfile(), dataInfo.sourceId);
            dataInfo.dataWindowView.mIsSubscribe = true;
            dataInfo.dataWindowView.refreshWindowZorder();
        }
    }

    private void _openVideo(int videoProfile, String sourceId){
        // A nonzero result is logged. Device startup failure or a missing Android permission also
        // raises the device-permission dialog, but only if a dialog listener is set.
        int ret = mMtgEngine.openVideo(videoProfile, sourceId);
        if(ret != 0) {
            LOG.error("open video error, ret = " + ret);
            if(ret == MtgErrorType.kErrorDeviceStartupFail || ret == MtgErrorType.kErrorAndroidNoPermission) {
                if(mIMtgUIDialogShowListener != null) {
                    mIMtgUIDialogShowListener.showDialog(MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION, null);
                }
            }
        }
    }

    private void _clsoeLocalVideo(MtgUIDataInfo dataInfo) {
        // Skipped when the self record already says closed. Otherwise the engine source is closed,
        // its canvas removed and the window marked not shown.
        if(mSelfUserInfo.isVideoClosed) {
            LOG.error("_clsoeLocalVideo,has open video");
            return;
        }

        if (dataInfo != null) {
            mMtgEngine.closeVideo(dataInfo.dataWindowView.sourceId);
            mMtgEngine.removeVideoCanvas(dataInfo.dataWindowView.getDataContainer());
            dataInfo.dataWindowView.mIsSubscribe = false;
        }
    }

    private void _openAudio() {
        // Guarded by the flag that onLocalAudioStatus maintains; failures handled like _openVideo.
        if (!mSelfUserInfo.isAudioClosed) {
            LOG.error("_openAudio,has open aduio");
            return;
        }

        int ret = mMtgEngine.openAudio();
        if(ret != 0) {
            LOG.error("open audio error, ret = " + ret);
            if(ret == MtgErrorType.kErrorDeviceStartupFail || ret == MtgErrorType.kErrorAndroidNoPermission) {
                if(mIMtgUIDialogShowListener != null) {
                    mIMtgUIDialogShowListener.showDialog(MtgUIDialogID.DLG_ID_SHOW_REQ_AUDIO_VIDEO_DEVICE_PERMISSION, null);
                }
            }
        }
    }

    private void _closeAudio() {
        // Does nothing when the self flag already says closed.
        if(mSelfUserInfo.isAudioClosed) {
            LOG.error("_closeAudio,has close aduio");
            return;
        }

        mMtgEngine.closeAudio();
    }

    private void _subscribeAudio(boolean isSubscribe, int uid) {
        // The engine call is made first; the listener, if set, hears the result afterwards
        // whatever the engine returned.
        if(isSubscribe) {
            mMtgEngine.subscribeAudio(uid);
        } else {
            mMtgEngine.unsubscribeAudio(uid);
        }

        if(mSubscribeListener != null) {
            mSubscribeListener.onModifySubscribeAudio(isSubscribe, uid);
        }
    }

    /**
     * The canvas is added or updated only when it is missing or the render mode changed; the
     * subscribe call is made every time. Example: a window with a canvas at mode 3 called with (1,
     * 3) keeps its canvas and only resubscribes at profile 1.
     */
    private void _subscribeVideo(DataWindowView dataWindowView, int videoProfile, int renderMode) {
        int ret = 0;

        int curRenderMode = renderMode;
        int oldRenderMode = dataWindowView.renderMode;

        if (!dataWindowView.mIsAddCanvas || curRenderMode != oldRenderMode) {

            ret = mMtgEngine.addOrUpdateVideoCanvas(dataWindowView.getDataContainer(), dataWindowView.uid, renderMode, "#000000", dataWindowView.sourceId);
            LOG.error("[appwiki]_subscribeVideo AddOrUpdateVideoCanvas result " + ret+ ",uid = " + dataWindowView.uid + ",sourceid = " + dataWindowView.sourceId +"curRenderMode = "+curRenderMode+ "oldRenderMode = "+oldRenderMode);
            dataWindowView.mIsAddCanvas = true;
            dataWindowView.renderMode = renderMode;
        } else {
            LOG.error("[appwiki]_subscribeVideo has addOrUpdateVideoCanvas,uid = " + dataWindowView.uid + ",sourceid = " + dataWindowView.sourceId);
        }

        // mIsSubscribe is set before, and whatever, the engine returns; the listener hears only a
        // zero result.
        dataWindowView.mIsSubscribe = true;
        ret = mMtgEngine.subscribeVideo(dataWindowView.uid, videoProfile, dataWindowView.sourceId);
        LOG.error("[appwiki]_subscribeVideo SubscribeVideo result " + ret+ ",uid = " + dataWindowView.uid + ",sourceid = " + dataWindowView.sourceId + ",dataType = " + dataWindowView.dataType);
        dataWindowView.refreshWindowZorder();
        if(ret == 0 && mSubscribeListener != null) {
            mSubscribeListener.onModifySubscribeVideo(true, dataWindowView.uid, dataWindowView.sourceId);
        }
    }

    private void _unSubscribeVideo(DataWindowView dataWindowView) {
        // Unsubscribes and removes the canvas, then clears both flags so the next subscribe
        // re-adds the canvas. The listener is told whatever the results were.
        int ret = mMtgEngine.unsubscribeVideo(dataWindowView.uid, dataWindowView.sourceId);
        int ret1 = mMtgEngine.removeVideoCanvas(dataWindowView.getDataContainer());
        LOG.error("[appwiki]_unSubscribeVideo=,uid=" + dataWindowView.uid + ",sourceID = " + dataWindowView.sourceId+",dataType = " + dataWindowView.dataType + ",result = " + ret+",removeCanvas result1 = "+ret1);
        dataWindowView.mIsSubscribe = false;
        dataWindowView.mIsAddCanvas = false;

        if(mSubscribeListener != null) {
            mSubscribeListener.onModifySubscribeVideo(false, dataWindowView.uid, dataWindowView.sourceId);
        }
    }

    /**
     * One displayed window's data. Flags start closed; dataWindowView is set by
     * _genetateSmallWindowView. As a non-static inner class it is created through an instance of
     * the outer class.
     */
    public class MtgUIDataInfo {
        public int uid;
        public String userDisplayName;
        public int dataType;
        public boolean isVideoClosed = true;
        public boolean isAudioClosed = true;
        public String sourceId;
        public String sourceName;
        public DataWindowView dataWindowView;
    }

    /**
     * Cached meeting user. Audio and video flags start closed until the status callbacks report
     * otherwise; listVideoInfo holds one record per registered source.
     */
    private class UserInfo {
        private String userName;
        private String userDisplayName;
        private int uid;
        private byte clientType;
        private byte userType;
        public ArrayList<VideoInfo> listVideoInfo = new ArrayList<>();
        public boolean isAudioClosed = true;
        public boolean isVideoClosed = true;


        public UserInfo(int uid, String userDisplayName, String userName, byte clientType, byte userType) {
            this.userName = userName;
            this.userDisplayName = userDisplayName;
            this.uid =uid;
            this.clientType = clientType;
            this.userType = userType;
        }

        /**
         * Resets ids, type, flags and sources, but keeps both names.
         */
        public void clear() {
            uid = 0;
            clientType = 0;
            isAudioClosed = true;
            isVideoClosed = true;
            listVideoInfo.clear();
            userType = 0;
        }

        public String getUserName(){
            return userName;
        }
        public String getUserDisplayName() {
            return userDisplayName;
        }
        public int getUid() {
            return uid;
        }
        public byte getClientType() {
            return clientType;
        }
        public void setUserDisplayName(String userDisplayName) {
            this.userDisplayName = userDisplayName;
        }
        public byte getUserType() {
            return userType;
        }

        /**
         * userType 3 is the value this class treats as a live user; it gates remote audio
         * subscription together with mLiveStatus.
         */
        public boolean isLiveUser() {
            return  userType == 3;
        }

        /**
         * One published source of a user. sourceName stays null until onModifyVideoSourceName sets
         * it.
         */
        public class VideoInfo {
            private String sourceId;
            public String sourceName;

            public VideoInfo(String sourceId) {
                this.sourceId = sourceId;
            }
            public String getSourceId() {
                return sourceId;
            }
        }
    }

}
