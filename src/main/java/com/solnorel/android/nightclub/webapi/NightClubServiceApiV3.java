/*
 * Declares the client's version-3 HTTP endpoints as an annotated interface with no method bodies.
 * Each method pairs a @GET path with arguments marked @Query or @Querys and returns a Request.
 * Each method ends with the same three callbacks: an OnRequestListener, an OnResponseListener
 * typed to the expected reply, and an OnErrorListener. Most calls name the user through an
 * explicit oauth_token argument, while the lookups of another user pass a long id instead. Paged
 * lists arrive as ResponseEntity wrapping PageEntity. Every reply except getMyAlbum's is typed as
 * some form of ResponseEntity.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
import com.solnorel.android.nightclub.webapi.entity.BillItemDetailsEntity;
import com.solnorel.android.nightclub.webapi.entity.BillItemEntity;
import com.solnorel.android.nightclub.webapi.entity.HiBarItemEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
import com.solnorel.android.nightclub.webapi.entity.MyAlbumEntity;
import com.solnorel.android.nightclub.webapi.entity.MyFamilyEntity;
import com.solnorel.android.nightclub.webapi.entity.MyIssueListEntity;
import com.solnorel.android.nightclub.webapi.entity.MyPersonCenterForEditEntity;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.webapi.entity.PersonalCenterEntityV3;
import com.solnorel.android.nightclub.webapi.entity.PersonalCenterForMeEntity;
import com.solnorel.android.nightclub.webapi.entity.PhotoAdd2DeleteEntity;
import com.solnorel.android.nightclub.webapi.entity.RentTimeItemEntity;
import com.solnorel.android.nightclub.webapi.entity.ShowLikeItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TocDetailItemEntity;
import com.solnorel.android.nightclub.webapi.entity.UpdatePersonCenterEntity;
import com.solnorel.android.nightclub.webapi.entity.WalletEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.webapi.form.Password;
import com.solnorel.android.nightclub.webapi.form.SignupWxForm;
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
 * The /v3 value and both interceptor classes are declared once on the interface rather than on
 * each method, listed in the order city interceptor, then user-token interceptor. Paths below mix
 * a leading-slash form, such as /accountOption/personalCenter, with a relative form, such as
 * accountOption/updateDataType.
 */
@Api("/v3")
@Interceptors(value = {CityRequestInterceptor.class,UserTokenRequestInterceptor.class})
@Description("夜嗨的业务API V3")
public interface NightClubServiceApiV3 {

    /**
     * 更改我的状态
     */
    @Description("话题更改我的状态")
    @GET("accountOption/updateDataType")
    public Request ChangeMyState(@Query("oauth_token")String token,
                                       @Query("dataType")int objectType,
                                       OnRequestListener requestListener,
                                       OnResponseListener<ResponseEntity> responseListener,
                                       OnErrorListener errorListener);
    /**
     * 微信绑定
     */
    @Description("微信绑定")
    @GET("accountOption/wxbind")
    public Request WxBind(@Query("oauth_token") String token,
                          @Query("wxcode") String wxcode,
                          OnRequestListener requestListener,
                          OnResponseListener<ResponseEntity<AuthorizeEntity>> responseListener,
                          OnErrorListener errorListener);

    // Takes only the token, unlike WxBind, which also sends wxcode. Its reply is typed the same as
    // WxBind's, a ResponseEntity wrapping AuthorizeEntity, so one response handler type fits both
    // calls.
    @Description("微信解绑")
    @GET("accountOption/wxbindcancel")
    public Request wxBindCancel(@Query("oauth_token") String token,
                                OnRequestListener requestListener,
                                OnResponseListener<ResponseEntity<AuthorizeEntity>> responseListener,
                                OnErrorListener errorListener);
    /**
     * 微信登陆
     */
    @Description("微信登陆")
    @GET("accountOption/wxlogin")
    public Request WxLogin(@Query("openid") String openId,
                           @Query("latitude")float latitude,
                           @Query("longitude")float longitude,
                           @Query("citycode")int cityCode,
                           OnRequestListener requestListener,
                           OnResponseListener<ResponseEntity<AuthorizeEntity>> responseListener,
                           OnErrorListener errorListener);

