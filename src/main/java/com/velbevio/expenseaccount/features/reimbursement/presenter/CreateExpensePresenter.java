/*
 * Keeps the images chosen on the create-expense screen as JSON under one fixed SPUtils key, offers
 * them back on the next visit, and restarts unfinished uploads. restoreImg loads the list and
 * shows the dialog; setRestoreImgList must come after it, since it uses the list restoreImg
 * cached. The static helpers are shared with the detail presenter, which stores under its own key
 * per reimbursement.
 */
package com.velbevio.expenseaccount.features.reimbursement.presenter;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.mvp.RxPresenter;
import com.google.gson.reflect.TypeToken;
import com.velbevio.expenseaccount.features.reimbursement.contract.CreateExpenseContract;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新建报销：已选图片存入SPUtils，下次进入时可恢复；网络恢复后重新上传未完成的图片
 */
public class CreateExpensePresenter extends RxPresenter<CreateExpenseContract.View> implements CreateExpenseContract.Presenter {

    static final String KEY_CREATE_IMG = "create_expense_img_list";
    private List<ImageEven> mRestoreList;

    @Override
    public void restoreImg() {
        mRestoreList = loadImgList(KEY_CREATE_IMG);
        if (ObjectUtils.isNotEmpty(mRestoreList)) {
            ifViewAttached(view -> view.showRestoreImgDialog());
        }
    }

    @Override
    public void setRestoreImgList() {
        // Does nothing unless restoreImg has already loaded a non-empty list.
        if (ObjectUtils.isEmpty(mRestoreList)) {
            return;
        }
        List<ImageEven> list = mRestoreList;
        ifViewAttached(view -> view.setRestoreImage(list));
        restoreUploadImg(list);
    }

    @Override
    public void saveImgList(List<ImageEven> datas) {
        saveImgList(KEY_CREATE_IMG, datas);
    }

    @Override
    public void clearImgList() {
        mRestoreList = null;
        SPUtils.getInstance().remove(KEY_CREATE_IMG);
    }

    @Override
    public void restoreUploadImg(List<ImageEven> datas) {
        reUpload(datas);
    }

    /**
     * 保存列表中的图片(跳过没有路径的加号)
     */
    static void saveImgList(String key, List<ImageEven> datas) {
        List<ImageEven> list = new ArrayList<>();
        for (ImageEven item : datas) {
            // Skips the placeholder (no path) and server images (isJs); the filtered list is
            // written even when it is empty, replacing whatever was stored.
            if (ObjectUtils.isNotEmpty(item.imagePath) && !item.isJs) {
                list.add(item);
            }
        }
        SPUtils.getInstance().put(key, GsonUtil.toJson(list));
    }

    /**
     * 没有保存过时为 null
     */
    static List<ImageEven> loadImgList(String key) {
        return GsonUtil.parseList(SPUtils.getInstance().getString(key), new TypeToken<List<ImageEven>>() {
        }.getType());
    }

    /**
     * 重新上传未完成的图片
     */
    static void reUpload(List<ImageEven> datas) {
        // Iterates a copy so changes to the caller's list do not break the loop. An image is
        // re-sent only if its local file exists, it is not isNeedId, not from the server, not at
        // progress 100, and has a callBack.
        for (ImageEven item : new ArrayList<>(datas)) {
            File file = ObjectUtils.isEmpty(item.imagePath) ? null : new File(item.imagePath);
            if (file != null && file.exists() && !item.isNeedId && !item.isJs && item.progress != 100
                    && ObjectUtils.isNotEmpty(item.callBack)) {
                VelbevioAPI.uploadImage(item, file, new HashMap<>());
            }
        }
    }
}
