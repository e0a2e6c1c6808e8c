/*
 * Splits the JavaScript bridge work of the create-expense screen into three parts: registering
 * page handlers, turning picker results into replies to the pending JS callback, and submitting
 * the expense. getCreateFunc returns that pending callback, and removeCreateFunc clears it once it
 * has been answered.
 */
package com.velbevio.expenseaccount.features.reimbursement.delegate;

import android.content.Intent;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.List;

import javax.annotation.Nullable;

public interface CreateExpenseDelegate {
    void initJS(BridgeWebView bridgeWebView);

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    CallBackFunction getCreateFunc();

    void removeCreateFunc();

    void createExpenseWhenHasImg(List<ImageEven> datas,String param, View btnCommit);
}
