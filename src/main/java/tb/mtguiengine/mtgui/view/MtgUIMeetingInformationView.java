/*
 * Fills a read-only panel with meeting details each time it is shown. Topic, start time and type
 * come from control-kit parameters, and the rest from the meeting config. The host row shows the
 * host password to the host and the host's name to everyone else. onModifyHost redraws that row
 * when the local user gains or loses the role.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.macros.MtgInterfaceIdType;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

public class MtgUIMeetingInformationView extends MtgUIBasePopupContent {

    TextView mTvMeetingID;
    TextView mTvMeetingTopic;
    TextView mTvMeetingStartTime;
    TextView mTvMeetingDuration;
    TextView mTvMeetingMeetingPwd;
    TextView mTvMeetingHostPwd;
    TextView mTvMeetingType;
    TextView mTvMeetingPrivacy;
    TextView mTvMeetingHost;


    @Override
    protected View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_meeting_information, parent, false);
        mTvMeetingID = view.findViewById(R.id.tv_meeting_information_meeting_id);
        mTvMeetingTopic = view.findViewById(R.id.tv_meeting_information_meeting_topic);
        mTvMeetingStartTime = view.findViewById(R.id.tv_meeting_information_start_time);
        mTvMeetingDuration = view.findViewById(R.id.tv_meeting_information_meeting_duration);
        mTvMeetingMeetingPwd = view.findViewById(R.id.tv_meeting_information_meeting_password);
        mTvMeetingHostPwd = view.findViewById(R.id.tv_meeting_information_host_pwd);
        mTvMeetingType = view.findViewById(R.id.tv_meeting_information_meeting_type);
        mTvMeetingPrivacy = view.findViewById(R.id.tv_meeting_information_meeting_privacy);
        mTvMeetingHost = view.findViewById(R.id.tv_meeting_information_host);
        return view;
    }

    @Override
    public void onShow() {
        // The kit is looked up again from the engine singleton here, while _updateHostInformation
        // uses the inherited mMtgControlKit.
        MtgControlKit mtgControlKit =  (MtgControlKit) MtgEngine.shareInstance().getInterface(MtgInterfaceIdType.kIidMeetingCtrl);
        SimpleDateFormat sdDate = new SimpleDateFormat("yyyy年MM月dd日HH:mm",Locale.getDefault());
        // The start time is in seconds. Multiplying by 1000L widens to long first: 3,000,000 ×
        // 1000 = 3,000,000,000 would overflow an int, whose maximum is 2,147,483,647. A missing
        // parameter gives 0, the epoch.
        String szDateForm = sdDate.format(new Date(mtgControlKit.findParamInt("meetingStartTime", 0) * 1000L));

        // Concatenating with an empty string passes a String to setText.
        mTvMeetingID.setText("" + mMtgUIMeetingConfig.getMeetingId());
        mTvMeetingTopic.setText(mtgControlKit.findParamString("meetingTopic", ""));
        mTvMeetingStartTime.setText(szDateForm);
        mTvMeetingDuration.setText(_formatTime(mMtgUIMeetingConfig.getDuration()));
        mTvMeetingMeetingPwd.setText(mMtgUIMeetingConfig.getMeetingPwd());
        // A type of 1 gets the first label, and any other value, including a missing one, gets the
        // second. Privacy below follows the same rule.
        mTvMeetingType.setText(1==mtgControlKit.findParamInt("meetingType", 0) ? "管控" : "讨论");
        mTvMeetingPrivacy.setText(1==mMtgUIMeetingConfig.getMeetingPrivacy() ? "内部" : "公开");
        // For a non-host, _updateHostInformation replaces this with the host display name right
        // away.
        mTvMeetingHostPwd.setText(mMtgUIMeetingConfig.getHostPwd());
        _updateHostInformation();
    }

    public void onModifyHost(int oldUid, int newUid) {
        if (!isHidden()) {
            // Only changes that involve the local user, as old or new host, redraw the row.
            if (oldUid == mUserInfo.getUid() || newUid == mUserInfo.getUid()) {
                _updateHostInformation();
            }
        }
    }

    private void _updateHostInformation() {
        if (mMtgControlKit.isSelfHost()) {
            mTvMeetingHost.setText(R.string.mtgui_meeting_information_host_password);
            mTvMeetingHostPwd.setText(mMtgUIMeetingConfig.getHostPwd());
        } else {
            mTvMeetingHost.setText(R.string.mtgui_meeting_information_host);
            mTvMeetingHostPwd.setText(mMtgUIMeetingConfig.getHostDisplayName());
        }
    }

    private String _formatTime(long time) {
        // time is in seconds and the leftover seconds are dropped. 3660 gives 1 hour 1 minute,
        // 3600 gives hours only, 1800 gives 30 minutes, and 59 gives 0 minutes.
        long hour = time / 60 / 60;
        long minute = time / 60 % 60;
        return hour <= 0 ? minute + "分钟" : minute == 0 ? hour + "小时" : hour + "小时" + minute + "分钟";
    }

    @Override
    public void destroyView() {
        super.destroyView();
    }
}
