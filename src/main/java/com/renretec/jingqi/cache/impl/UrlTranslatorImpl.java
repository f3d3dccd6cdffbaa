/*
 * Adds request parameters and, for authenticated requests, a fixed set of certification parameters
 * plus a signature before a request is sent. The URL-decoding entry point edits the given request
 * in place. It appends the request's own parameters to the request parameter list, and the auth
 * level then decides whether certification follows. The signature is an MD5 over every parameter
 * then in the list, sorted and joined with the signing key.
 */
package com.renretec.jingqi.cache.impl;

import android.content.Context;

import com.renretec.jingqi.cache.CacheConstants;
import com.renretec.jingqi.cache.IUrlTranslator;
import com.renretec.jingqi.cache.RequestInfo;
import com.renretec.jingqi.util.codec.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UrlTranslatorImpl implements IUrlTranslator,CacheConstants {
    
    private static final String PARAM_API_KEY = "api_key";// 用户标识 固定值
    private static final String PARAM_FROM = "from";// 请求来源[字符串] 固定值
    private static final String PARAM_FORMAT = "fromat";// 返回数据格式[字符串] 固定值
    private static final String PARAM__IE = "_ie";// 返回数据格式和编码[字符串] 固定值
    private static final String PARAM_VERSION = "v";// 接口版本[字符串] 固定值
    private static final String PARAM_API_SIG = "sign";// 数字签名[字符串] 实时值
    private static final String PARAM_NEED_COMPRESS = "needCompress";
    private static final String PARAM_SESSION = "youasession";  //会话管理
    
    @Override
    public void decodeUrl(Context context, RequestInfo requestInfo) {
        // Each call appends again, so calling it twice on one request repeats the parameters.
        appendUriParameter(context, requestInfo);
    }

    private static void appendUriParameter(Context context,
            RequestInfo requestInfo) {
        if (requestInfo.mRequestParams == null) {
            requestInfo.mRequestParams = new ArrayList<NameValuePair>();
        }
        if (requestInfo.mParams != null) {
            requestInfo.mRequestParams.addAll(requestInfo.mParams);
        }
        // The clamping only matters for the test below. For example, -2 becomes 0 and adds
        // nothing, while 5 becomes 3 and 3 becomes 1, and both of those add certification.
        int authLevel = requestInfo.mAuthLevel;
        if (authLevel < 0) {
            authLevel = 0;
        } else if (authLevel > 3) {
            authLevel = 3;
        }else if(requestInfo.mAuthLevel == 3){
            authLevel = 1;
        }
        if (authLevel > 0) {
            appendCertification(context, requestInfo,
                    requestInfo.mRequestParams);
        }
    }

    private static void appendCertification(Context context,
            RequestInfo requestInfo, List<NameValuePair> params) {
        params.add(new BasicNameValuePair(PARAM_API_KEY, "YOUR_API_KEY"));
        params.add(new BasicNameValuePair(PARAM_FROM, "JT"));
        params.add(new BasicNameValuePair(PARAM_FORMAT, "JSON"));
        params.add(new BasicNameValuePair(PARAM__IE, "utf-8"));
        params.add(new BasicNameValuePair(PARAM_VERSION, "6"));
        // The compress flag is added before signing, so the signature covers it.
        if (requestInfo.mCompress) {
            params.add(new BasicNameValuePair(PARAM_NEED_COMPRESS, "1"));
        }
        // The signature is computed over everything already in the list, caller parameters
        // included. It is added last, so it is not part of its own input.
        params.add(new BasicNameValuePair(PARAM_API_SIG, genAPIsig(params)));
    }

    private static String genAPIsig(List<NameValuePair> params) {
        List<String> paramStr = new ArrayList<String>();
        for (NameValuePair p : params) {
            paramStr.add(p.getName() + "=" + p.getValue());
        }
        return getSign(paramStr);
    }

    private static class ParamComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            // Plain String ordering by character codes. So "from=JT" sorts before "fromat=JSON"
            // because '=' comes before 'a', and entries starting with "_ie" come before those
            // starting with "api_key".
            return lhs.compareTo(rhs);
        }
    }

    private static String getSign(List<String> params) {
        Collections.sort(params, new ParamComparator());
        StringBuffer content = new StringBuffer();
        // Each entry is followed by "&", so the key comes after a trailing separator, as in
        // "from=JT&v=6&key=" followed by the signing key.
        for (String p : params) {
            content.append(p);
            content.append("&");
        }
        content.append("key=");
        content.append("YOUR_API_SIGN_KEY");
        return URLEncoder.encode(MD5.md5Hex(content.toString()));
    }

}
