// Stand-in for OkGo 3 (com.lzy.okgo.request.base.Request): one HTTP request over okhttp3, run
// with retries either with a Callback (answers on the main thread) or through an rxjava2 adapter.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableBody;

import java.io.IOException;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected int retryCount;
    protected final HttpParams params = new HttpParams();
    protected Converter<T> converter;
    protected transient Callback<T> callback;
    private transient volatile Call rawCall;

    public Request(String url) {
        this.url = url;
        retryCount = OkGo.getInstance().getRetryCount();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    /** The body to send, or null for none. */
    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(RequestBody body);

    private Call newCall() {
        RequestBody body = generateRequestBody();
        if (body != null && callback != null) {
            body = new ProgressRequestBody(body, callback);
        }
        okhttp3.Request request = generateRequest(body);
        return OkGo.getInstance().getOkHttpClient().newCall(request);
    }

    public void cancel() {
        Call call = rawCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Sends the request on the calling thread; a network failure is tried again up to retryCount
     * times.
     */
    public okhttp3.Response execute() throws IOException {
        int retried = 0;
        while (true) {
            rawCall = newCall();
            try {
                return rawCall.execute();
            } catch (IOException e) {
                if (rawCall.isCanceled() || retried++ >= retryCount) {
                    throw e;
                }
            }
        }
    }

    /**
     * onStart, then onSuccess or onError, then onFinish, all on the main thread. The callback
     * converts the body on a worker thread; a status that is not 2xx is an HttpException.
     */
    public void execute(final Callback<T> callback) {
        this.callback = callback;
        OkGo.runOnUiThread(() -> callback.onStart(this));
        try {
            rawCall = newCall();
        } catch (Throwable e) {
            deliverError(callback, null, e);
            return;
        }
        rawCall.enqueue(new okhttp3.Callback() {
            private int retried;

            @Override
            public void onFailure(Call call, IOException e) {
                // This stub retries any IOException, whereas OkGo 3 retries only a
                // SocketTimeoutException.
                if (!call.isCanceled() && retried++ < retryCount) {
                    rawCall = call.clone();
                    rawCall.enqueue(this);
                    return;
                }
                deliverError(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    // This stub fails every status outside 2xx, whereas OkGo 3 gives an error only
                    // for 404 and 5xx and converts the other answers.
                    if (!raw.isSuccessful()) {
                        deliverError(callback, raw, new HttpException(raw));
                        return;
                    }
                    T body = callback.convertResponse(raw);
                    final Response<T> response = Response.success(body, raw);
                    OkGo.runOnUiThread(() -> {
                        callback.onSuccess(response);
                        callback.onFinish();
                    });
                } catch (Throwable e) {
                    deliverError(callback, raw, e);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliverError(final Callback<T> callback, okhttp3.Response raw, Throwable e) {
        final Response<T> response = Response.error(raw, e);
        OkGo.runOnUiThread(() -> {
            callback.onError(response);
            callback.onFinish();
        });
    }

    public Observable<T> adapt(ObservableBody<T> adapter) {
        return adapter.adapt(this);
    }
}
