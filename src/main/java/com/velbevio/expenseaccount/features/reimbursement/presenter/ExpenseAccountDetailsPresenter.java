/*
 * Backs the reimbursement detail screen: loads images already linked on the server, keeps unsent
 * local images per reimbursement in SPUtils through CreateExpensePresenter's helpers, and submits
 * new images. restoreImg sets the storage key from the reimbursement id, so saveImgList and
 * clearImgList reach that reimbursement's entry only after it has run. Submitting splits images
 * into local uploads and isNeedId items; uploads are first registered with a packet.json request,
 * whose reply becomes the attachment list that joinPack sends together with the isNeedId ids.
 * Success clears the stored list and tells the view to refresh and finish.
 */
package com.velbevio.expenseaccount.features.reimbursement.presenter;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydavio.library.mvp.RxPresenter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.velbevio.expenseaccount.features.reimbursement.contract.ExpenseAccountDetailsContract;
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报销单详情：后台已有的图片、未提交图片的恢复与重传、图片提交(packet.json 与 join pack)
 */
public class ExpenseAccountDetailsPresenter extends RxPresenter<ExpenseAccountDetailsContract.View> implements ExpenseAccountDetailsContract.Presenter {

    private static final String BACKEND_IMAGE_PATH = "appRh/reimb/queryReimbImages.json";
    private static final String KEY_DETAIL_IMG = "expense_detail_img_list_";
    /**
     * Holds the bare prefix until restoreImg appends the reimbursement id.
     */
    private String mImgKey = KEY_DETAIL_IMG;
    /**
     * Cached by restoreImg for setRestoreImgList; clearImgList sets it back to null.
     */
    private List<ImageEven> mRestoreList;

    @Override
    public void restoreUploadImg(List<ImageEven> imageEvens) {
        CreateExpensePresenter.reUpload(imageEvens);
    }

