/*
 * Builds RequestInfo descriptors for the app's network calls, which the cache layer runs and
 * stores. All post lists use one RPC method name and differ only in the first element of the
 * rpcinput array: a topic string followed by the fixed values 3, 6 and 1. They POST to the same
 * API endpoint with expires set to -2, which CacheFiles treats as never expiring. Image requests
 * either fetch an absolute URL directly or ask the API for an image by name.
 */
package com.renretec.jingqi.api;

import com.renretec.jingqi.cache.RequestInfo;
import com.renretec.jingqi.cache.ResMethod;
import com.renretec.jingqi.cache.ResType;
import com.renretec.jingqi.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ApiRequest {
    /**
     * Form field that names the remote procedure in every POST built here.
     */
    private static final String PARAM_METHOD = "method";

    private ApiRequest() {
    }

    public static RequestInfo getPostBeiyunRequestInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, "jt:wireless:jqzs.getPostByLhzname"));
        // rpcinput is a JSON array serialized by JsonUtil.toJson. Only its first element changes
        // between the post getters below.
        params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{"\u5907\u5b55", "3", "6", "1"})));

        // setExpires(-2) makes the cached response permanent. CacheFiles.getCacheFile skips the
        // age check for that value and removeExpiredEntries never purges it, so only the
        // MAX_CACHES trim can drop it.
        return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(ResMethod.post).setExpires(-2).setParams(params);
    }

    public static RequestInfo getPostBiyunRequestInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, "jt:wireless:jqzs.getPostByLhzname"));
        params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{"\u907f\u5b55", "3", "6", "1"})));

        return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(ResMethod.post).setExpires(-2).setParams(params);
    }

    public static RequestInfo getPostJianfeiRequestInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, "jt:wireless:jqzs.getPostByLhzname"));
        params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{"\u51cf\u80a5\u72e0\u653b\u7565", "3", "6", "1"})));

        return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(ResMethod.post).setExpires(-2).setParams(params);
    }

    public static RequestInfo getPostMeijiRequestInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, "jt:wireless:jqzs.getPostByLhzname"));
        params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{"\u7f8e\u80a4\u653b\u7565", "3", "6", "1"})));

        return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(ResMethod.post).setExpires(-2).setParams(params);
    }

    public static RequestInfo getPostShentiRequestInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, "jt:wireless:jqzs.getPostByLhzname"));
        params.add(new BasicNameValuePair("rpcinput", JsonUtil.toJson(new String[]{"\u517b\u751f", "3", "6", "1"})));

        return new RequestInfo(ResType.api, "http://api.example/sns/api").setMethod(ResMethod.post).setExpires(-2).setParams(params);
    }

    public static RequestInfo getAppListRequestInfo() {
        // Auth level 0 is part of the cache key in CacheFiles, so this entry is kept apart from
        // the same URI at other auth levels.
        return new RequestInfo(ResType.api, "http://apps.example/picture/services/mobile/guanjia.xml").setAuthLevel(0).setExpires(-2).setCompress(false);
    }

    public static RequestInfo getImageRequest(String imageName) {
        if (imageName.startsWith("http://"))
            return new RequestInfo(ResType.image, imageName).setMethod(ResMethod.get).setCompress(false);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, "_getimage"));
        params.add(new BasicNameValuePair("imname", imageName));
        // No setExpires here, so the cache lifetime is whatever RequestInfo holds by default.
        return new RequestInfo(ResType.image, "http://api.example/sns/api").setMethod(ResMethod.post).setParams(params).setCompress(false);
    }

}
