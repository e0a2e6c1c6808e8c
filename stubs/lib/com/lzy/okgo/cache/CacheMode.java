// Stand-in for OkGo 3 (com.lzy.okgo.cache.CacheMode): the cache modes a request may be given.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    DEFAULT,
    REQUEST_FAILED_READ_CACHE,
    IF_NONE_CACHE_REQUEST,
    FIRST_CACHE_THEN_REQUEST
}
