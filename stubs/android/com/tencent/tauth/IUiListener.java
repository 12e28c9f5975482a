// Stand-in for the QQ connect SDK: receiver of the answer to a QQ sign-in (a JSONObject with openid and access_token).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
