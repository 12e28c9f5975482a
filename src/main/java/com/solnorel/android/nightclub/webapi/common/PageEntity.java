package com.solnorel.android.nightclub.webapi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list reply. Pages count from 1; number is the page held, size the page size
 * asked for and totalElements the length of the whole list.
 */
public class PageEntity<T> implements Serializable {

	private static final long serialVersionUID = -2186413594375123408L;

	@SerializedName("content")
	private List<T> content;

	@SerializedName("size")
	private int size;

	@SerializedName("number")
	private int number;

	@SerializedName("totalElements")
	private long totalElements;

	public PageEntity() {
	}

	public PageEntity(List<T> content, int size, int number, long totalElements) {
		this.content = content;
		this.size = size;
		this.number = number;
		this.totalElements = totalElements;
	}

	/**
	 * Never null: a missing list reads as an empty one.
	 */
	public List<T> getContent() {
		if (content == null) {
			content = new ArrayList<T>();
		}
		return content;
	}

	public boolean hasContent() {
		return content != null && !content.isEmpty();
	}

	public long getTotalElements() {
		return totalElements;
	}

	public int getNumberOfElements() {
		return content == null ? 0 : content.size();
	}

	public boolean isFirstPage() {
		return number <= 1;
	}

	public boolean hasNextPage() {
		return (long) number * size < totalElements;
	}
}
