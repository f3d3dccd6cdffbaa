package com.renretec.jingqi.cache;

import com.renretec.jingqi.cache.exception.CacheException;

/**
 * Receives the result of a registered request on the main thread.
 */
public interface OnCacheListener {

    void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response);

    void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException exception);
}
