/*
 * Declares the version-1 base web API as an annotated interface. Each method maps to a GET or POST
 * path under /v1, and its parameters become query values, either one at a time through @Query or
 * expanded from a form object or a map through @Querys. Every call goes through the city
 * interceptor and then the user-token interceptor declared on the type. Seven of the eight methods
 * use a callback style: they return a Request and report through request, response, and error
 * listeners, with the body typed as a ResponseEntity of the expected payload.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.CheckLocalCity;
import com.solnorel.android.nightclub.webapi.entity.VersionInfoEntity;
import com.solnorel.android.nightclub.webapi.form.ForgetPasswordForm;
import com.solnorel.android.nightclub.webapi.form.ReportErrorForm;
import com.solnorel.android.nightclub.webapi.form.ResetPasswordForm;
import com.solnorel.android.nightclub.webapi.interceptor.CityRequestInterceptor;
import com.solnorel.android.nightclub.webapi.interceptor.UserTokenRequestInterceptor;
import com.solnorel.legolas.annotation.Api;
import com.solnorel.legolas.annotation.Description;
import com.solnorel.legolas.annotation.FormUrlEncoded;
import com.solnorel.legolas.annotation.GET;
import com.solnorel.legolas.annotation.Interceptors;
import com.solnorel.legolas.annotation.POST;
import com.solnorel.legolas.annotation.Query;
import com.solnorel.legolas.annotation.Querys;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.Map;

@Api("/v1")
@Description("夜嗨的基础API")
@Interceptors({CityRequestInterceptor.class, UserTokenRequestInterceptor.class})
public interface NightClubBaseApiV1 {

    // Sends the city code as "citycode" and gets back a CheckLocalCity payload that says whether
    // the city is supported.
    @GET("/local")
    @Description("当前城市是否支持")
    public Request checkLocalCity(@Query("citycode") String citycode, OnRequestListener requestListener, OnResponseListener<ResponseEntity<CheckLocalCity>> onResponseListener, OnErrorListener onErrorListener);

    // Asks for an SMS verification code for the given telephone number. The response body is a
    // String.
    @GET("/sendsms")
    @Description("发送短信验证码")
    public Request sendsms(@Query("telephone") String telephone, OnRequestListener requestListener, OnResponseListener<ResponseEntity<String>> onResponseListener, OnErrorListener onErrorListener);

    // Sends both id and code as query values to verify an SMS code, and the body comes back as a
    // String.
    @GET("/verifysms")
    @Description("验证短信验证码")
    public Request verifysms(@Query("id") String id, @Query("code") String code, OnRequestListener requestListener, OnResponseListener<ResponseEntity<String>> onResponseListener, OnErrorListener onErrorListener);

    // The fields of the form object are expanded into query parameters, and the result comes back
    // as a Boolean.
    @GET("/findpsd")
    @Description("忘记密码")
    public Request forgetPassword(@Querys ForgetPasswordForm forgetPasswordForm, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);

    // Sent as a GET with the form's fields in the query, even though it changes the password.
    @GET("/changepsd")
    @Description("修改密码")
    public Request resetPassword(@Querys ResetPasswordForm resetPasswordForm, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);

    // Sends the client's value as "t" and receives the server timestamp as a Long.
    @GET("/timestamp")
    @Description("获取服务器时间戳")
    public Request timestamp(@Query("t") long timestamp, OnRequestListener requestListener, OnResponseListener<ResponseEntity<Long>> onResponseListener, OnErrorListener onErrorListener);

    // This is the only method here without listeners. It returns the ResponseEntity as its own
    // return value, and each entry of the map becomes a query parameter.
    @GET("/update")
    @Description("检查更新")
    public ResponseEntity<VersionInfoEntity> checkUpdate(@Querys Map<String, Object> updateParams);

    // Marked form-url-encoded and sent as a POST, with the fields of ReportErrorForm supplied
    // through @Querys. The reply is a Boolean.
    @FormUrlEncoded
    @POST("/reporterror")
    @Description("报告错误")
    Request reportError(@Querys ReportErrorForm params, OnRequestListener onRequestListener, OnResponseListener<ResponseEntity<Boolean>> onResponseListener, OnErrorListener onErrorListener);
}
