/*
 * Fetches home info from VelbevioAPI and copies each returned URL into SharedPreferences under a
 * fixed key, so other screens can read the addresses later without another request. A loading
 * dialog covers the call, and the subscription is handed to the base presenter. A failure only
 * shows its message as a toast.
 */
package com.velbevio.guotou.features.main.presenter

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.cydavio.library.mvp.RxNullPresenter
import com.velbevio.guotou.features.main.contract.MainContract
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI

class MainPresenter : RxNullPresenter<MainContract.View>(), MainContract.Presenter {

    fun getHomeInfo( ) {
        VelbevioAPI.homeinfo()
            .doOnSubscribe {
                // The disposable is handed to addDisposable as soon as the subscription starts, so
                // it is tracked while the request is still pending.
                addDisposable(it)
                view.showLoadingDialog()
            }
            .doOnTerminate {
                // doOnTerminate runs after either completion or error, so the dialog closes in
                // both cases. It does not run if the subscription is disposed first.
                view.dissmissLoadingDialog()
            }
            .subscribe(
                {
                    // These keys are the contract with readers elsewhere: MainActivity reads
                    // bill_pack_index_url and HeGeReviewActivity reads audit_result_page_url.
                    // Renaming a key here breaks those screens unless they change too.
                    SPUtils.getInstance().put("my_reimb_list_url", it.myReimbListUrl)
                    SPUtils.getInstance().put("join_pack_url", it.joinPackUrl)
                    SPUtils.getInstance().put("create_reimb_url", it.createReimbUrl)
                    SPUtils.getInstance().put("bill_exceptions_url", it.billExceptionsUrl)
                    SPUtils.getInstance().put("update_bill_del_status_url", it.updateBillDelStatusUrl)
                    SPUtils.getInstance().put("my_reimb_bill_result_url", it.myReimbBillResultUrl)
                    SPUtils.getInstance().put("update_reimb_status_url", it.updateReimbStatusUrl)
                    SPUtils.getInstance().put("user_center_url", it.userCenterUrl)
                    SPUtils.getInstance().put("get_oss_config_url", it.getOssConfigUrl)
                    SPUtils.getInstance().put("select_bill_url", it.selectBillUrl)
                    SPUtils.getInstance().put(
                        "push_reimb_to_out_system_url",
                        it.pushReimbToOutSystemUrl
                    )
                    SPUtils.getInstance().put("submit_reimb_url", it.submitReimbUrl)
                    SPUtils.getInstance().put("my_new_reimb_detail_url", it.myNewReimbDetailUrl)
                    SPUtils.getInstance().put("my_old_reimb_detail_url", it.myOldReimbDetailUrl)
                    SPUtils.getInstance().put("is_up_load_image_url", it.isUploadImageUrl)
                    SPUtils.getInstance().put("audit_result_page_url", it.auditResultPageUrl)
                    SPUtils.getInstance().put("query_new_reimb_list_url", it.queryNewReimbListUrl)
                    SPUtils.getInstance().put("bill_pack_index_url", it.billPackIndexUrl)
                    SPUtils.getInstance().put("query_select_bill_num_url", it.querySelectBillNumUrl)
                    // PhotoAdapter's remark update reads this key.
                    SPUtils.getInstance().put("updateAttachmentRemarkUrl", it.updateAttachmentRemarkUrl)
                },
                {
                    // Nothing is written on failure, so URLs saved by an earlier success stay in
                    // place.
                    ToastUtils.showShort(it.message)
                }
            )
    }
}
