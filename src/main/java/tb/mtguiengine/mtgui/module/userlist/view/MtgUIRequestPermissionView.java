/*
 * Builds a popup with an audio switch and a video switch; turning a switch on sends a permission
 * request through the inherited control kit, and turning it off withdraws that request. Each
 * permission, request or video-device callback re-reads the inherited user info and resyncs the
 * switches: checked state, enabled state, and a spinning loading icon while a request is pending.
 * When the user has more than one video source, the single video switch is hidden and a device
 * list is shown instead. createView must run before any callback, because it looks up the views
 * and loads the rotate animation that the update methods use.
 */
package tb.mtguiengine.mtgui.module.userlist.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;

import tb.mtgengine.mtg.macros.MtgPermission;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.switchbutton.MtgUISwitchButton;

/**
 *
 * 成员申请发言或开启视频权限控件
 */
public class MtgUIRequestPermissionView extends MtgUIBasePopupContent
{
    private MtgUISwitchButton mSbPermissionAudio;
    private MtgUISwitchButton mSbPermissionVideo;
    private ImageView mIvPermissionAudioLoading;
    private ImageView mIvPermissionVideoLoading;
    private RecyclerView mRvPermissionVideoDevice;  // 视频设备列表

    /**
     * A single rotation animation shared by both loading icons; it is started on an icon while
     * that request is pending and cleared once the request ends.
     */
    private Animation mRotateAnim;


    @Override
    protected View createView(Context context, ViewGroup parent)
    {
        // Inflated with attachToRoot false, so the parent only supplies layout params and the
        // caller decides where the view is attached.
        View view= LayoutInflater.from(context).inflate(R.layout.view_meeting_request_permission, parent, false);
        _initView(view);
        _initListener();

        mRotateAnim= AnimationUtils.loadAnimation(mContext, R.anim.anim_permission_loading_rotate);
        // A linear interpolator keeps the spin at constant speed instead of easing in and out.
        mRotateAnim.setInterpolator(new LinearInterpolator());
        return view;
    }

    private void _initView(View view)
    {
        mSbPermissionAudio= view.findViewById(R.id.sb_meeting_permission_audio);
        mSbPermissionVideo= view.findViewById(R.id.sb_meeting_permission_video);

        mIvPermissionAudioLoading= view.findViewById(R.id.iv_meeting_permission_audio_loading);
        mIvPermissionVideoLoading= view.findViewById(R.id.iv_meeting_permission_video_loading);
        mRvPermissionVideoDevice= view.findViewById(R.id.lv_meeting_permission_video_device);
    }