    /**
     * 微信注册
     */
    @Description("微信注册")
    @GET("accountOption/wxregister")
    public Request wxRegister(@Querys SignupWxForm signupWxForm,
                              OnRequestListener requestListener,
                              OnResponseListener<ResponseEntity<AuthorizeEntity>> responseListener,
                              OnErrorListener errorListener);

    /**
     * 添加悬赏订单
     */
    @Description("悬赏订单生成")
    @GET("order/addBountyOrder")
    public Request addRewardOrder(@Query("oauth_token") String oauth_token, @Query("serviceId") int serviceId, @Query("serviceTime") String serviceTime, @Query("serviceNum") int serviceNum, @Query("msgToUser") String msgToUser, @Query("contactMode") String contactMode, @Query("name") String name, @Query("address") String address, OnRequestListener requestListener, OnResponseListener<ResponseEntity> responseListener, OnErrorListener errorListener);

    /**
     * 添加服务
     */
    @Description("添加服务")
    @GET("userService/addService")
    public Request addService(@Query("oauth_token") String oauth_token, @Query("desc") String desc, @Query("img") String img, @Query("price") String price, @Query("company") String company, @Query("serviceType") int serviceType, @Query("serviceObject") int serviceObject, @Query("address") String address, @Query("type") int type, @Query("classId") int classId, @Query("monAndSunday") String monAndSunday, @Query("t_Title") String tTitle, @Query("position") String position, @Query("name") String name, @Query("tel") String tel, OnRequestListener requestListener, OnResponseListener<ResponseEntity> responseListener, OnErrorListener errorListener);

    /**
     * 用户下单
     */
    @Description("用户下单")
    @GET("userService/addServiceOrder")
    public Request addServiceOrder(@Query("oauth_token") String oauth_token,
                                   @Query("serviceId") int serviceId,
                                   @Query("serviceTime") String serviceTime,
                                   @Query("serviceNum") int serviceNum,
                                   @Query("msgToUser") String msgToUser,
                                   @Query("contactMode") String contactMode,
                                   @Query("name") String name,
                                   @Query("address") String address,
                                   OnRequestListener requestListener,
                                   OnResponseListener<ResponseEntity> responseListener,
                                   OnErrorListener errorListener);


    /**
     * 绑定支付宝
     */
    @Description("绑定支付宝")
    @GET("bill/bindingAlipay")
    public Request bindAlipay(@Query("oauth_token") String oauth_token,
                              @Query("alipay") String alipay,
                              OnRequestListener requestListener,
                              OnResponseListener<ResponseEntity> responseListener,
                              OnErrorListener errorListener);

    /**
     * 更改订单状态
     */
    @Description("更改订单状态")
    @GET("order/clientUpdateOrder")
    public Request changeState(@Query("oauth_token") String oauth_token, @Query("oId") int oId, @Query("state") int state, OnRequestListener requestListener, OnResponseListener<ResponseEntity> responseListener, OnErrorListener errorListener);

    // marketId is a long, while the order and comment ids elsewhere in this interface are ints.
    // The reply is a raw ResponseEntity, so the caller gets the wrapper with no declared payload
    // type.
    @Description("拨打营销电话")
    @GET("/shopoption/callmarket")
    public Request CallMarket(@Query("oauth_token")String token,@Query("marketId")long marketId,
                              OnRequestListener requestListener,
                              OnResponseListener<ResponseEntity> responseListener,
                              OnErrorListener errorListener);


    /**
     * 验证密码
     */
    @Description("验证密码")
    @GET("accountOption/checkPassword")
    public Request checkPassword(@Query("oauth_token") String token, @Query("password") Password password, OnRequestListener requestListener, OnResponseListener<ResponseEntity<String>> responseListener, OnErrorListener errorListener);

    /**
     * 点赞列表
     */
    @Description("点赞列表")
    @GET("tocoption/clickaLikeToc")
    public Request clickLikeToc(@Query("oauth_token") String token,
                                @Query("tocId") long tocId,
                                @Query("page") int page,
                                @Query("size") int size,
                                OnRequestListener requestListener,
                                OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>> responseListener,
                                OnErrorListener errorListener);

