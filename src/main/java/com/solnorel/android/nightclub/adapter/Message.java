package com.solnorel.android.nightclub.adapter;

/**
 * Placeholder list item of TocDetailsActivity's mData; it carries no fields.
 */
public class Message {

	public Message() {
	}
}
