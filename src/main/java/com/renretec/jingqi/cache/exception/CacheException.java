package com.renretec.jingqi.cache.exception;

/**
 * Why a request could not be answered: a bad HTTP status or an I/O error.
 */
public class CacheException extends Exception {
    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
