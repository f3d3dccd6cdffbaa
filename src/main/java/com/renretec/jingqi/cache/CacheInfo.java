/*
 * Plain holder for one cache row, which removeExpiredEntries sorts and deletes.
 */
package com.renretec.jingqi.cache;

public final class CacheInfo {
    int id;
    String filePath;
    long updateTime;
    long accessTime;
    long expires;
}