    /**
     * 删除订单
     */
    @Description("删除订单")
    @GET("userService/delOrder")
    public Request delOrder(@Query("oauth_token") String oauth_token, @Query("oId") int oId, @Query("state") int state, OnRequestListener requestListener, OnResponseListener<ResponseEntity> responseListener, OnErrorListener errorListener);

    /**
     * 删除评论
     */
    @Description("话题更改我的状态")
    @GET("tocoption/deleteComment")
    public Request deleteComment(@Query("oauth_token")String token,@Query("commentid")int commentId,OnRequestListener requestListener,OnResponseListener<ResponseEntity> responseListener,OnErrorListener errorListener);

    /**
     * 提现
     */
    @Description("提现")
    @GET("bill/cash")
    public Request drawCash(@Query("oauth_token") String oauth_token, @Query("money") int money, OnRequestListener requestListener, OnResponseListener<ResponseEntity> responseListener, OnErrorListener errorListener);

    /**
     * 他的求赏
     */
    @Description("他的求赏")
    @GET("order/yueOrderDetails")
    public Request getBuyOrder(@Query("oauth_token") String oauth_token, @Query("oId") int oId, OnRequestListener requestListener, OnResponseListener<ResponseEntity<OrderItemEntity>> responseListener, OnErrorListener errorListener);


    /**
     * 留下足迹
     */
    @Description("留下足迹")
    @GET("userfoot/foot")
    public Request getKeepMyFoot(@Query("oauth_token") String oauth_token, @Query("barId") int barId, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>> responseListener, OnErrorListener errorListener);

    // Uses the same personalCenterForPhoto path as getPersonalCenterForPhoto but sends only the
    // token. It types the reply as a bare MyAlbumEntity, the one reply in this interface not
    // wrapped in ResponseEntity. The handler passed must match the method chosen, since the two
    // calls parse the same path into different types.
    @Description("获取相册")
    @GET("/accountOption/personalCenterForPhoto")
    public Request getMyAlbum(@Query("oauth_token")String token,
                      OnRequestListener requestListener,
                              OnResponseListener<MyAlbumEntity> responseListener,
                              OnErrorListener errorListener);


    /**
     * 我的账单
     */
    @Description("我的账单")
    @GET("bill/mybill")
    public Request getMyBill(@Querys PageForm pageForm, @Query("oauth_token") String oauth_token, @Query("state") int state, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<BillItemEntity>>> responseListener, OnErrorListener errorListener);


    /**
     * 账单详情
     */
    @Description("我的账单")
    @GET("bill/billDetails")
    public Request getMyBillDetails(@Query("oauth_token") String oauth_token, @Query("type") int state,@Query("bid") int oid, OnRequestListener requestListener, OnResponseListener<ResponseEntity<BillItemDetailsEntity>> responseListener, OnErrorListener errorListener);

    /**
     * 我的家族信息
     */
    @Description("我的家族列表")
    @GET("wallet/getlistInv")
    public Request getMyFamilyList(@Querys PageForm pageForm, @Query("oauth_token") String oauth_token, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<MyFamilyEntity>>> responseListener, OnErrorListener errorListener);


    /**
     * 我的足迹
     */
    @Description("我的足迹")
    @GET("userfoot/myFootList")
    public Request getMyFootList(@Query("page") int page, @Query("size") int size, @Query("oauth_token") String oauth_token, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>> responseListener, OnErrorListener errorListener);


    /**
     * 我发布的
     */
    @Description("我发布的")
    @GET("order/myReleaseService")
    public Request getMyIssueList(@Querys PageForm pageForm, @Query("oauth_token") String oauth_token, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<MyIssueListEntity>>> responseListener, OnErrorListener errorListener);

    // Sends only the token and expects the editable profile data as MyPersonCenterForEditEntity.
    // Edits made from that data go back through UpdatepersonCenter, which takes a single type and
    // a single value per call.
    @Description("获取个人资料编辑界面的数据")
    @GET("/accountOption/personalCenterForEdit")
    public Request getMyPersonCenterForEdit(@Query("oauth_token")String token,
                               OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<MyPersonCenterForEditEntity>> responseListener,
                               OnErrorListener errorListener);

