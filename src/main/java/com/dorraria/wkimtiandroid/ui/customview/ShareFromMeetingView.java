/*
 * Builds the in-meeting share popup with four actions: WeChat message, QQ share, QR code dialog
 * and copying the link. createView wires the buttons and creates the WeChat and QQ API objects.
 * onShow parses the meeting's JSON config into the link, id, topic, host and time fields that
 * every action reads. A QQ share keeps its result listener, so onActivityResult can hand activity
 * results to the Tencent SDK.
 */
package com.dorraria.wkimtiandroid.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.macros.UIBaseMarcs;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

import tb.mtguiengine.mtgui.model.MtgUIShareInfo;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * 会议中分享（更多 → 分享）：会议模块通过 onNotification(0, MtgUIShareInfo) 取得本视图，放入会议的弹窗。
 * 与首页 ShareToThirdView 相同的四种分享（微信、QQ、二维码、复制链接），会议信息取自入会参数 JSON。
 * QQ 的分享结果由 MainActivity 的 onActivityResult 转交本视图的 onActivityResult。
 */
public class ShareFromMeetingView extends MtgUIBasePopupContent implements View.OnClickListener {
    private static final String TAG = "ShareFromMeetingView";
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";     // 微信 appid，与 ShareToThirdView 相同
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";         // QQ appid，与 ShareToThirdView 相同

    private MtgUIShareInfo mShareInfo = null;
    private IWXAPI mWXApi = null;
    private Tencent mTencent = null;
    /**
     * Created by the first QQ share and replaced on each later one; while it is null,
     * onActivityResult does nothing.
     */
    private IUiListener mUiListener = null;

    private String mstrMeetingUrl = null;       // 会议链接
    private String mstrMeetingId = null;        // 会议号
    private String mstrMeetingTopic = null;     // 会议主题
    private String mstrHostDisplayName = null;  // 会议主持人
    private String mstrMeetingTime = null;      // 会议时间（日期 开始-结束）

    public ShareFromMeetingView(MtgUIShareInfo info) {
        mShareInfo = info;
    }

