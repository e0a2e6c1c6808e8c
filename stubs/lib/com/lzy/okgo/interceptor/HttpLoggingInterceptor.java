// Stand-in for OkGo 3 (com.lzy.okgo.interceptor.HttpLoggingInterceptor): an okhttp3 Interceptor
// that logs requests and answers to java.util.logging under the given tag.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    private static final long MAX_LOGGED_BODY = 64 * 1024;

    /** BODY: each request and answer with its headers, and its body when that is text. */
    public enum Level {
        /**
         * This stub offers only BODY, and a null level logs nothing; OkGo's Level also has NONE,
         * BASIC and HEADERS.
         */
        BODY
    }

    private final Logger logger;
    private volatile Level printLevel;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == null) {
            return chain.proceed(request);
        }
        log("--> " + request.method() + " " + request.url());
        if (request.headers().size() > 0) {
            log(request.headers().toString());
        }
        RequestBody requestBody = request.body();
        if (requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            log(buffer.readString(charset(requestBody.contentType())));
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        log(response.headers().toString());
        if (response.body() != null && isText(response.body().contentType())) {
            log(response.peekBody(MAX_LOGGED_BODY).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded") || subtype.contains("plain") || subtype.contains("html");
    }

    private static Charset charset(MediaType type) {
        Charset charset = type == null ? null : type.charset(Charset.forName("UTF-8"));
        return charset == null ? Charset.forName("UTF-8") : charset;
    }
}
