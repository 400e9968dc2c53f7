/*
 * Receives WeChat SDK callbacks: onCreate registers the app and passes the launch intent to
 * handleIntent, which dispatches to onReq or onResp. A request of type 3 forwards the intent's
 * extras to MtgUIMeetingActivity, and a response shows a toast for its error code. Both paths
 * finish the activity.
 */
package com.dorraria.wkimtiandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI mWXApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_regToWX();
		// Must follow _regToWX, since mWXApi is created there and is null before.
		mWXApi.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq baseReq) {
		switch (baseReq.getType()) {
		case 3:
			// 从Wx来的请求
			Intent intent = new Intent();
			intent.setClass(this, MtgUIMeetingActivity.class);
			// Copies the extras of the launching intent into the new one.
			intent.putExtras(getIntent());
			startActivity(intent);
			finish();
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		String result = null;
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功!";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "发送取消!";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送拒绝!";
			break;
		// Any other error code gets a generic message.
		default:
			result = "发送返回!";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}
	
	private void _regToWX() {
		mWXApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		mWXApi.registerApp(APP_ID);
	}

}
