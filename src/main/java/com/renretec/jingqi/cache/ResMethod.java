package com.renretec.jingqi.cache;

/**
 * HTTP method used to send a request.
 */
public enum ResMethod {
    get, post
}
