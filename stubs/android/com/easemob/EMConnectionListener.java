// Stand-in for the Easemob chat SDK: listener told when the in-memory chat session connects or ends.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
