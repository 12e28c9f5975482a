/*
 * Declares the v2 business calls under the "/v2" prefix: bar and venue lists, shop details and
 * follows, topic detail, comment, report and follow, the personal center and its update, the
 * popularity list, image posts and the wine list. As in the v1 service interface,
 * CityRequestInterceptor and UserTokenRequestInterceptor are set once on the type rather than on
 * each method. Every method returns a Request and hands its typed ResponseEntity result to the
 * response listener, as a PageEntity where a page form is taken; failures go to the error
 * listener. Some paths appear more than once: "/tocsquare" twice here, "/homepage" and
 * "/nearbyshops" also in v1, and "/popLists" also in the IM v2 interface.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AmoyWineItemEntity;
import com.solnorel.android.nightclub.webapi.entity.BarHeadItemEntity;
import com.solnorel.android.nightclub.webapi.entity.HiBarItemEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceAdItemEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
import com.solnorel.android.nightclub.webapi.entity.PersonalCenterEntity;
import com.solnorel.android.nightclub.webapi.entity.PopListItemEntity;
import com.solnorel.android.nightclub.webapi.entity.PushImageItemEntity;
import com.solnorel.android.nightclub.webapi.entity.RentTimeItemEntity;
import com.solnorel.android.nightclub.webapi.entity.SearchSpaceItemEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopDetailsEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopgzItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TocDetailItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TocgzItemEntity;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.android.nightclub.webapi.form.HiSpacesForm;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.webapi.form.PushImageTopicForm;
import com.solnorel.android.nightclub.webapi.form.PushPersonalForm;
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

import java.util.List;

/**
 * 业务API V2
 */
@Api("/v2")
@Description("夜嗨的业务API V2")
@Interceptors({CityRequestInterceptor.class, UserTokenRequestInterceptor.class})
public interface NightClubServiceApiV2 {

    // Shares "/tocsquare" and PageForm with getRentTimeList, but here each item is typed
    // HiBarItemEntity, so the method chosen fixes how that path's items are read.
    @GET("/tocsquare")
    @Description(value = "嗨吧分页列表")
    public Request getHiBars(@Querys PageForm pageForm,
                             OnRequestListener requestListener,
                             OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>> listener,
                             OnErrorListener errorListener);

    // Venue pages come from "/nearbyshops", with HiSpacesForm supplying the page and whatever
    // other fields it holds, and items typed as HiSpaceItemEntity.
    @GET("/nearbyshops")
    @Description(value = "嗨场分页列表")
    public Request getHiSpaces(@Querys HiSpacesForm pageForm,
                               OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>> listener,
                               OnErrorListener errorListener);

    // Same path and List<HiSpaceAdItemEntity> result as v1 getIndexPageAds, but under the "/v2"
    // prefix.
    @GET("/homepage")
    @Description(value = "获取首页的轮播广告")
    public Request getHiSpaceAds(OnRequestListener requestListener,
                                 OnResponseListener<ResponseEntity<List<HiSpaceAdItemEntity>>> listener,
                                 OnErrorListener errorListener);

    // The Java argument is named shopid, but the query key is the @Query value "barid", so
    // renaming the parameter changes nothing in the request.
    @GET("/shopdetails")
    @Description(value = "酒吧详情")
    public Request getShopDetails(@Query("barid") int shopid,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<ShopDetailsEntity>> listener,
                                  OnErrorListener errorListener);

    // Uses the same "barid" key as getShopDetails. The videos come back as a plain List of
    // BarHeadItemEntity, not paged.
    @GET("/shopmovie")
    @Description(value = "酒吧详情视频")
    public Request getShopMovies(@Query("barid") int shopid,
                                 OnRequestListener requestListener,
                                 OnResponseListener<ResponseEntity<List<BarHeadItemEntity>>> listener,
                                 OnErrorListener errorListener);


    // Follows a bar by shopid, which is a long here while the detail calls take an int bar id,
    // together with an int type code. It is declared without public, which changes nothing because
    // interface methods are public by the language rules.
    @GET("/shopgz")
    @Description("关注酒吧")
    Request shopgz(@Description("酒吧ID")
                   @Query("shopid") long shopid,
                   @Description("类型")
                   @Query("type") int type,
                   OnRequestListener requestListener,
                   OnResponseListener<ResponseEntity<ShopgzItemEntity>> listener,
                   OnErrorListener errorListener);


