/*
 * Keeps a page cursor that starts at START_PAGE_NUM and moves forward by one on each nextPage
 * call. The size stays at 40 unless it is set.
 */
package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * Paging query, sent as page and size. Pages count from START_PAGE_NUM (1).
 */
public class PageForm implements Serializable {
	private static final long serialVersionUID = -6339410593547264410L;
	public static final int START_PAGE_NUM = 1;
	public static final int DEFAULT_PAGE_SIZE = 40;

	private int page = START_PAGE_NUM;
	private int size = DEFAULT_PAGE_SIZE;

	public boolean isFirstPage() {
		// Uses <= so that a page set to 0 or below also counts as first; page 1 is first, page 2
		// is not.
		return this.page <= START_PAGE_NUM;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void nextPage() {
		this.page++;
	}
}
