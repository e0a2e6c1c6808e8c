// Stand-in for OkGo 3 (com.lzy.okgo.exception.HttpException): an answer whose status is not 2xx.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {

    public HttpException(okhttp3.Response response) {
        super("HTTP " + response.code() + " " + response.message());
    }
}
