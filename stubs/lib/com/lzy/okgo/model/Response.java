// Stand-in for OkGo 3 (com.lzy.okgo.model.Response): the converted body or the failure of a request.
package com.lzy.okgo.model;

import okhttp3.Call;

public final class Response<T> {

    private T body;
    private Throwable exception;
    private Call rawCall;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(T body, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.body = body;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        return response;
    }

    /**
     * rawResponse is null when no answer came (e.g. the connection failed).
     */
    public static <T> Response<T> error(Call rawCall, okhttp3.Response rawResponse, Throwable exception) {
        Response<T> response = new Response<>();
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        response.exception = exception;
        return response;
    }

    /** The HTTP status, or -1 when no answer came. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public Call getRawCall() {
        return rawCall;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
