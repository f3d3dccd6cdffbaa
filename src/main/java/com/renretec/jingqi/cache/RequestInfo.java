package com.renretec.jingqi.cache;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * One request to the cache. Requests with the same uri, params and auth level are the same
 * request: they share a cache row and a download.
 */
public class RequestInfo {
    public ResType mType;
    public String mUri;
    public ResMethod mMethod = ResMethod.get;
    /**
     * The caller's parameters; their hash is part of the cache key.
     */
    public List<NameValuePair> mParams;
    /**
     * What is sent: mParams plus the ones the IUrlTranslator adds.
     */
    public List<NameValuePair> mRequestParams;
    /**
     * 0 sends the request unsigned.
     */
    public int mAuthLevel = 1;
    /**
     * Lifetime in ms after the update time; -2 never expires.
     */
    public long mExpires;
    public boolean mCompress = CacheConstants.DATA_COMPRESS;
    /**
     * Free for the caller; the cache never reads it.
     */
    public Object mObject;

    public RequestInfo(ResType type, String uri) {
        mType = type;
        mUri = uri;
        mExpires = type == ResType.image ? CacheConstants.DEF_FOR_IMG : CacheConstants.DEF_FOR_API;
    }

    public RequestInfo setMethod(ResMethod method) {
        mMethod = method;
        return this;
    }

    public RequestInfo setExpires(long expires) {
        mExpires = expires;
        return this;
    }

    public RequestInfo setParams(List<NameValuePair> params) {
        mParams = params;
        return this;
    }

    public RequestInfo setAuthLevel(int authLevel) {
        mAuthLevel = authLevel;
        return this;
    }

    public RequestInfo setCompress(boolean compress) {
        mCompress = compress;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof RequestInfo))
            return false;
        RequestInfo other = (RequestInfo) o;
        return mAuthLevel == other.mAuthLevel
                && (mUri == null ? other.mUri == null : mUri.equals(other.mUri))
                && (mParams == null ? other.mParams == null : mParams.equals(other.mParams));
    }

    @Override
    public int hashCode() {
        int result = mUri == null ? 0 : mUri.hashCode();
        result = 31 * result + (mParams == null ? 0 : mParams.hashCode());
        return 31 * result + mAuthLevel;
    }
}
