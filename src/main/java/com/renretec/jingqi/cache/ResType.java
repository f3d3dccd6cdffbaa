package com.renretec.jingqi.cache;

/**
 * Kind of resource a request fetches; it decides how the cached file is translated.
 */
public enum ResType {
    api, image
}
