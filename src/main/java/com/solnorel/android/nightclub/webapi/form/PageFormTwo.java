/*
 * Paging cursor for list requests. Page starts at 1 and Size at 40, nextPage raises Page with no
 * upper bound, and previousPage lowers it only while Page is above 1.
 */
package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

public class PageFormTwo implements Serializable {
	private static final long serialVersionUID = 4016196255683661400L;
	public static final int START_PAGE_NUM = 1;
	public static final int DEFAULT_PAGE_SIZE = 40;

	private int Page = START_PAGE_NUM;// 传第几页
	private int Size = DEFAULT_PAGE_SIZE;

	/**
	 * True for page 1 and also for 0 or negative values stored through setPage.
	 */
	public boolean isFirstPage() {
		return this.Page <= START_PAGE_NUM;
	}

	public int getPage() {
		return Page;
	}

	public void setPage(int page) {
		Page = page;
	}

	public int getSize() {
		return Size;
	}

	public void setSize(int size) {
		Size = size;
	}

	public void nextPage() {
		this.Page++;
	}

	public void previousPage() {
		if (!isFirstPage()) {
			this.Page--;
		}
	}
}
