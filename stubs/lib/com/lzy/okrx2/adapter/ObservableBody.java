// Stand-in for okrx2 (com.lzy.okrx2.adapter.ObservableBody): runs an OkGo request when subscribed
// and emits the converted body once; failures, non-2xx answers included, go to onError.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;

public class ObservableBody<T> {

    public Observable<T> adapt(final Request<T, ?> request) {
        return Observable.create(emitter -> {
            emitter.setCancellable(request::cancel);
            try (okhttp3.Response raw = request.execute()) {
                if (!raw.isSuccessful()) {
                    throw new HttpException(raw);
                }
                emitter.onNext(request.getConverter().convertResponse(raw));
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        });
    }
}
