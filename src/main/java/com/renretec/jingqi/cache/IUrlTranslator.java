package com.renretec.jingqi.cache;

import android.content.Context;

/**
 * Fills RequestInfo.mRequestParams with what is actually sent for a request.
 */
public interface IUrlTranslator {

    void decodeUrl(Context context, RequestInfo requestInfo);
}
