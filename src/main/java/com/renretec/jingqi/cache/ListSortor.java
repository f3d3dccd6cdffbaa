package com.renretec.jingqi.cache;

import java.util.Comparator;

/**
 * Orders of cache rows used by the expiry sweep.
 */
public class ListSortor {

    /**
     * The entry that expires first (update time plus expires) comes first.
     */
    public static class CacheExpiredSortor implements Comparator<CacheInfo> {
        @Override
        public int compare(CacheInfo lhs, CacheInfo rhs) {
            return Long.compare(lhs.updateTime + lhs.expires, rhs.updateTime + rhs.expires);
        }
    }

    /**
     * The most recently accessed entry comes first.
     */
    public static class CacheAccessSortor implements Comparator<CacheInfo> {
        @Override
        public int compare(CacheInfo lhs, CacheInfo rhs) {
            return Long.compare(rhs.accessTime, lhs.accessTime);
        }
    }
}
