package com.velbevio.weinicaishuicommonbusiness.common.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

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
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        if (type == null) {
            type = typeArgument(getClass());
        }
        T data;
        try {
            data = new Gson().fromJson(body.charStream(), type);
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
     * The first type argument of the nearest generic superclass of clazz, e.g. LzyResponse<User>
     * for new DialogCallback<LzyResponse<User>>() {}.
     */
    static Type typeArgument(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (!(arg instanceof java.lang.reflect.TypeVariable)) {
                    return arg;
                }
            }
        }
        return Object.class;
    }
}
