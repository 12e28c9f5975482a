/*
 * Paged user search request: PageForm's paging fields plus a searchkey string passed through
 * unchanged.
 */
package com.solnorel.android.nightclub.webapi.form;

public class SearchUserForm  extends PageForm {
	private static final long serialVersionUID = -1849004539375945104L;
	
	private String searchkey;

	public String getSearchkey() {
		return searchkey;
	}

	public void setSearchkey(String searchkey) {
		this.searchkey = searchkey;
	}

}
