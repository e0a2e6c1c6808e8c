// Stand-in for OkGo 3 (com.lzy.okgo.convert.Converter): turns a raw okhttp3 response into T.
package com.lzy.okgo.convert;

public interface Converter<T> {

    /**
     * Runs on a worker thread; whatever it throws reaches the callback's onError.
     */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
