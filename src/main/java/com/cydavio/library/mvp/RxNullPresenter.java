package com.cydavio.library.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

/**
 * 没有绑定界面时 getView() 返回空对象，对它的调用什么都不做
 */
public class RxNullPresenter<V extends MvpView> extends RxPresenter<V> {

    private V mNullView;

    @Override
    public V getView() {
        V view = super.getView();
        if (view != null) {
            return view;
        }
        if (mNullView == null) {
            mNullView = createNullView();
        }
        return mNullView;
    }

    @SuppressWarnings("unchecked")
    private V createNullView() {
        Class<?> viewClass = MvpView.class;
        Type type = getClass().getGenericSuperclass();
        while (type != null) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == RxNullPresenter.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    viewClass = (Class<?>) arg;
                } else if (arg instanceof ParameterizedType) {
                    viewClass = (Class<?>) ((ParameterizedType) arg).getRawType();
                }
                break;
            }
            Class<?> raw = type instanceof Class ? (Class<?>) type
                    : (Class<?>) ((ParameterizedType) type).getRawType();
            type = raw.getGenericSuperclass();
        }
        return (V) Proxy.newProxyInstance(viewClass.getClassLoader(), new Class<?>[]{viewClass},
                (proxy, method, args) -> {
                    Class<?> returnType = method.getReturnType();
                    // 基本类型返回默认值（0/false），其它返回 null
                    if (returnType.isPrimitive() && returnType != void.class) {
                        return Array.get(Array.newInstance(returnType, 1), 0);
                    }
                    return null;
                });
    }
}