    /**
     * 报销单在服务器上已关联的图片(baseUrl 下的 BACKEND_IMAGE_PATH)
     */
    @Override
    public void getBackendImage(String reimbId) {
        // Posts reimbId and the stored token; each map in the reply's info becomes an ImageEven,
        // and the whole list goes to the view in one call.
        OkGo.<LzyResponse<List<Map<String, Object>>>>post(ApiUrl.getBaseUrl() + BACKEND_IMAGE_PATH)
                .params("reimbId", reimbId)
                .params("appToken", SPUtils.getInstance().getString("token"))
                .execute(new JsonCallback<LzyResponse<List<Map<String, Object>>>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<Map<String, Object>>>> response) {
                        List<ImageEven> list = new ArrayList<>();
                        for (Map<String, Object> item : response.body().info) {
                            list.add(toImageEven(item));
                        }
                        ifViewAttached(view -> view.setBackendImage(list));
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<Map<String, Object>>>> response) {
                        super.onError(response);
                        // On failure only a toast is shown; the strip keeps just its placeholder
                        // and any local images.
                        ToastUtils.showShort("获取单据影像失败");
                    }
                });
    }

    /**
     * String fields are copied by cast, so a non-string value under one of these keys throws
     * ClassCastException; the server's imageUrl becomes imagePath and fileName becomes imageName.
     */
    private static ImageEven toImageEven(Map<String, Object> item) {
        ImageEven imageEven = new ImageEven();
        imageEven.id = (String) item.get("id");
        imageEven.billId = (String) item.get("billId");
        imageEven.imagePath = (String) item.get("imageUrl");
        imageEven.imageThumbUrl = (String) item.get("imageThumbUrl");
        imageEven.imageName = (String) item.get("fileName");
        imageEven.remark = (String) item.get("remark");
        imageEven.hasError = number(item.get("hasError"));
        imageEven.hasWarn = number(item.get("hasWarn"));
        imageEven.isAbandoned = number(item.get("isAbandoned"));
        imageEven.recognitionError = number(item.get("recognitionError"));
        return imageEven;
    }

    /**
     * JSON numbers may arrive as any Number type, so intValue is used: 1.0 gives 1, and null or a
     * non-number gives 0.
     */
    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * 本单上次未提交的图片，有则提示恢复
     */
    public void restoreImg(String reimbId) {
        // A null id makes the key end in "null" through string concatenation.
        mImgKey = KEY_DETAIL_IMG + reimbId;
        mRestoreList = CreateExpensePresenter.loadImgList(mImgKey);
        if (ObjectUtils.isNotEmpty(mRestoreList)) {
            ifViewAttached(view -> view.showRestorePrompt());
        }
    }

    public void setRestoreImgList() {
        if (ObjectUtils.isEmpty(mRestoreList)) {
            return;
        }
        // Copied to a local so the lambda keeps this list even if clearImgList later nulls the
        // field.
        List<ImageEven> list = mRestoreList;
        ifViewAttached(view -> view.restoreImageList(list));
        restoreUploadImg(list);
    }

    public void saveImgList(List<ImageEven> datas) {
        CreateExpensePresenter.saveImgList(mImgKey, datas);
    }

    public void clearImgList() {
        mRestoreList = null;
        SPUtils.getInstance().remove(mImgKey);
    }

    /**
     * 提交新增的图片：本地上传的先提交 packet.json，再与已有票据一起关联到报销单
     */
    public void submitBpo(String reimbId, String applyReimbNo, List<ImageEven> datas) {
        List<ImageEven> uploadList = new ArrayList<>();
        List<ImageEven> moduleList = new ArrayList<>();
        for (ImageEven item : datas) {
            // Skips the placeholder and server images; isNeedId items only need their id linked,
            // while the rest must first be registered as a packet.
            if (ObjectUtils.isEmpty(item.imagePath) || item.isJs) {
                continue;
            }
            if (item.isNeedId) {
                moduleList.add(item);
            } else {
                uploadList.add(item);
            }
        }
        // Nothing new counts as success straight away, which also clears the stored list and
        // closes the screen.
        if (uploadList.isEmpty() && moduleList.isEmpty()) {
            submitSuccess();
            return;
        }
        ifViewAttached(view -> view.showLoadingDialog());
        // Only isNeedId items: packet.json is skipped and they are linked directly.
        if (uploadList.isEmpty()) {
            joinPack(applyReimbNo, new ArrayList<>(), moduleList);
            return;
        }
        ImageEven imageEven = uploadList.get(0);
        // Builds the packet.json URL from the first upload's callBack by replacing its last path
        // segment: .../a/upload becomes .../a/packet.json. A callBack without "/" gives
        // lastIndexOf -1 and substring throws.
        String callBack = imageEven.callBack.substring(0, imageEven.callBack.lastIndexOf("/")) + "/packet.json";
        Map<String, Object> packetJsonUpParam = VelbevioConfig.getInstance().getApiDelegate().getPacketJsonUpParam(uploadList, reimbId);
        OkGo.<Map<String, Object>>post(callBack)
                .upJson(GsonUtil.toJson(packetJsonUpParam))
                .execute(new JsonCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Response<Map<String, Object>> response) {
                        // The reply maps each bill to its codes and URLs; one attachment entry is
                        // built per keyBillMap entry, all sharing the packet id and code.
                        String packetId = (String) response.body().get("packetId");
                        String packetCode = (String) response.body().get("packetCode");
                        Map<String, Map<String, Object>> keyBillMap = (Map<String, Map<String, Object>>) response.body().get("keyBillMap");
                        List<Map<String, Object>> param = new ArrayList<>();
                        for (Map.Entry<String, Map<String, Object>> item : keyBillMap.entrySet()) {
                            Map<String, Object> value = item.getValue();
                            Map<String, Object> subMap = new HashMap<>();
                            subMap.put("packetId", packetId);
                            subMap.put("packetCode", packetCode);
                            subMap.put("barcode", value.get("billCode"));
                            subMap.put("imageUrl", value.get("imageUrl"));
                            subMap.put("imageThumbUrl", value.get("thumbnailUrl"));
                            // fileName and fileExt are taken from the first upload for every
                            // entry; fileExt keeps the dot, e.g. ".jpg".
                            subMap.put("fileName", imageEven.imageName);
                            subMap.put("fileExt", imageEven.imagePath.substring(imageEven.imagePath.lastIndexOf(".")));
                            param.add(subMap);
                        }
                        joinPack(applyReimbNo, param, moduleList);
                    }

                    @Override
                    public void onError(Response<Map<String, Object>> response) {
                        super.onError(response);
                        // A failed packet.json keeps the stored list, so the same images can be
                        // submitted again.
                        submitFailed(response);
                    }
                });
    }

    /**
     * Appends one {id} entry per isNeedId item to the given list, mutating it, wraps the result as
     * params {applyReimbNo, attachmentList}, and posts it to the stored join_pack_url.
     */
    private void joinPack(String applyReimbNo, List<Map<String, Object>> param, List<ImageEven> moduleList) {
        for (ImageEven item : moduleList) {
            Map<String, Object> subMap = new HashMap<>();
            subMap.put("id", item.id);
            param.add(subMap);
        }
        Map<String, Object> subMap = new HashMap<>();
        subMap.put("applyReimbNo", applyReimbNo);
        subMap.put("attachmentList", param);
        Map<String, Object> resultInfoMap = new HashMap<>();
        resultInfoMap.put("params", subMap);
        VelbevioAPI.joinPackUrl("joinPackUrl", SPUtils.getInstance().getString("join_pack_url"), resultInfoMap, new DialogCallback<LzyResponse<Map<String, Object>>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Map<String, Object>>> response) {
                submitSuccess();
            }

            @Override
            public void onError(Response<LzyResponse<Map<String, Object>>> response) {
                // On failure only the loading dialog closes; the stored list is kept.
                super.onError(response);
                ifViewAttached(view -> view.dissmissLoadingDialog());
            }
        });
    }

    /**
     * Clears storage first, then asks the view to close the dialog, mark itself refreshed and
     * finish after the success toast.
     */
    private void submitSuccess() {
        clearImgList();
        ifViewAttached(view -> {
            view.dissmissLoadingDialog();
            view.setRefresh(true);
            view.delayShowSuccessThenFinish("提交成功");
        });
    }

    private void submitFailed(Response<?> response) {
        ifViewAttached(view -> view.dissmissLoadingDialog());
        // Shows the exception message when there is one, otherwise a generic failure text.
        Throwable e = response.getException();
        ToastUtils.showShort(e == null || ObjectUtils.isEmpty(e.getMessage()) ? "提交失败" : e.getMessage());
    }
}
