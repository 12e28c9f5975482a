package com.solnorel.android.nightclub.webapi.form;

/**
 * Page of the bars near the current location.
 */
public class NearbyShopForm extends PageForm {
	private static final long serialVersionUID = 3094385061437950272L;
}
