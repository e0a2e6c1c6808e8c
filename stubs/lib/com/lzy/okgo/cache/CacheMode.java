// Stand-in for OkGo 3 (com.lzy.okgo.cache.CacheMode): the cache mode the app gives.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
