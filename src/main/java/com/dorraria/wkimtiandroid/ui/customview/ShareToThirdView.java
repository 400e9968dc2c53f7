/*
 * Builds a share panel inside a caller-supplied parent that sends a meeting invitation four ways:
 * a WeChat chat message, a QQ share, a QR code shown in a dialog, or the link copied to the
 * clipboard. createView inflates the panel and, through _initData, sets up the WeChat API, the QQ
 * instance and the site name. parseShareData then fills the meeting fields, and onClick reads
 * them, so parsing must happen before any share button is tapped. The host must forward
 * onActivityResult so QQ results reach the listener, and should call _unRegWX when finished to
 * detach the WeChat API.
 */
package com.dorraria.wkimtiandroid.ui.customview;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dorraria.wkimtiandroid.R;
import com.dorraria.wkimtiandroid.ui.activity.MainActivity;
import com.tencent.a.a.a.a.g;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;

/**
 * The class handles clicks for all five panel controls itself and tells them apart by view id.
 */
public class ShareToThirdView implements View.OnClickListener
{
    private static final String TAG = "ShareToThirdView";

    private Context mContext = null;
    /**
     * The whole panel container, hidden when the cancel button is pressed.
     */
    private ViewGroup mParent = null;

    // 分享页界面控件
    private TextView mtvShareToWechat = null;
    private TextView mtvShareToQQ = null;
    private TextView mtvQRCode = null;
    private TextView mtvCopyLink = null;
    private Button mbtCancel = null;
    private RelativeLayout mrlDialog = null;

    // 第三方接口初始化所需变量
    private Drawable mDrawQRCode = null;
    /**
     * Created in _initData; onActivityResult skips forwarding while it is still null.
     */
    private Tencent mTencent = null;
    /**
     * Replaced on every QQ share, so QQ results forwarded by onActivityResult always go to the
     * listener of the latest share; it stays null until the first QQ share.
     */
    private BaseUiListener mBaseUiListener = null;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";                  // 微信 appid
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";// 微信 app secret
    private IWXAPI mWXApi = null;

    /**
     * Read from shared preferences once at creation and used as the prefix of the QQ thumbnail
     * URL.
     */
    private String mSiteName = null;
    private String mstrMeetingUrl = null;       // 会议链接
    private String mstrMeetingId = null;        // 会议号
    private String mstrMeetingStartTime = null; // 会议开始时间
    private String mstrMeetingTopic = null;     // 会议主题
    /**
     * Duration in seconds; parseShareData multiplies it by 1000 to get the end timestamp.
     */
    private String mstrDuration = null;
    private String mstrMeetingHostDispalyname = null;   // 会议主持人
    /**
     * Built by parseShareData as date, start time, a dash and end time, for example a date
     * followed by "09:00-10:00".
     */
    private String mstrMeetingTime = null;      // 会议持续时间（包含开始时间及结束时间）


