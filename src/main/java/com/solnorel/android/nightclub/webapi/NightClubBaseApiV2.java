/*
 * Declares the version-2 base web API, covering login, registration, profile completion, city
 * lists, and password recovery, with every path under /v2. The declaration style matches the v1
 * base API: query values come from @Query or from forms expanded by @Querys, each call returns a
 * Request, and results reach the response listener as a ResponseEntity of the payload type. The
 * city and user-token interceptors apply at the type level. Password recovery and password change
 * repeat the v1 paths and signatures under the new prefix.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AuthorizeEntity;
import com.solnorel.android.nightclub.webapi.entity.CityListEntity;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.android.nightclub.webapi.form.ForgetPasswordForm;
import com.solnorel.android.nightclub.webapi.form.Password;
import com.solnorel.android.nightclub.webapi.form.ResetPasswordForm;
import com.solnorel.android.nightclub.webapi.form.SignupForm;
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

@Api("/v2")
@Description("夜嗨的基础API V2")
@Interceptors({CityRequestInterceptor.class, UserTokenRequestInterceptor.class})
public interface NightClubBaseApiV2 {

    // Same path and form as the v1 method, but routed under /v2.
    @GET("/findpsd")
    @Description("忘记密码")
    public Request forgetPassword(@Querys ForgetPasswordForm forgetPasswordForm, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);

    @GET("/changepsd")
    @Description("修改密码")
    public Request resetPassword(@Querys ResetPasswordForm resetPasswordForm, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);

    // The city code goes out as "code", and a CityListEntity comes back.
    @GET("/cityList")
    @Description("获取城市列表")
    public Request getCityList(@Description("城市代码") @Query("code") String code, OnRequestListener requestListener, OnResponseListener<ResponseEntity<CityListEntity>> onResponseListener, OnErrorListener onErrorListener);

    // The first argument is sent under the key "telephone" despite its parameter name. The
    // password is passed as a Password object, so its query form depends on that type. On success
    // the response carries an AuthorizeEntity.
    @GET("/authorize")
    @Description("登录")
    public Request authorize(@Query("telephone") String username, @Query("password") Password password, OnRequestListener requestListener, OnResponseListener<ResponseEntity<AuthorizeEntity>> onResponseListener, OnErrorListener onErrorListener);

    // QQ login sends both the openid and the access token. It returns the same AuthorizeEntity
    // type as password login.
    @Description("QQ登录")
    @GET("/thirdloginqq")
    public Request thirdloginqq(@Query("openid") String openid, @Query("access_token") String accessToken, OnRequestListener requestListener, OnResponseListener<ResponseEntity<AuthorizeEntity>> onResponseListener, OnErrorListener onErrorListener);

    // WeChat login needs only a code, and it also yields an AuthorizeEntity.
    @GET("/thirdloginwx")
    @Description("微信登陆")
    public Request thirdloginwx(@Query("code") String code, OnRequestListener requestListener, OnResponseListener<ResponseEntity<AuthorizeEntity>> onResponseListener, OnErrorListener onErrorListener);

    // The access token is sent as "token" and a UserInfoEntity comes back.
    @GET("/access_token")
    @Description("获取用户信息")
    public Request getUserInfo(@Query("token") String accessToken, OnRequestListener requestListener, OnResponseListener<ResponseEntity<UserInfoEntity>> onResponseListener, OnErrorListener onErrorListener);

    // The form's fields become query parameters, and the new user's UserInfoEntity is returned.
    @GET("/register")
    @Description("注册")
    public Request signup(@Querys SignupForm form, OnRequestListener requestListener, OnResponseListener<ResponseEntity<UserInfoEntity>> onResponseListener, OnErrorListener onErrorListener);

    // Adds a method-level @Interceptors naming only the user-token interceptor. The descriptions
    // require sex to be "boy" or "girl" and birthday to be formatted yyyy-MM-dd, for example
    // 1995-07-20.
    @GET("/userinfo")
    @Description("完善用户信息")
    @Interceptors(UserTokenRequestInterceptor.class)
    public Request improveUserinfo(@Description("头像") @Query("photo") String photo, @Description("昵称") @Query("nickname") String nickname, @Description("性别, boy 或者 girl") @Query("sex") String sex, @Description("生日，格式yyyy-MM-dd") @Query("birthday") String birthday, OnRequestListener requestListener, OnResponseListener<ResponseEntity<UserInfoEntity>> onResponseListener, OnErrorListener onErrorListener);
}
