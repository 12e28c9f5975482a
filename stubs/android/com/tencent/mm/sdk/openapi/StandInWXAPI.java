// Stand-in for the WeChat app behind the open SDK: it grants every sign-in and takes every share, answering the app's <package>.wxapi.WXEntryActivity as WeChat would.
// The device has one WeChat user, made on its first sign-in and kept with the app's data (a new install, as each test is, has a new one).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StandInWXAPI implements IWXAPI {

	private static Logger logger = LoggerFactory.getLogger(StandInWXAPI.class);

	private static final String EXTRA_TYPE = "wx_standin_resp_type";
	private static final String EXTRA_ERR_CODE = "wx_standin_resp_errcode";
	private static final String EXTRA_TRANSACTION = "wx_standin_resp_transaction";
	private static final String EXTRA_CODE = "wx_standin_resp_code";
	private static final String EXTRA_STATE = "wx_standin_resp_state";

	private final Context context;
	private String appId;

	StandInWXAPI(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	/**
	 * Answers at once with ERR_OK: a sign-in gets a fresh code of the device's WeChat user ("user.fresh part", which the
	 * backend replacement's WeChat token call reads) and the request's state back.
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		if (req instanceof SendAuth.Req) {
			SharedPreferences device = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
			if (!device.contains("user")) {
				device.edit().putString("user", UUID.randomUUID().toString().replace("-", "")).commit();
			}
			intent.putExtra(EXTRA_CODE, device.getString("user", null) + "." + UUID.randomUUID().toString().replace("-", ""));
			intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
		}
		logger.info("WeChat stand-in answers request type {} for app {}", req.getType(), appId);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
			return false;
		}
		BaseResp resp;
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		if (type == SendAuth.TYPE) {
			SendAuth.Resp authResp = new SendAuth.Resp();
			authResp.code = intent.getStringExtra(EXTRA_CODE);
			authResp.state = intent.getStringExtra(EXTRA_STATE);
			resp = authResp;
		} else if (type == SendMessageToWX.TYPE) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
