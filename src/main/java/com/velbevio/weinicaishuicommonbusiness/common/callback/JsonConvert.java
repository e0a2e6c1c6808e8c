package com.velbevio.weinicaishuicommonbusiness.common.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the JSON body with Gson into T, the type argument given by the subclass (or the type
 * handed in). An LzyResponse that says it failed is thrown as an exception with its message.
 */
public class JsonConvert<T> implements Converter<T> {

    private Type type;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            type = typeArgument(getClass());
        }
        T data;
        try {
            data = new Gson().fromJson(response.body().charStream(), type);
        } finally {
            response.close();
        }
        if (data instanceof LzyResponse && !((LzyResponse) data).success) {
            LzyResponse lzyResponse = (LzyResponse) data;
            throw new IllegalStateException(TextUtils.isEmpty(lzyResponse.msg)
                    ? "错误码 " + lzyResponse.code : lzyResponse.msg);
        }
        return data;
    }

    /**
     * The type argument of clazz's generic superclass, e.g. LzyResponse<User> for
     * new DialogCallback<LzyResponse<User>>() {}.
     */
    static Type typeArgument(Class<?> clazz) {
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
