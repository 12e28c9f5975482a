/*
 * Declares one GET to /access_token that sends an app id, app secret, code and grant type as query
 * parameters and expects a WxResponseEntity back.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.common.WxResponseEntity;
import com.solnorel.legolas.annotation.Api;
import com.solnorel.legolas.annotation.Description;
import com.solnorel.legolas.annotation.GET;
import com.solnorel.legolas.annotation.Query;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

/**
 * No prefix value and no interceptors are declared, unlike NightClubServiceApiV3.
 */
@Api
@Description("请求微信获取返回值的API")
public interface WxApi{
	/**
	 * The reply is a bare WxResponseEntity, not a ResponseEntity wrapper. grant_type is supplied
	 * by the caller through the type argument.
	 */
	@GET("/access_token")
	@Description("获取微信返回信息")
	public Request getWxReturn(@Query("appid")String appid,
                             @Query("secret")String secret,
                             @Query("code")String code,
                             @Query("grant_type")String type,
                             OnRequestListener requestListener,
                             OnResponseListener<WxResponseEntity> entity,
                             OnErrorListener errorListener);
}
