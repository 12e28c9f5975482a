/*
 * Declares the friend and contact web API under the /v2 prefix. It covers sending and answering
 * friend requests, blacklisting, searching, paged friend and request lists, removal, and remarks.
 * Only the user-token interceptor applies, so unlike the base APIs these calls carry no city
 * interceptor. Each method returns a Request and delivers its ResponseEntity to the response
 * listener, or a failure to the error listener.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ContactItemEntity;
import com.solnorel.android.nightclub.webapi.entity.SearchUserItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.webapi.form.SearchUserForm;
import com.solnorel.android.nightclub.webapi.interceptor.UserTokenRequestInterceptor;
import com.solnorel.legolas.annotation.Api;
import com.solnorel.legolas.annotation.Description;
import com.solnorel.legolas.annotation.GET;
import com.solnorel.legolas.annotation.Interceptors;
import com.solnorel.legolas.annotation.Query;
import com.solnorel.legolas.annotation.Querys;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

@Api("/v2")
@Description("夜嗨的IM业务相关的API")
@Interceptors(UserTokenRequestInterceptor.class)
public interface NightClubIMApiV1 {

    /**
     * Sends a friend request to the user whose id is given, and the reply is an Integer.
     */
    @GET("/friendApply")
    @Description("申请加为好友")
    public Request addContact(@Query("id") long userId, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Integer>> onResponseListener, OnErrorListener onErrorListener);

    /**
     * Per its description, the type string selects the action: "1" accepts, "2" rejects, and "3"
     * blacklists. For example, passing "2" declines the request from that user.
     */
    @GET("/forFriendApply")
    @Description("处理好友的请求（同意或者拒绝）,1是同意，2是拒绝，3是黑名单")
    public Request handleContact(@Query("id") long userId, @Query("type") String type, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);

    /**
     * Here type is a long rather than the String used by handleContact, and the reply is an
     * Integer.
     */
    @GET("/blackApply")
    @Description("加入黑名单")
    public Request removeContactToBlack(@Query("id") long userId, @Query("type") long type, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Integer>> onResponseListener, OnErrorListener onErrorListener);

    /**
     * Search criteria come from the form's fields, and results arrive as a PageEntity of
     * SearchUserItemEntity.
     */
    @GET("/searchUser")
    @Description("搜索用户")
    public Request searchUser(@Querys SearchUserForm form, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>> onResponseListener, OnErrorListener onErrorListener);

    /**
     * Paging values come from PageForm, and each page holds ContactItemEntity items.
     */
    @GET("/friendsList")
    @Description("获取好友列表")
    public Request getContactList(@Querys PageForm form, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>> onResponseListener, OnErrorListener onErrorListener);

    /**
     * Uses the same paging form and item type as the friend list, but asks for pending friend
     * requests.
     */
    @GET("/friendsApplyList")
    @Description("获取好友申请列表")
    public Request getNewContacts(@Querys PageForm form, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>> onResponseListener, OnErrorListener onErrorListener);

    @GET("/deleteFriend")
    @Description("删除一个好友")
    public Request removeContact(@Query("id") long userId, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);

    /**
     * Sets the remark text for the friend with the given id, and the reply is a Boolean.
     */
    @GET("/setremarks")
    @Description("设置好友的备注")
    public Request setContactRemarks(@Query("id") long userId, @Query("remarks") String remarks, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);
}