        // Paging comes from a PageForm bound with @Querys, not from separate page and size ints as
        // in getMyFootList or clickLikeToc. The user is chosen by token here, and
        // getMyPersonalCenterForTocOther reuses this path with an id instead.
        @Description("个人动态")
    @GET("/accountOption/personalCenterForToc")
    public Request getMyPersonalCenterForToc(@Query("oauth_token")String token,@Querys PageForm page,
                               OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>> responseListener,
                               OnErrorListener errorListener);

    // Same path and same reply type as getMyPersonalCenterForToc, so one list handler can serve
    // both. The target user is given by the long id argument, and no oauth_token argument is
    // declared on this method.
    @Description("看他人的动态")
    @GET("/accountOption/personalCenterForToc")
    public Request getMyPersonalCenterForTocOther(@Query("id")long id,@Querys PageForm page,
                               OnRequestListener requestListener,
                               OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>> responseListener,
                               OnErrorListener errorListener);
    /**
     * 我的邀赏
     */
    @Description("我的邀赏")
    @GET("order/myBountyList")
    public Request getMyReward(@Querys PageForm pageForm, @Query("oauth_token") String oauth_token, @Query("state") int state, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>> responseListener, OnErrorListener errorListener);


    /**
     * 卖出服务订单
     */
    @Description("我卖出的服务订单")
    @GET("userService/mySellServiceList")
    public Request getMySellList(@Querys PageForm pageForm, @Query("oauth_token") String oauth_token, @Query("state") int state, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>> responseListener, OnErrorListener errorListener);

    /**
     * 用户订单
     */
    @Description("我购买的服务订单")
    @GET("userService/myServiceList")
    public Request getOrderList(@Querys PageForm pageForm, @Query("oauth_token") String oauth_token, @Query("state") int state, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>> responseListener, OnErrorListener errorListener);

    /**
     * 查看他人的个人中心
     */
    @Description("个人中心")
    @GET("/accountOption/personalCenter")
    public Request getPersonalCenter(@Query("id") long id, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PersonalCenterEntityV3>> responseListener, OnErrorListener errorListener);

    /**
     * 查看自己的个人中心
     */
    @Description("查看自己的个人中心")
    @GET("/accountOption/personalCenterForMe")
    public Request getPersonalCenterForMe(@Query("oauth_token") String token, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PersonalCenterForMeEntity>> responseListener, OnErrorListener errorListener);


    // Shares its path with getMyAlbum but also sends updatevalue, whose value comes from the
    // argument named type. The reply is parsed as UpdatePersonCenterEntity, the same type
    // UpdatepersonCenter returns.
    @Description("获取相册")
    @GET("/accountOption/personalCenterForPhoto")
    public Request getPersonalCenterForPhoto(@Query("oauth_token") String token, @Query("updatevalue") String type, OnRequestListener requestListener, OnResponseListener<ResponseEntity<UpdatePersonCenterEntity>> responseListener, OnErrorListener errorListener);

    // Same path and reply type as getPersonalCenter. This variant also sends the token plus float
    // latitude and longitude, while getPersonalCenter sends only the id.
    @Description("个人中心")
    @GET("/accountOption/personalCenter")
    public Request getPersonalCenterOther(@Query("oauth_token") String token, @Query("id") long id, @Query("latitude")float latitude,@Query("longitude")float longitude, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PersonalCenterEntityV3>> responseListener, OnErrorListener errorListener);


    /**
     * 最近访客
     */
    @Description("最近访客")
    @GET("userfoot/readMe")
    public Request getRecentlyVisitorList(@Query("oauth_token") String oauth_token, @Query("page") int page, @Query("size") int size, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>> responseListener, OnErrorListener errorListener);

    /**
     * 今夜有约 分页
     */
    @Description("今夜有约分页列表")
    @GET("userService/serviceList")
    public Request getRentTimeList(@Querys PageForm pageForm, @Query("oneClass") int oneClass, @Query("twoClass") int twoClass, @Query("threeClass") int threeClass, OnRequestListener requestListener, OnResponseListener<ResponseEntity<PageEntity<RentTimeItemEntity>>> responseListener, OnErrorListener errorListener);