    private void _initListener()
    {
        // Checking sends an audio request and unchecking withdraws it; the switch is disabled when
        // there is no audio device or audio is already granted.
        mSbPermissionAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mMtgControlKit.reqPermission(MtgPermission.kMeetingPermissionAudio);
                }
                else{
                    mMtgControlKit.giveupReqPermission(MtgPermission.kMeetingPermissionAudio);
                }
            }
        });

        mSbPermissionVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the first video source is used, which matches the single-switch layout
                // shown when the user has at most one source.
                MtgUserVideo userVideo= mUserInfo.getVctVideoInfo().get(0);
                if(isChecked){
                    mMtgControlKit.reqVideoPermission(userVideo.getSourceID());
                }
                else{
                    mMtgControlKit.giveupReqVideoPermission(userVideo.getSourceID());
                }
            }
        });


    }

    @Override
    public void onShow()
    {
        // Both sections resync each time the popup appears, so it reflects the current state
        // rather than the state when it was last shown.
        _notifyAudioViewShow();
        _notifyVideoViewShow();
    }

    public void onSelfHostChange()
    {
        // When the host role changes, the popup closes if it is showing; the user list module also
        // hides the button that opens it for a host.
        if(!isHidden())
        {
            dismiss();
        }
    }

    /*
     用户音频发言权限变化
    */
    @Override
    public void onUserPermissionChange(int permission)
    {
        _notifyAudioViewShow();
    }
    /*
     用户音频发言申请权限变化
    */
    @Override
    public void onUserReqPermissionChange(int reqPermission)
    {
        // A change in the request flag only affects the switch and spinner, which is exactly what
        // _updateSingleAudioShow refreshes.
        _updateSingleAudioShow();
    }

    /*
     用户视频发言权限变化
    */
    @Override
    public void onUserVideoPermissionChange(String sourceID, int permission)
    {
        // The sourceID and permission arguments are ignored; the whole video section is
        // re-evaluated from the user info.
        _notifyVideoViewShow();
    }

    /*
     用户视频发言申请权限变化
    */
    @Override
    public void onUserVideoReqPermissionChange(String sourceID, int reqPermission)
    {
        _notifyVideoViewShow();
    }

    /*
      视频源名字发生变化
     */
    @Override
    public void onUserVideoSourceNameChange(String sourceID, String sourceName)
    {
        _notifyVideoViewShow();
    }

    private void _notifyAudioViewShow()
    {
        _updateSingleAudioShow();
    }

    /**
     * Chooses the layout by the number of video sources. With more than one, the switch is hidden
     * and the device list shown; with one or none, the reverse. For example, two cameras give a
     * size of 2, so the list appears. Visibility is only changed when it differs from the target.
     */
    private void _notifyVideoViewShow()
    {
        //多视屏设备时显示设备列表
         if(mUserInfo.getVctVideoInfo().size()>1)
         {
             if(mSbPermissionVideo.getVisibility()==View.VISIBLE)
             {
                 mSbPermissionVideo.setVisibility(View.GONE);
             }
             if(mRvPermissionVideoDevice.getVisibility()!=View.VISIBLE)
             {
                 mRvPermissionVideoDevice.setVisibility(View.VISIBLE);
             }
         }
         else //单视频设备时显示单个开关
         {
             if(mSbPermissionVideo.getVisibility()!=View.VISIBLE)
             {
                 mSbPermissionVideo.setVisibility(View.VISIBLE);
             }
             if(mRvPermissionVideoDevice.getVisibility()==View.VISIBLE)
             {
                 mRvPermissionVideoDevice.setVisibility(View.GONE);
             }
             // Only the single-switch path resyncs the switch here; this method does not touch the
             // device list's contents.
             _updateSingleVideoShow();
         }
    }

    @Override
    public void onUserVideoDeivceAdd(MtgUserVideo userVideo)
    {
        // Adding or removing a device can cross the one-source threshold, so the layout is chosen
        // again.
        _notifyVideoViewShow();
    }

    @Override
    public void onUserVideoDeviceRemove(MtgUserVideo userVideo)
    {
        _notifyVideoViewShow();
    }

    //只有一个音频设备情况下更新单个音频开关显示
    private void _updateSingleAudioShow()
    {
        // The spinner is updated first so it is correct even when one of the early returns below
        // fires.
        _updateAudioReqLoadingShow();

        // The checks run in order. No device forces the switch off and disabled; a grant forces it
        // on and disabled; otherwise the switch mirrors the pending request and stays enabled.
        // Example: a device is present, there is no grant and a request is pending, giving a
        // switch that is checked and enabled.
        if(!mUserInfo.hasAudioDevice())//无音频设备
        {
            if(mSbPermissionAudio.isChecked())
            {
                mSbPermissionAudio.setCheckedImmediatelyNoEvent(false);
            }
            mSbPermissionAudio.setEnabled(false);
            return;
        }

        if(mUserInfo.hasPermissionAudio())//音频已授权
        {
            if(!mSbPermissionAudio.isChecked())
            {
                mSbPermissionAudio.setCheckedImmediatelyNoEvent(true);
            }
            mSbPermissionAudio.setEnabled(false);
            return;
        }

        //有音频设备，未授权
        if(mSbPermissionAudio.isChecked()!=mUserInfo.hasReqPermissionAudio()) {
            // The checked state is written only when it disagrees with the pending-request flag.
            mSbPermissionAudio.setCheckedImmediatelyNoEvent(mUserInfo.hasReqPermissionAudio());
        }
        mSbPermissionAudio.setEnabled(true);
    }
    //只有一个视频设备情况下更新单个视频开关显示
    private void _updateSingleVideoShow()
    {
        if(!mUserInfo.hasVideoDevice())//无视频设备
        {
            if(mSbPermissionVideo.isChecked())
            {
                mSbPermissionVideo.setCheckedImmediatelyNoEvent(false);
            }
            mSbPermissionVideo.setEnabled(false);
            // With no source, null is passed, which hides the video spinner.
            _updateVideoReqLoadingShow(null, mIvPermissionVideoLoading);
            return;
        }

        MtgUserVideo userVideo= mUserInfo.getVctVideoInfo().get(0);
        // The spinner follows the pending request of the first source only.
        _updateVideoReqLoadingShow(userVideo, mIvPermissionVideoLoading);
        if(userVideo.hasPermissionVideo())//视频已授权
        {
            if(!mSbPermissionVideo.isChecked())
            {
                mSbPermissionVideo.setCheckedImmediatelyNoEvent(true);
            }
            mSbPermissionVideo.setEnabled(false);
            return;
        }

        //有视频设备，未授权
        if(mSbPermissionVideo.isChecked()!=mUserInfo.hasReqPermissionVideo()) {
            mSbPermissionVideo.setCheckedImmediatelyNoEvent(userVideo.hasReqPermissionVideo());
        }
        // Enabled so the user can send or withdraw the request.
        mSbPermissionVideo.setEnabled(true);
    }

    //更新音频的申请加载框显示
    private void _updateAudioReqLoadingShow()
    {
        if(mUserInfo.hasReqPermissionAudio())
        {
            if(mIvPermissionAudioLoading.getVisibility()!=View.VISIBLE) {
                mIvPermissionAudioLoading.setVisibility(View.VISIBLE);
            }
            // startAnimation is called on every update while the request is pending, which
            // restarts the spin from its beginning.
            mIvPermissionAudioLoading.startAnimation(mRotateAnim);
        }
        else
        {
            if(mIvPermissionAudioLoading.getVisibility()==View.VISIBLE) {
                // The animation is cleared before the icon is hidden, and only if the icon was
                // visible.
                mIvPermissionAudioLoading.clearAnimation();
                mIvPermissionAudioLoading.setVisibility(View.GONE);
            }
        }
    }

    //更新视频的申请加载框显示
    private void _updateVideoReqLoadingShow(MtgUserVideo userVideo,View view)
    {
        // The icon to update is passed in; a null source counts as no pending request and hides
        // the icon.
        if(userVideo!=null &&userVideo.hasReqPermissionVideo())
        {
            if(view.getVisibility()!=View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            view.startAnimation(mRotateAnim);
        }
        else
        {
            if(view.getVisibility()==View.VISIBLE) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }
        }
    }

    private boolean _hasPermissionAll()
    {
        return mUserInfo.hasPermissionVideoAll()&&mUserInfo.hasPermissionAudio();
    }

    private void _reqVideoPermissionAll()
    {
        for(int i=0;i<mUserInfo.getVctVideoInfo().size();++i)
        {
            MtgUserVideo userVideo= mUserInfo.getVctVideoInfo().get(i);
            if(!userVideo.hasPermissionVideo()&&!userVideo.hasReqPermissionVideo())
            {
                mMtgControlKit.reqVideoPermission(userVideo.getSourceID());
            }
        }
    }

    private void _giveupReqVideoPermissionAll()
    {
        for(int i=0;i<mUserInfo.getVctVideoInfo().size();++i)
        {
            MtgUserVideo userVideo= mUserInfo.getVctVideoInfo().get(i);
            if(!userVideo.hasPermissionVideo()&&userVideo.hasReqPermissionVideo())
            {
                mMtgControlKit.giveupReqVideoPermission(userVideo.getSourceID());
            }
        }
    }
}
