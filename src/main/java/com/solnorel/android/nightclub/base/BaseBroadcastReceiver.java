/*
 * Receiver base that only logs the action and data string of each intent it gets and ignores a
 * null intent; it does nothing more with them.
 */
package com.solnorel.android.nightclub.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseBroadcastReceiver extends BroadcastReceiver {
	private static Logger logger = LoggerFactory.getLogger(BaseBroadcastReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			logger.debug("Action:{},DataString:{}", intent.getAction(), intent.getDataString());
		}
	}

}