    /**
     * 加载 界面控件
     * @param context 上下文
     * @param parent 父控件
     * @return 视图View
     */
    public View createView(Context context, ViewGroup parent)
    {
        mContext = context;
        mParent = parent;

        // Runs only after mContext is assigned, because the WeChat and QQ setup and the site-name
        // lookup all need the context.
        _initData();

        // With attachToRoot true, inflate returns the parent itself, so the lookups below search
        // the whole parent for the panel's controls.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_share_to_third, parent, true);
        mtvShareToWechat = view.findViewById(R.id.view_share_tv_wechat);
        mtvShareToQQ = view.findViewById(R.id.view_share_tv_qq);
        mtvQRCode = view.findViewById(R.id.view_share_tv_qr_code);
        mtvCopyLink = view.findViewById(R.id.view_share_tv_copy_link);
        mbtCancel = view.findViewById(R.id.view_share_bt_share_cancel);
        mrlDialog = view.findViewById(R.id.rl_dialog);

        mtvShareToWechat.setOnClickListener(this);
        mtvShareToQQ.setOnClickListener(this);
        mtvQRCode.setOnClickListener(this);
        mtvCopyLink.setOnClickListener(this);
        mbtCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Every share branch passes fields filled by parseShareData; if it has not run, they are
        // still null.
        if(R.id.view_share_tv_wechat == view.getId())
        {
            _shareToWeChat(mstrMeetingUrl, mstrMeetingId, mstrMeetingHostDispalyname, mstrMeetingTime, mstrMeetingTopic);

        }else if(R.id.view_share_tv_qq == view.getId()){
            _shareToQQ(mstrMeetingUrl, mstrMeetingId, mstrMeetingHostDispalyname, mstrMeetingTime, mstrMeetingTopic);

        }else  if(R.id.view_share_tv_qr_code == view.getId()){
            _shareQRCode();

        }else  if(R.id.view_share_tv_copy_link == view.getId()){
            _copyLink(mstrMeetingUrl);

        }else  if(R.id.view_share_bt_share_cancel == view.getId()){
            // The slide-out animation starts first, and the parent container is hidden 300 ms
            // later through a delayed message with code 1, the only code the handler acts on.
            startAnimation(false);
            new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if(msg.what == 1)
                    {
                        mParent.setVisibility(View.GONE);
                    }
                }
            }.sendEmptyMessageDelayed(1,300);
        }
    }

    /**
     * True shows the dialog with the popup animation and false hides it with the shrink animation;
     * visibility is set before each animation starts.
     */
    public void startAnimation(boolean bShow)
    {
        if(bShow)
        {
            mrlDialog.setVisibility(View.VISIBLE);
            // 显示 dialog
            Animation translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_set_site_popup);
            mrlDialog.startAnimation(translateAnimation);
        }else{
            mrlDialog.setVisibility(View.GONE);
            // 隐藏 dialog
            Animation translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_set_site_shrink);
            mrlDialog.startAnimation(translateAnimation);
        }
    }


    /**
     * Only logs the outcome of a QQ share; doComplete is empty and nothing here calls it.
     */
    private class BaseUiListener implements com.tencent.tauth.IUiListener {

        @Override
        public void onComplete(Object o) {
            Log.d(TAG, "分享成功\n" + o.toString());
        }

        protected void doComplete(JSONObject values) {

        }
        @Override
        public void onError(UiError uiError) {
            Log.d(TAG, "分享失败\n" + uiError.toString());
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "分享取消");
        }
    }

    /**
     * The host activity must call this from its own onActivityResult, or the QQ SDK cannot deliver
     * share results to mBaseUiListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(mTencent!=null)
        {
            // 将回调结果交给腾讯 SDK 处理
            Tencent.onActivityResultData(requestCode,resultCode,data,mBaseUiListener);
        }
    }



    /**
     * 解析分享信息
     */
    public void parseShareData(String szData)
    {
        // If a key is missing, a JSONException skips the remaining steps; fields set before the
        // failure keep their new values and the rest keep their old ones.
        try
        {
            JSONObject json = new JSONObject(szData);
            mstrMeetingUrl = json.getString("joinMeetingUrl");
            mstrMeetingId = json.getString("meetingId");
            mstrMeetingTopic = json.getString("meetingTopic");
            mstrDuration = json.getString("duration");

            // Taken as a millisecond timestamp in string form; it is parsed three times below.
            String startDateTimeStamp = json.getString("startTime");
            String dateTime = null;
            String startTime = null;
            String endTime = null;

            //格式化日期
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            Date dateStart = new Date();
            dateStart.setTime(Long.parseLong(startDateTimeStamp));

            // End time is start plus duration converted to milliseconds; a duration of "3600" adds
            // 3,600,000 ms, so a 09:00 start gives a 10:00 end.
            long endDateTimeStamp = Long.parseLong(startDateTimeStamp) + Long.parseLong(mstrDuration) * 1000;

            // The formatters use the device's default time zone, so the printed date and times
            // depend on the device's zone setting.
            dateTime = dateFormat.format(Long.parseLong(startDateTimeStamp));
            startTime = timeFormat.format(dateStart);
            endTime = timeFormat.format(endDateTimeStamp);

            // Only the clock times of start and end appear, so a meeting that runs past midnight
            // still shows a single date.
            mstrMeetingTime = dateTime + " " + startTime + "-" + endTime;

            mstrMeetingHostDispalyname = json.getString("hostDisplayName");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 个性化设置，初始化相关控件及一些变量
     */
    private void _initData()
    {
        // 注册到微信
        _regToWX();

        // 腾讯分享所需初始化参数
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());

        // Stored for _shareToQQ, which prefixes it to the thumbnail path.
        mSiteName = SharedPereferencesUtils.getSiteName(mContext);
    }

    /**
     * 生成二维码
     */
    private Drawable _createQRCode(String strUrl)
    {

        Drawable qrDrawable = null;

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        Bitmap bmp = null;

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // 将链接编码为二维码位矩阵
        try
        {
            // The side length grows with the square of screen density: density 2 gives 160 × 2 × 2
            // = 640 pixels per side.
            BitMatrix bitMatrix = multiFormatWriter.encode(
                    strUrl,
                    BarcodeFormat.QR_CODE,
                    (int) (160 * dm.density * dm.density),
                    (int) (160 * dm.density * dm.density));
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bmp = barcodeEncoder.createBitmap(bitMatrix);   // 位图

        } catch (WriterException e)
        {
            e.printStackTrace();
        }

        // 通过位图来构建 BitmapDrawable资源
        BitmapDrawable bd = new BitmapDrawable(bmp);
        qrDrawable = bd;

        return qrDrawable;
    }


    /**
     * 分享到微信
     */
    private void _shareToWeChat(String url, String meetingId, String host, String timeFrame, String meetingTopic)
    {
        String strTitle=null, strDescription=null;
        // The title template takes the topic; the description template takes id, host and time
        // range in that order.
        strTitle = String.format(mContext.getString(R.string.share_wechat_title), meetingTopic);
        strDescription = String.format(mContext.getString(R.string.share_wechat_description),
                meetingId, host, timeFrame);
        
        //创建缩略图
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

        //初始化一个WXWebpageObject，填写url
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = url;
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.mediaObject = webObj;
        msg.title = strTitle;
        msg.description = strDescription;
        msg.setThumbImage(thumb);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed transaction tag is attached to every WeChat request this class sends.
        req.transaction = "rtConfShare";
        req.message = msg;
        // WXSceneSession sends the webpage card to a chat conversation rather than to the
        // timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        //调用api接口发送数据到微信

        if(mWXApi.isWXAppInstalled())
        {
            // The request is sent only when WeChat is installed; otherwise a long toast is shown
            // instead.
            mWXApi.sendReq(req);
        }else {
            Toast.makeText(mContext,R.string.share_no_wx_app,Toast.LENGTH_LONG).show();
        }
    }

    
    /**
     * 分享到手机 QQ
     */
    private void _shareToQQ(String url, String meetingId, String host, String timeslot, String meetingTopic)
    {
        final Bundle params = new Bundle();
        // A fresh listener is created per share and kept in the field so onActivityResult can hand
        // it to the SDK.
        mBaseUiListener = new BaseUiListener();

        String strShareImageUrl = null; // 用于缩略图
        String strShareTitle = null;    // 标题
        String strShareText = null;     // 摘要文字

        // 分享的 缩略图 URL
        strShareImageUrl = String.format("%s/apk/images/mobile_icon.png", mSiteName);
        // 标题文字
        strShareTitle  = String.format(mContext.getString(R.string.share_qq_title), meetingTopic);
        // 摘要文字
        strShareText = String.format(mContext.getString(R.string.share_qq_description),
                meetingId, host, timeslot);

        //分享类型
        params.putInt("req_type", 1);
        //标题
        params.putString("title", strShareTitle);
        //摘要
        params.putString("summary", strShareText);
        //内容地址
        params.putString("targetUrl", url);
        //网络图片地址　
        params.putString("imageUrl", strShareImageUrl);
        // 应用名称
        params.putString("appName", "");
        // 附加选项标志
        params.putInt("cflag", 2);

        // The cast requires the context passed to createView to be a MainActivity; any other
        // context throws ClassCastException here.
        mTencent.shareToQQ((MainActivity)mContext, params, mBaseUiListener);
    }

    /**
     * 分享二维码（手机浏览器扫码）
     */
    private void _shareQRCode()
    {
        // 生成对应的二维码
        mDrawQRCode = _createQRCode(mstrMeetingUrl);

        // The QR bitmap is shown in a 220 dp square view, e.g. 440 pixels at density 2, so the
        // larger generated bitmap is scaled down to fit.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                (int)(220 * dm.density),
                (int)(220 * dm.density));
        ImageView imgQRCode = new ImageView(mContext);
        imgQRCode.setLayoutParams(p);
        imgQRCode.setBackgroundColor(Color.RED);
        imgQRCode.setImageDrawable(mDrawQRCode);

        // 初始化一个dialog
        Dialog dialog = new Dialog(mContext, R.style.custom_dialog_qr_translucent_bg);
        // The ImageView is the dialog's entire content, shown with a translucent-background style.
        dialog.setContentView(imgQRCode);
        dialog.show();
    }

    /**
     * 复制会议链接
     */
    private void _copyLink(String url)
    {
        // 得到剪切板管理器
        ClipboardManager cm=(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本 放入剪切板
        ClipData cd = ClipData.newPlainText("short_link",url);
        // 数据放入剪切板
        cm.setPrimaryClip(cd);

        // The confirmation tip appears after the clipboard is set.
        MtgUICustomToastUtils.showCustomTips(mContext, R.string.share_copy_success);
    }

    /**
     * 注册到微信
     */
    private void _regToWX()
    {
        // The API object is kept in mWXApi for _shareToWeChat and for release in _unRegWX.
        mWXApi = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        // 将该app注册到微信
        mWXApi.registerApp(APP_ID);
    }


    /**
     * 资源回收
     */
    public void _unRegWX()
    {
        //避免内存泄露
        if (mWXApi != null)
        {
            // The API is detached first; the reflective cleanup below then runs only when an API
            // object was created.
            mWXApi.detach();
            checkWXAPILeak();
        }
    }

    /**
     * 解决微信API内存泄漏问题
     */
    private void checkWXAPILeak()
    {
        try {
            // Reads the static field named V of class g through reflection; when it holds an
            // object, the map in that object's field U is emptied.
            Class<g> clazz = g.class;
            Field objectField = clazz.getDeclaredField("V");
            objectField.setAccessible(true);
            if (objectField.get(clazz) != null){
                g objectInstance = (g) objectField.get(clazz);
                Field mapField = clazz.getDeclaredField("U");
                mapField.setAccessible(true);
                Map map = (Map) mapField.get(objectInstance);
                map.clear();
            }
            // V is set to null whether or not it held an object; any reflection failure is caught
            // and only printed.
            objectField.set(clazz,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
