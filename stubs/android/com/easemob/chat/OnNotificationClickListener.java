// Stand-in for the Easemob chat SDK: the intent to start when a chat notification is tapped.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
