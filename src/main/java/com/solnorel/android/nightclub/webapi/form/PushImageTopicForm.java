package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * A picture topic: the uploaded image URLs joined with commas, the scope it is posted to and its
 * text.
 */
public class PushImageTopicForm implements Serializable {
	private static final long serialVersionUID = -1622018563745377385L;

	private String image;
	private int scopeId;
	private String text;

	public void setImage(String image) {
		this.image = image;
	}

	public void setScopeId(int scopeId) {
		this.scopeId = scopeId;
	}

	public void setText(String text) {
		this.text = text;
	}
}
