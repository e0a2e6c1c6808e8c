// Stand-in for AndPermission's Action (com.yanzhenjie.permission): what a permission request answers.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