    @Override
    protected View createView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_from_meeting, viewGroup, false);
        view.findViewById(R.id.share_meeting_tv_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_meeting_tv_qq).setOnClickListener(this);
        view.findViewById(R.id.share_meeting_tv_qr_code).setOnClickListener(this);
        view.findViewById(R.id.share_meeting_tv_copy_link).setOnClickListener(this);

        mWXApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        // The app id is registered before any sendReq; the QQ instance is created with the
        // application context.
        mWXApi.registerApp(WX_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
        return view;
    }

    @Override
    protected void onShow() {
        // The config is parsed again on every show, so the fields follow the latest config.
        _parseMeetingConfig(mShareInfo.getMeetingConfig());
    }

    @Override
    public void onClick(View view) {
        if (R.id.share_meeting_tv_wechat == view.getId()) {
            _shareToWeChat();
        } else if (R.id.share_meeting_tv_qq == view.getId()) {
            _shareToQQ();
        } else if (R.id.share_meeting_tv_qr_code == view.getId()) {
            _shareQRCode();
        } else if (R.id.share_meeting_tv_copy_link == view.getId()) {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("short_link", mstrMeetingUrl));
            MtgUICustomToastUtils.showCustomTips(mContext, R.string.share_copy_success);
        }
    }

    /**
     * QQ 分享的结果交给腾讯 SDK 处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mUiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
        }
    }

    /**
     * 解析入会参数中的分享信息：startTime 为毫秒时间戳，duration 为秒；没有 startTime 时用 meetingStartTime 文本
     */
    private void _parseMeetingConfig(String meetingConfig) {
        // optString reads missing keys as empty strings. A JSONException, e.g. from malformed JSON
        // or a non-numeric start time, stops parsing at that point and leaves the remaining fields
        // at their previous values, which are null on the first show.
        try {
            JSONObject json = new JSONObject(meetingConfig);
            mstrMeetingUrl = json.optString(UIBaseMarcs.TB_SHARE_MEETING_URL);
            mstrMeetingId = json.optString(UIBaseMarcs.TB_SHARE_MEETING_ID);
            mstrMeetingTopic = json.optString(UIBaseMarcs.TB_SHARE_MEETING_TOPIC);
            mstrHostDisplayName = json.optString(UIBaseMarcs.TB_SHARE_MEETING_HOST_DISPLAY_NAME);
            if (json.has(UIBaseMarcs.TB_SHARE_STARTTIME)) {
                long start = json.getLong(UIBaseMarcs.TB_SHARE_STARTTIME);
                // Duration is in seconds and counts as 0 when missing: a start at 09:00 with
                // duration 5400 gives an end of 10:30, shown as the start's date and time followed
                // by -10:30, both in the device's default time zone.
                long end = start + json.optLong(UIBaseMarcs.TB_SHARE_MEETING_DURATION) * 1000;
                mstrMeetingTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(start)
                        + "-" + new SimpleDateFormat("HH:mm").format(end);
            } else {
                mstrMeetingTime = json.optString(UIBaseMarcs.TB_SHARE_MEETING_STARTTIME);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse meeting config failed", e);
        }
    }

    private void _shareToWeChat() {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = mstrMeetingUrl;
        WXMediaMessage msg = new WXMediaMessage(webObj);
        // Title and description come from format strings filled with the topic, then with the id,
        // host and time in that order.
        msg.title = String.format(mContext.getString(R.string.share_wechat_title), mstrMeetingTopic);
        msg.description = String.format(mContext.getString(R.string.share_wechat_description),
                mstrMeetingId, mstrHostDisplayName, mstrMeetingTime);
        msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "rtConfShare";
        req.message = msg;
        // The session scene sends to a single chat; if the app is not installed, only a toast is
        // shown.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (mWXApi.isWXAppInstalled()) {
            mWXApi.sendReq(req);
        } else {
            Toast.makeText(mContext, R.string.share_no_wx_app, Toast.LENGTH_LONG).show();
        }
    }

    private void _shareToQQ() {
        // The new listener replaces the previous one, so onActivityResult delivers to the latest
        // share's callbacks, which only log the outcome.
        mUiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.d(TAG, "分享成功\n" + o);
            }

            @Override
            public void onError(UiError uiError) {
                Log.d(TAG, "分享失败\n" + uiError);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "分享取消");
            }
        };
        Uri uri = Uri.parse(mstrMeetingUrl);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", String.format(mContext.getString(R.string.share_qq_title), mstrMeetingTopic));
        params.putString("summary", String.format(mContext.getString(R.string.share_qq_description),
                mstrMeetingId, mstrHostDisplayName, mstrMeetingTime));
        params.putString("targetUrl", mstrMeetingUrl);
        params.putString("imageUrl", uri.getScheme() + "://" + uri.getAuthority() + "/apk/images/mobile_icon.png");
        params.putString("appName", "");
        params.putInt("cflag", 2);
        // Prefers the activity from the share info; otherwise mContext must be an Activity for the
        // cast to succeed.
        Activity activity = mShareInfo.getActivity() != null ? mShareInfo.getActivity() : (Activity) mContext;
        mTencent.shareToQQ(activity, params, mUiListener);
    }

    private void _shareQRCode() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // 220 dp in pixels, e.g. 660 at density 3; the QR matrix is encoded at the same size, so
        // it fills the ImageView.
        int side = (int) (220 * dm.density);
        ImageView imgQRCode = new ImageView(mContext);
        imgQRCode.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        try {
            imgQRCode.setImageBitmap(new BarcodeEncoder().createBitmap(
                    new MultiFormatWriter().encode(mstrMeetingUrl, BarcodeFormat.QR_CODE, side, side)));
        } catch (WriterException e) {
            Log.e(TAG, "create qr code failed", e);
        }
        Dialog dialog = new Dialog(mContext, R.style.custom_dialog_qr_translucent_bg);
        dialog.setContentView(imgQRCode);
        dialog.show();
    }
}
