/*
 * Declares the IM-side calls of the v2 web API as annotated interface methods, each bound to a GET
 * path under the "/v2" prefix, with plain arguments mapped to named query keys by @Query and form
 * objects expanded by @Querys. Every method returns a Request and ends with the same three
 * callbacks: an OnRequestListener, an OnResponseListener typed to the expected ResponseEntity
 * payload, and an OnErrorListener. Paged lists take a PageForm and wrap their items in PageEntity.
 * No interceptors are set on the type itself. Only some methods list UserTokenRequestInterceptor,
 * and getNearbyUsers also lists CityRequestInterceptor. getIWantGo and getNearbyUsersNew pass
 * oauth_token as an explicit query value instead.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ChatRoomUserItemEntity;
import com.solnorel.android.nightclub.webapi.entity.FriendApplyItemEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
import com.solnorel.android.nightclub.webapi.entity.NearbyUsersItemEntity;
import com.solnorel.android.nightclub.webapi.entity.NightClockItemEntity;
import com.solnorel.android.nightclub.webapi.entity.PopListItemEntity;
import com.solnorel.android.nightclub.webapi.entity.SearchUserItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.webapi.interceptor.CityRequestInterceptor;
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

/**
 * IM相关的V2
 */
@Api("/v2")
@Description("夜嗨的IM业务相关的API V2")
public interface NightClubIMApiV2 {

    /**
     * 获取搜索用户（EMUser）
     *
     * @param pageForm        页码
     * @param searchkey       查询关键字
     */
    @GET("/searchUserByEM")
    @Description(value = "EMUser获取用户")
    public Request searchUserByEM(@Querys PageForm pageForm,
                                  @Query("searchkey") String searchkey,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>> listener,
                                  OnErrorListener errorListener);

    /**
     * 获取好友申请列表（EMUser）
     */
    @GET("/friendsApplyList")
    @Interceptors(UserTokenRequestInterceptor.class)
    @Description(value = "获取好友申请列表")
    public Request getFriendsApplyList(@Querys PageForm pageForm,
                                       OnRequestListener requestListener,
                                       OnResponseListener<ResponseEntity<PageEntity<FriendApplyItemEntity>>> listener,
                                       OnErrorListener errorListener);

    /**
     * 获取聊天室成员列表（EMUser）
     *
     * @param pageForm        页码
     */
    @GET("/chatRoomUserList")
    @Description(value = "聊天室成员列表")
    public Request getChatRoomUserList(@Query("chatRoom") int chatRoom,
                                       @Querys PageForm pageForm,
                                       OnRequestListener requestListener,
                                       OnResponseListener<ResponseEntity<PageEntity<ChatRoomUserItemEntity>>> listener,
                                       OnErrorListener errorListener);


    /**
     * 处理好友的请求（同意或者拒绝）
     */
    @GET("/forFriendApply")
    @Interceptors(UserTokenRequestInterceptor.class)
    @Description(value = "处理好友的请求（同意或者拒绝）,1是同意，2是拒绝，3是黑名单")
    public Request forFriendApply(@Query("id") long id,
                                  @Query("type") String type,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<Boolean>> listener,
                                  OnErrorListener errorListener);


    /**
     * 进入聊天室
     */
    @GET("/chatRoomOpertion")
    @Interceptors(UserTokenRequestInterceptor.class)
    @Description(value = "进入聊天室")
    public Request chatRoomOpertion(@Query("barid") int barid,
                                    @Query("type") int type,
                                    OnRequestListener requestListener,
                                    OnResponseListener<ResponseEntity<Integer>> listener,
                                    OnErrorListener errorListener);


    /**
     * 获取黑名单申请列表
     */
    @GET("/blackList")
    @Interceptors(UserTokenRequestInterceptor.class)
    @Description(value = "获取黑名单申请列表")
    public Request getBlackList(@Querys PageForm pageForm,
                                OnRequestListener requestListener,
                                OnResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>> listener,
                                OnErrorListener errorListener);

    /**
     * 移出黑名单
     */
    @GET("/blackApply")
    @Interceptors(UserTokenRequestInterceptor.class)
    @Description(value = "移出黑名单")
    public Request removeBlackUser(@Query("id") long id,
                                   @Query("type") long type,
                                   OnRequestListener requestListener,
                                   OnResponseListener<ResponseEntity<Integer>> listener,
                                   OnErrorListener errorListener);

    /**
     * 人气飙升榜
     */
    @GET("/popLists")
    @Description(value = "人气飙升榜")
    public Request getPopLists(OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<PopListItemEntity>> listener,
                               OnErrorListener errorListener);

    // 我想去
    @Description(value = "我想去")
    @GET("/wantgobars")
    public Request getIWantGo(@Query("Page") int page,
                              @Query("Size") int pageSize,
                              @Query("oauth_token") String oauth_token,
                              OnRequestListener requestListener,
                              OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>> listener,
                              OnErrorListener errorListener);


    /**
     * Pages through nearby users with a PageForm as its only query input. It is the one method in
     * this interface that lists CityRequestInterceptor as well as UserTokenRequestInterceptor.
     * Unlike getNearbyUsersNew on the same path, it declares no token, coordinate, sex or
     * display-type arguments, so whatever the two interceptors add is all it sends beyond the
     * page.
     */
    @Interceptors({CityRequestInterceptor.class, UserTokenRequestInterceptor.class})
    @Description(value = "附近的嗨友")
    @GET("/nearUser")
    public Request getNearbyUsers(@Querys PageForm pageForm,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>> listener,
                                  OnErrorListener errorListener);


    /**
     * Uses the same "/nearUser" path and PageEntity<NearbyUsersItemEntity> result as
     * getNearbyUsers but lists no interceptors, so the caller supplies oauth_token, latitude,
     * longitude, sex and dataType itself next to the PageForm. Latitude comes before longitude and
     * both are double, so swapping them at a call site still compiles. Here sex is an int, while
     * nightdate takes its sex filter as a long.
     */
    @Description(value = "附近的嗨友")
    @GET("/nearUser")
    public Request getNearbyUsersNew(@Querys PageForm pageForm,
                                     @Query("oauth_token") String oauth_token,//用户标识
                                     @Query("latitude") double latitude,//纬度
                                     @Query("longitude") double longitude,//经度
                                     @Query("sex") int sex,//性别
                                     @Query("dataType") int dataType,//显示类型
                                     OnRequestListener requestListener,
                                     OnResponseListener<ResponseEntity<PageEntity<NearbyUsersItemEntity>>> listener,
                                     OnErrorListener errorListener);


    /**
     * Asks for a match from four filters: agetype, sex and distance_type as long codes and
     * constellation as a String, with the token left to UserTokenRequestInterceptor. The answer is
     * a single NightClockItemEntity rather than a page, which is why no PageForm is taken. The
     * codes are passed through as query values with no checking or conversion in this declaration.
     */
    @Description(value = "九点有约匹配")
    @GET("/nightdate")
    @Interceptors(UserTokenRequestInterceptor.class)
    public Request nightdate(@Query("agetype") long agetype,
                             @Query("sex") long sex,
                             @Query("distance_type") long distance_type,
                             @Query("constellation") String constellation,
                             OnRequestListener requestListener,
                             OnResponseListener<ResponseEntity<NightClockItemEntity>> listener,
                             OnErrorListener errorListener);
}
