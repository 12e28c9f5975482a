// Stand-in for the Easemob chat SDK: contact manager; the app only reads the action of its contact-change broadcast.
package com.easemob.chat;

public class EMContactManager {

	private static final String CONTACT_CHANGE_ACTION = "com.easemob.chat.contact_changed";

	public static String getContactChangeAction() {
		return CONTACT_CHANGE_ACTION;
	}
}
