package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * Bar list filter: type is the sort key (sorce, distance, male, female) and order asc or desc.
 */
public class HiSpacesForm implements Serializable {
	private static final long serialVersionUID = 1509471381985546221L;

	private String type;
	private String order;

	public void setType(String type) {
		this.type = type;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
