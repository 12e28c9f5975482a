/*
 * Declares multipart POST uploads to a bucket whose name fills the {bucket} path segment, each
 * sending a policy part and a signature part built from PolicyPart and SignaturePart. The two
 * methods differ only in the content part: upload sends a local File under file, uploadone sends a
 * string under url. Both reply with UpyunFormEntity.
 */
package com.solnorel.android.nightclub.webapi;

import com.solnorel.android.nightclub.webapi.entity.upyun.UpyunFormEntity;
import com.solnorel.android.nightclub.webapi.form.upyun.PolicyPart;
import com.solnorel.android.nightclub.webapi.form.upyun.SignaturePart;
import com.solnorel.legolas.annotation.Api;
import com.solnorel.legolas.annotation.Description;
import com.solnorel.legolas.annotation.Multipart;
import com.solnorel.legolas.annotation.POST;
import com.solnorel.legolas.annotation.Part;
import com.solnorel.legolas.annotation.Path;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.io.File;

@Api
@Description("又拍云Form提交Api")
public interface UpyunFormApi {

    @Description("上传文件")
    @Multipart
    @POST("/{bucket}")
    public Request upload(@Path("bucket") String bucket,
                          @Part("policy") PolicyPart policyPart,
                          @Part("signature") SignaturePart signaturePart,
                          @Part("file") File file,
                          OnRequestListener requestListener,
                          OnResponseListener<UpyunFormEntity> responseListener,
                          OnErrorListener errorListener);

    /**
     * The url string part takes the place of upload's file part; policy and signature are still
     * sent for the same bucket.
     */
    @Description("上传文件")
    @Multipart
    @POST("/{bucket}")
    public Request uploadone(@Path("bucket") String bucket,
                          @Part("policy") PolicyPart policyPart,
                          @Part("signature") SignaturePart signaturePart,
                          @Part("url") String imgUrl,
                          OnRequestListener requestListener,
                          OnResponseListener<UpyunFormEntity> responseListener,
                          OnErrorListener errorListener);
}
