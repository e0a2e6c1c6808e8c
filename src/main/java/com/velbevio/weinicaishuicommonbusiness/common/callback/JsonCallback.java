package com.velbevio.weinicaishuicommonbusiness.common.callback;

import com.lzy.okgo.callback.AbsCallback;
import okhttp3.Response;

/**
 * OkGo callback whose answer is converted by JsonConvert into the callback's type argument.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        return new JsonConvert<T>(JsonConvert.typeArgument(getClass())).convertResponse(response);
    }
}
