/*
 * Hooks a create-expense screen can delegate to: extra handlers on a BridgeWebView, activity
 * results, a CallBackFunction that can be fetched or dropped, a flag for using the decorator, and
 * creation when images exist.
 */
package com.velbevio.expenseaccount.features.reimbursement.decorator;

import android.content.Intent;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 新建报销的扩展：额外的JS方法、选择结果和带图片时的提交
 */
public interface CreateExpenseDecorator {
    void initJS(BridgeWebView bridgeWebView);

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    CallBackFunction getCreateFunc();

    void removeCreateFunc();

    boolean getUseCreateDecorator();

    void createExpenseWhenHasImg(List<ImageEven> datas, String param, View btnCommit);
}