    /**
     * 服务详情
     */
    @Description("话题详情")
    @GET("userService/ServiceDetails")
    public Request getRentTimeSellDetail(@Query("sId") int sId, OnRequestListener requestListener, OnResponseListener<ResponseEntity<RentTimeItemEntity>> responseListener, OnErrorListener errorListener);

    /**
     * 话题详情
     */
    @Description("话题详情")
    @GET("/tocDetail")
    public Request getTocDetail(@Query("tocid")int tocid,
                                OnRequestListener requestListener,
                                OnResponseListener<ResponseEntity<TocDetailItemEntity>> responseListener,
                                OnErrorListener errorListener);

    /**
     * 我的钱包
     */
    @Description("我的钱包")
    @GET("wallet/getWallet")
    public Request getWallet(@Query("oauth_token") String oauth_token, OnRequestListener requestListener, OnResponseListener<ResponseEntity<WalletEntity>> responseListener, OnErrorListener errorListener);

    // photoArr is a single String argument, so any set of photos to add travels packed into that
    // one value. The argument order puts photoArr before the token, and the reply type
    // PhotoAdd2DeleteEntity is shared with photoSub.
    @Description("相册添加图片")
    @GET("/accountOption/photoAdd")
    public Request photoAdd(@Query("photoArr") String photoArr,
                            @Query("oauth_token") String token,
                            OnRequestListener requestListener, OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>> responseListener,
                            OnErrorListener errorListener);

    // Mirrors photoAdd, with the same argument order and the same PhotoAdd2DeleteEntity reply;
    // only the path differs.
    @Description("相册删除图片")
    @GET("/accountOption/photoSub")
    public Request photoSub(@Query("photoArr") String photoArr,
                            @Query("oauth_token") String token,
                            OnRequestListener requestListener, OnResponseListener<ResponseEntity<PhotoAdd2DeleteEntity>> responseListener,
                            OnErrorListener errorListener);

    /**
     * 话题回复
     */
    @Description("话题回复")
    @GET("tocoption/tocComment")
    public Request tocComment(@Query("oauth_token") String token, @Query("tocid") int tocid, @Query("content") String content, @Query("touserid") String touserid, OnRequestListener requestListener, OnResponseListener<ResponseEntity<TocDetailItemEntity.TocReportItem>> responseListener, OnErrorListener errorListener);


    /**
     * 服务上下架
     */
    @Description("服务上下架")
    @GET("userService/updateMyService")
    public Request updateMyService(@Query("oauth_token") String oauth_token, @Query("sId") int sId, @Query("state") int state, OnRequestListener requestListener, OnResponseListener<ResponseEntity> responseListener, OnErrorListener errorListener);

    // One call changes one field: type names the field and updatevalue carries the new value, both
    // passed as Strings. The reply is UpdatePersonCenterEntity, the same type
    // getPersonalCenterForPhoto parses.
    @Description("更新个人资料")
    @GET("/accountOption/personalCenterUpdate")
    public Request UpdatepersonCenter(@Query("oauth_token") String token, @Query("type") String type, @Query("updatevalue") String updateValue, OnRequestListener requestListener, OnResponseListener<ResponseEntity<UpdatePersonCenterEntity>> responseListener, OnErrorListener errorListener);

    /**
     * 删除动态
     */
    @Description("删除动态")
    @GET("/tocoption/deleteToc")
    public Request DeleteToc(@Query("tocid")int tocId, @Query("oauth_token")String token,OnRequestListener requestListener,OnResponseListener<ResponseEntity> responseListener,OnErrorListener errorListener);

    /**
     * 修改手机
     */
    @Description("更改手机")
    @GET("accountOption/updateTelephone")
    public Request updateTelephone(@Query("oauth_token") String token, @Query("regCode") String regCode, @Query("newTelephone") String newTelephone, OnRequestListener requestListener, OnResponseListener<ResponseEntity<String>> responseListener, OnErrorListener errorListener);
}