    // The search text goes under the key "key" and the page through PageForm. The text comes first
    // and the form second, the reverse of getAmoyWine's argument order.
    @GET("/searchshoplist")
    @Description(value = "搜索嗨场")
    public Request searchHiSpaces(@Query("key") String key,
                                  @Querys PageForm pageForm,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<PageEntity<SearchSpaceItemEntity>>> listener,
                                  OnErrorListener errorListener);


    // Looks up one PersonalCenterEntity by a long id sent as "id".
    @GET("/personalCenter")
    @Description(value = "个人中心")
    public Request getPersonalCenter(@Query("id") long id,
                                     OnRequestListener requestListener,
                                     OnResponseListener<ResponseEntity<PersonalCenterEntity>> listener,
                                     OnErrorListener errorListener);

    // The argument toc_topic_id is sent under "tocid", the same key used by tocComment, tocReport
    // and tocgz.
    @GET("/tocDetail")
    @Description(value = "话题详情")
    public Request getTocDetail(@Query("tocid") int toc_topic_id,
                                OnRequestListener requestListener,
                                OnResponseListener<ResponseEntity<TocDetailItemEntity>> listener,
                                OnErrorListener errorListener);


    // Posts content as a comment on topic tocid. The response is typed as TocReportItem, a type
    // nested in TocDetailItemEntity.
    @GET("/tocComment")
    @Description(value = "话题回复")
    public Request tocComment(@Query("tocid") int tocid,
                              @Query("content") String content,
                              OnRequestListener requestListener,
                              OnResponseListener<ResponseEntity<TocDetailItemEntity.TocReportItem>> listener,
                              OnErrorListener errorListener);

    // Passes oauth_token explicitly even though UserTokenRequestInterceptor is listed on the
    // interface. Its listener uses the raw ResponseEntity type, so any payload has only its erased
    // type when read.
    @GET("/tocReport")
    @Description(value = "举报话题")
    public Request tocReport(@Query("tocid") int tocid,
                             @Query("oauth_token") String oauth_token,
                             OnRequestListener requestListener,
                             OnResponseListener<ResponseEntity> listener,
                             OnErrorListener errorListener);


    // Mirrors shopgz for topics: an int tocid plus an int type code, answered with
    // TocgzItemEntity.
    @GET("/tocgz")
    @Description(value = "关注话题")
    public Request tocgz(@Description("话题ID")
                         @Query("tocid") int tocid,
                         @Description("类型")
                         @Query("type") int type,
                         OnRequestListener requestListener,
                         OnResponseListener<ResponseEntity<TocgzItemEntity>> listener,
                         OnErrorListener errorListener);


    // Sends the profile fields held in PushPersonalForm and receives a UserInfoEntity in reply.
    @Description("个人中心修改")
    @GET("/personalUpdate")
    public Request personalUpdate(@Querys PushPersonalForm pushPersonalForm,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<UserInfoEntity>> listener,
                                  OnErrorListener errorListener);


    // Same "/v2/popLists" path and PopListItemEntity result as getPopLists in the IM v2 interface.
    // This one runs under this interface's city and token interceptors, while that one lists none.
    @Description("人气榜")
    @GET("/popLists")
    public Request getPopList(OnRequestListener requestListener,
                              OnResponseListener<ResponseEntity<PopListItemEntity>> listener,
                              OnErrorListener errorListener);


    // Matches v1 pushImageTopic in form, path and result type. It differs in the "/v2" prefix and
    // in leaving out public, which interface methods do not need.
    @Description("发布一个图文")
    @GET("/Picart")
    Request pushImageTopic(@Querys PushImageTopicForm pageForm,
                           OnRequestListener requestListener,
                           OnResponseListener<ResponseEntity<PushImageItemEntity>> listener,
                           OnErrorListener errorListener);

    // Reads "/tocsquare" pages as RentTimeItemEntity items instead of HiBarItemEntity, so callers
    // pick between this and getHiBars by the item shape they need.
    @Description("嗨吧分页列表")
    @GET("/tocsquare")
    public Request getRentTimeList(@Querys PageForm pageForm,
                                   OnRequestListener requestListener,
                                   OnResponseListener<ResponseEntity<PageEntity<RentTimeItemEntity>>> listener,
                                   OnErrorListener errorListener);

    // Lists wine for one shop. The PageForm comes before the int shopid here, so callers passing
    // arguments by position must keep that order.
    @Description("淘酒列表")
    @GET("/amoywine")
    public Request getAmoyWine(@Querys PageForm pageForm,
                               @Query("shopid") int shopid,
                               OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<PageEntity<AmoyWineItemEntity>>> listener,
                               OnErrorListener errorListener);

}
