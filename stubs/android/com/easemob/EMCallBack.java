// Stand-in for the Easemob chat SDK: callback of a chat call (login, send) in the in-memory chat of this process.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
