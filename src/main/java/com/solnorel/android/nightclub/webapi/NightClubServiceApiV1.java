/*
 * Declares the v1 business calls of the web API under the "/v1" prefix, covering the find page,
 * home page, gifts, shops and image posts. The @Interceptors annotation on the interface lists
 * CityRequestInterceptor and UserTokenRequestInterceptor once for the whole type, so no method
 * here repeats them or takes a token argument. Each method returns a Request and reports through
 * the same trio of request, typed response and error listeners. Inputs that span several fields
 * are passed as form objects marked @Querys.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.FindPageEntity;
import com.solnorel.android.nightclub.webapi.entity.GiftsPageEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceAdItemEntity;
import com.solnorel.android.nightclub.webapi.entity.IndexPageEntity;
import com.solnorel.android.nightclub.webapi.entity.PushImageItemEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopsItemEntity;
import com.solnorel.android.nightclub.webapi.form.IndexPageForm;
import com.solnorel.android.nightclub.webapi.form.NearbyShopForm;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.webapi.form.PresentGiftForm;
import com.solnorel.android.nightclub.webapi.form.PushImageTopicForm;
import com.solnorel.android.nightclub.webapi.form.PushImageVoiceForm;
import com.solnorel.android.nightclub.webapi.interceptor.CityRequestInterceptor;
import com.solnorel.android.nightclub.webapi.interceptor.UserTokenRequestInterceptor;
import com.solnorel.legolas.annotation.Api;
import com.solnorel.legolas.annotation.Description;
import com.solnorel.legolas.annotation.GET;
import com.solnorel.legolas.annotation.Interceptors;
import com.solnorel.legolas.annotation.Querys;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.List;

/**
 * 业务相关的API
 */
@Api("/v1")
@Description("夜嗨的业务API")
@Interceptors({CityRequestInterceptor.class, UserTokenRequestInterceptor.class})
public interface NightClubServiceApiV1 {

    // Takes no query values of its own, and the FindPageEntity result comes back whole rather than
    // paged.
    @GET("/findPage")
    @Description(value = "获取发现首页的数据")
    public Request getFindPage(OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<FindPageEntity>> listener,
                               OnErrorListener errorListener);

    // Returns the carousel ads as a plain List, not a PageEntity, so there is no page form. The v2
    // service interface declares getHiSpaceAds with the same path and item type.
    @GET("/homepage")
    @Description(value = "获取首页的轮播广告")
    public Request getIndexPageAds(OnRequestListener requestListener,
                                   OnResponseListener<ResponseEntity<List<HiSpaceAdItemEntity>>> listener,
                                   OnErrorListener errorListener);

    // Home data other than the carousel sits on a separate path and needs an IndexPageForm, so
    // showing the full home page takes both this call and getIndexPageAds.
    @GET("/FirstPageAPI")
    @Description(value = "获取首页的除轮播广告外的数据")
    public Request getIndexPage(@Querys IndexPageForm pageForm,
                                OnRequestListener requestListener,
                                OnResponseListener<ResponseEntity<IndexPageEntity>> listener,
                                OnErrorListener errorListener);

    // Gifts arrive as one GiftsPageEntity with no paging argument.
    @GET("/gifts")
    @Description(value = "获取礼物列表")
    public Request getGifts(OnRequestListener requestListener,
                            OnResponseListener<ResponseEntity<GiftsPageEntity>> listener,
                            OnErrorListener errorListener);

    // Takes NearbyShopForm instead of a plain PageForm. The v2 getHiSpaces uses the same
    // "/nearbyshops" path with HiSpacesForm and a different item type.
    @GET("/nearbyshops")
    @Description(value = "获取我的附近的店铺")
    public Request getNearbyShop(@Querys NearbyShopForm pageForm,
                                 OnRequestListener requestListener,
                                 OnResponseListener<ResponseEntity<PageEntity<ShopsItemEntity>>> listener,
                                 OnErrorListener errorListener);

    // The gift to send is described by PresentGiftForm, despite the parameter name pageForm, and
    // the response carries only a Boolean.
    @GET("/givegifts")
    @Description(value = "赠送礼物")
    public Request presentGift(@Querys PresentGiftForm pageForm,
                               OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<Boolean>> listener,
                               OnErrorListener errorListener);

    // Followed shops reuse ShopsItemEntity, the item type of getNearbyShop, paged by a plain
    // PageForm.
    @GET("/followedshop")
    @Description(value = "获取关注的店铺")
    public Request getFollowedShop(@Querys PageForm pageForm,
                                   OnRequestListener requestListener,
                                   OnResponseListener<ResponseEntity<PageEntity<ShopsItemEntity>>> listener,
                                   OnErrorListener errorListener);

    // Posts an image article built from PushImageTopicForm, and the reply is typed as
    // PushImageItemEntity.
    @GET("/Picart")
    @Description(value = "发布一个图文")
    public Request pushImageTopic(@Querys PushImageTopicForm pageForm,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<PushImageItemEntity>> listener,
                                  OnErrorListener errorListener);


    // Has the same path, form, annotations and response type as pushImageTopic, so the two differ
    // only in method name.
    @GET("/Picart")
    @Description(value = "发布一个图文")
    public Request pushImageTopicV2(@Querys PushImageTopicForm pageForm,
                                    OnRequestListener requestListener,
                                    OnResponseListener<ResponseEntity<PushImageItemEntity>> listener,
                                    OnErrorListener errorListener);

    // Posts an image with voice from PushImageVoiceForm. Unlike the image-article calls, the
    // result is a bare Long instead of an entity.
    @GET("/PicVoice")
    @Description(value = "发布一个图说")
    public Request pushImageVoice(@Querys PushImageVoiceForm pageForm,
                                  OnRequestListener requestListener,
                                  OnResponseListener<ResponseEntity<Long>> listener,
                                  OnErrorListener errorListener);

}
