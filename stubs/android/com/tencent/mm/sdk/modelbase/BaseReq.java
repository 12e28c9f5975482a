// Stand-in for the WeChat open SDK: base of a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** 1 = auth, 2 = share. */
	public abstract int getType();
}
