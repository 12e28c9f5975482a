// Stand-in for the Easemob chat SDK: listener of the in-memory chat's events (new messages).
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
