package com.renretec.jingqi.cache;

import com.renretec.jingqi.Constants;

public interface CacheConstants {
    /**
     * Tag used for debugging/logging
     */
    String TAG = "LehoCache";


    String PACKAGE_NAME = "com.garderel.guanjia";

    String API_SECRET = "API_SECRET_PLACEHOLDER";

    String FILENAME_SEQUENCE_SEPARATOR = "-";

    // the default user agent if none is specified
    String DEFAULT_USER_AGENT = "Apache-HttpClient/Android";

    int DESTINATION_EXTERNAL = 0;
    int DESTINATION_CACHE = 1;

    /*
     * Constants used for retention policy
     */
    long DEF_FOR_RAW = 1000 * 60 * 60 * 3; // 3 hrs
    long DEF_FOR_API = 1000 * 60 * 60 * 1; // 1 hr
    /**
     * These millisecond products are computed in int before widening. 72 hours is 259,200,000,
     * well under Integer.MAX_VALUE.
     */
    long DEF_FOR_IMG = 1000 * 60 * 60 * 72; // 3 days
    /**
     * Upper bound on cache rows kept after an expiry sweep. Rows beyond it are deleted in
     * access-time order.
     */
    int MAX_CACHES = 2000;
    int BUFFER_SIZE = 2048;

    /**
     * This download has completed with an error.
     */
    int STATUS_UNKNOWN_ERROR = 491;

    /**
     * This download couldn't be completed because of a storage issue. Typically, that's because the
     * filesystem is missing or full.
     */
    int STATUS_FILE_ERROR = 492;

    /**
     * Default constants
     */
    boolean DATA_COMPRESS = true;
    String DEFAULT_DL_SUBDIR = Constants.PATH_ROOT + "/cache";

    /**
     * Constants for debugging
     */
    static final boolean LOGD = false;
    /**
     * Verbose logging also needs LOGD, so it is off whenever LOGD is.
     */
    static final boolean LOGV = false && LOGD;
    static final boolean LOGI = false;
    static final boolean LOGW = false;

    /**
     * Status code used for HTTP download
     */
    int STATUS_SUCCESS = 200;
}
