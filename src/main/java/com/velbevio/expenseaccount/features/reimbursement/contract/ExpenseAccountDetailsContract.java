/*
 * Declares the MVP contract for the expense-account details screen. The presenter restores local
 * upload images and loads the backend images for a reimbursement id. It hands them to the view
 * through restoreImageList and setBackendImage. The view also exposes finishing, refresh,
 * restore-prompt and Message hooks.
 */
package com.velbevio.expenseaccount.features.reimbursement.contract;

import android.os.Message;

import com.cydavio.library.mvp.BaseMvpView;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.List;

public interface ExpenseAccountDetailsContract {

    interface Presenter extends MvpPresenter<ExpenseAccountDetailsContract.View> {
        void restoreUploadImg(List<ImageEven> imageEvens);

        void getBackendImage(String reimbId);
    }

    /**
     * Declares no members.
     */
    interface Model {

    }

    interface View extends BaseMvpView {
        void viewFinish();

        void delayShowSuccessThenFinish(String state);

        void setBackendImage(List<ImageEven> datas);

        void restoreImageList(List<ImageEven> imageEvens);

        void hideOrShowImgList(int visibility);

        void performSaveClick();

        void setRefresh(boolean refresh);

        void showRestorePrompt();

        void sendMessage(Message msg);
    }

}
