package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.a.a.a.a.g;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the old WeChat SDK's factory (the real SDK is not served by any registry). The API it makes asks
 * the package manager whether WeChat is installed, hands a message to WeChat's share intent when it is and reports
 * a failure otherwise, and reads WeChat's answer from the intent that starts the app's WXEntryActivity:
 * extra EXTRA_COMMAND_TYPE (SendMessageToWX.COMMAND_TYPE for the answer to a share, else a request type) and
 * EXTRA_ERR_CODE.
 */
public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    public static final String EXTRA_ERR_CODE = "wx_err_code";

    /**
     * The checkSignature argument is ignored in this stub, whereas the WeChat SDK uses it to
     * decide whether to verify the signature of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private Context mContext;
        private String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            g.put(appId, mContext);
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
            String url = sendReq.message.mediaObject instanceof WXWebpageObject
                    ? ((WXWebpageObject) sendReq.message.mediaObject).webpageUrl : "";
            // This stub shares through a plain ACTION_SEND text intent aimed at the WeChat
            // package, unlike the WeChat SDK, which passes the request to WeChat in its own
            // message format.
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, sendReq.message.title)
                    .putExtra(Intent.EXTRA_TEXT, sendReq.message.description + "\n" + url)
                    .putExtra("wx_app_id", mAppId)
                    .putExtra("wx_transaction", sendReq.transaction)
                    .putExtra("wx_scene", sendReq.scene);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
            if (type == SendMessageToWX.COMMAND_TYPE) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
            } else {
                handler.onReq(new BaseReq() {
                    @Override
                    public int getType() {
                        return type;
                    }
                });
            }
            return true;
        }

        @Override
        public void detach() {
            g.remove(mAppId);
            mContext = null;
        }
    }
}
