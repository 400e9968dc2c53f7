/*
 * Turns an incoming link into a meeting join: it unescapes the data URI, takes site, meeting type
 * and meeting ID from its path, and hands them to MainActivity as extras. When the application
 * says a meeting is already running, it first asks the user; on OK it registers
 * JoinMeetingListener and leaves that meeting, and the listener's onMeetingLeft forwards the link
 * and site instead. The activity sets no layout and finishes once it hands off or the user
 * cancels. _parseLink sets mJoinLink and mSiteName, and the listener reads them later, so parsing
 * has to finish before the leave callback arrives.
 */
package com.dorraria.wkimtiandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.macros.UIBaseMarcs;

import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;

public class LinkJoinActivity extends Activity {
    private static final String TAG = "LinkJoinActivity";
    /**
     * Cast from getApplication in _initData; its in-meeting flag picks which path _parseLink
     * takes.
     */
    private MyApp mMyApp = null;
    /**
     * The same dialog id, 1, is used both to show and to close the query dialog.
     */
    private MtgUIDialogMgr mdlgMgr = null;
    /**
     * Holds the unescaped link without its scheme, or null when the path has fewer than three
     * segments; the listener forwards it unchanged, so it may be null there.
     */
    private String mJoinLink = null;
    private String mSiteName = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before _parseLink, which reads mMyApp and mdlgMgr.
        _initData();
        _parseLink();
    }
    /**初始化数据*/
    private void _initData() {
        mMyApp = (MyApp) getApplication();

        mdlgMgr = new MtgUIDialogMgr();
    }
    /**
     * 解析Joinlink并跳转
     * */
    private void _parseLink() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Null when the activity is started without a data URI; parsing is then skipped.
        Uri uri = intent.getData();
        if (uri != null) {
            mJoinLink =  uri.toString();
            // chars[i] is what escapes[i] is turned back into, so both arrays must stay the same length
            // and aligned.
            String[] chars = {"-","\\", "/", ":", "*", "?", "\"", "<", ">", "|","%"};
            String[] escapes = {"—","-A","-B","-C","-D","-E","-F","-G","-H","-I","-J"};
            // Order matters: the dash form is restored last, so a restored dash is not read as an
            // escape, e.g. "x-Cy" becomes "x:y" and "x—Cy" becomes "x-Cy".
            for (int i = escapes.length - 1; i >= 0; i--) {
                if (mJoinLink.contains(escapes[i])){
                    mJoinLink = mJoinLink.replace(escapes[i],chars[i]);
                }
            }
            // Drops the first 7 characters, the scheme "xxxx://".
            mJoinLink = mJoinLink.substring(Math.min(7, mJoinLink.length()),mJoinLink.length());
            // Takes the text between the first and second "//".
            String[] linkParts = mJoinLink.split("//");
            // If no "//" follows the removed scheme, this is empty, its split gives one element,
            // and the length check below rejects the link.
            String joinConfInfo = linkParts.length > 1 ? linkParts[1] : "";
            String[] meetingInfos = joinConfInfo.split("/");
            // A link without them is taken as no link: the bundle stays empty.
            if (meetingInfos.length < 3) {
                mJoinLink = null;
            } else {
                bundle.putString(UIBaseMarcs.TB_JOIN_LINK, mJoinLink);
                // Only the first three segments are used: for "site/type/id/extra" the site is
                // "site", the type "type" and the ID "id", and "extra" is ignored.
                String meetingSite = meetingInfos[0];
                bundle.putString(UIBaseMarcs.TB_SITE_NAME, meetingSite);
                mSiteName = meetingSite;
                String meetingType = meetingInfos[1];
                bundle.putString(UIBaseMarcs.TB_MEETING_TYPE, meetingType);
                String meetingId = meetingInfos[2];
                bundle.putString(UIBaseMarcs.TB_MEETING_ID, meetingId);
            }
        }
        // With no data URI or no meeting in it the bundle stays empty and MainActivity gets no extras.
        if (mMyApp == null)
            Log.i("LinkJoinActivity", "+++++++++++++Application is null+++++++++++++++");
        else if (mMyApp.getIsInMeeting()) {
            // Cancel closes the dialog and finishes; OK leaves the current meeting, and this
            // activity stays open until onMeetingLeft fires.
            mdlgMgr.showDialog(1, this, R.string.contentDescription, R.string.dlg_msg_query_already_in_conf,
                    R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 如果正在会议，不做任何操作
                            mdlgMgr.closeDlg(1);

                            finish();
                        }
                    },
                    R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 如果正在会议，退出会议后再作加入会议处理
                            mdlgMgr.closeDlg(1);

                            // The listener is set before leaveMeeting so the leave result reaches
                            // this activity.
                            MtgUISDK.getInstance().setMeetingListener(new JoinMeetingListener());
                            MtgUISDK.getInstance().leaveMeeting();
                        }
                    });
        } else {
                Log.i(TAG, "mJoinLink==" + mJoinLink);
                Intent intentToMainActivity = new Intent(this, MainActivity.class);
                intentToMainActivity.putExtras(bundle);
                startActivity(intentToMainActivity);
                finish();
        }
    }
    /**
     * 监听会议创建/加入/退出等状态事件
     * */
    private class JoinMeetingListener implements IMtgUIMeetingListener{

        @Override
        public void onMeetingCreated(long result, String mtgID) {

        }

        @Override
        public void onMeetingJoined(long result, MtgUser userInfo) {

        }

        //会议退出后跳转至主页
        @Override
        public void onMeetingLeft(long result) {
            // The listener is reset and the flags updated before MainActivity starts, so it sees
            // the app as out of a meeting with joining allowed.
            MtgUISDK.getInstance().setMeetingListener(null);
            mMyApp.setIsInMeeting(false);
            mMyApp.setIsClickJoin(true);
            // Unlike the direct path, only the link and site go into this bundle; meeting type and
            // ID are not forwarded.
            Bundle bundle = new Bundle();
            bundle.putString(UIBaseMarcs.TB_JOIN_LINK, mJoinLink);
            bundle.putString(UIBaseMarcs.TB_SITE_NAME, mSiteName);
            Intent intent = new Intent(LinkJoinActivity.this, MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            LinkJoinActivity.this.finish();
        }

        @Override
        public void onMeetingClose(long result) {

        }

        @Override
        public void onMeetingDisconnect(long result) {

        }

        @Override
        public void onUserJoined(MtgUser userInfo) {

        }

        @Override
        public void onUserUpdate(MtgUser userInfo) {

        }

        @Override
        public void onUserLeft(MtgUser userInfo) {

        }

        @Override
        public Object onNotification(int msgID, Object param) {
            // Every notification gets null back, and the other callbacks do nothing; only
            // onMeetingLeft acts.
            return null;
        }
    }
}
