// Stand-in for the WeChat open SDK: base of the answer WeChat gives to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	/** 1 = auth, 2 = share. */
	public abstract int getType();
}
