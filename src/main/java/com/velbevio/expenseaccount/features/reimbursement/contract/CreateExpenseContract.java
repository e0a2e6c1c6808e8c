/*
 * Contract for the create-expense screen. The presenter loads saved images and asks the view to
 * show a restore dialog; on confirmation it passes the list to setRestoreImage, and the remaining
 * methods save, clear or re-upload images.
 */
package com.velbevio.expenseaccount.features.reimbursement.contract;

import com.cydavio.library.mvp.BaseMvpView;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.List;

/**
 * 新建报销：保存已选图片，下次进入时提示恢复
 */
public interface CreateExpenseContract {

    interface View extends BaseMvpView {
        void setRestoreImage(List<ImageEven> list);

        void showRestoreImgDialog();
    }

    interface Presenter extends MvpPresenter<View> {
        void restoreImg();

        void setRestoreImgList();

        void saveImgList(List<ImageEven> datas);

        void clearImgList();

        void restoreUploadImg(List<ImageEven> datas);
    }
}
