/*
 * Receives connection callbacks from the Easemob chat SDK and only logs them, including the
 * disconnect error code. It keeps no state and takes no action.
 */
package com.solnorel.android.nightclub.listener;

import com.easemob.EMConnectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>文件名称 : ChatConnectionListener.java</p>
 *
 */
public class ChatConnectionListener implements EMConnectionListener{
	
	private static Logger logger = LoggerFactory.getLogger(ChatConnectionListener.class);

	@Override
	public void onConnected() {
		logger.info("onConnected");;
	}

	@Override
	public void onDisconnected(int error) {
		// The error code is logged as received and is not interpreted.
		logger.info("onDisconnected, error:{}", error);
	}

}
