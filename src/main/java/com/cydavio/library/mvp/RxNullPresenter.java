/*
 * getView returns the attached view. With no view attached it returns a cached proxy of the view
 * interface whose methods do nothing and return null, so presenter code can call the view after
 * detach without null checks.
 */
package com.cydavio.library.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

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
        // The proxy is built once, on first need, and reused.
        if (mNullView == null) {
            mNullView = createNullView();
        }
        return mNullView;
    }

    /**
     * 界面接口取自子类声明的 RxNullPresenter<界面接口>
     */
    @SuppressWarnings("unchecked")
    private V createNullView() {
        // Reads the first type argument of the direct generic superclass. The subclass must extend
        // RxNullPresenter<SomeInterface> directly with a concrete interface; otherwise the cast
        // fails or Proxy rejects the class.
        Class<?> viewClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        return (V) Proxy.newProxyInstance(viewClass.getClassLoader(), new Class<?>[]{viewClass},
                (proxy, method, args) -> null);
    }
}
