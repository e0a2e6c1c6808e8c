/*
 * Home screen in the MVP setup. It supplies a MainPresenter and the main layout, and asks the
 * presenter to load home info once data initialisation runs. Each click handler opens another
 * screen, either WebViewActivity directly or a route through ARouter.
 */
package com.velbevio.guotou.features.main

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.cydavio.library.mvp.BaseMvpActivity
import com.velbevio.guotou.R
import com.velbevio.guotou.features.main.contract.MainContract
import com.velbevio.guotou.features.main.presenter.MainPresenter
import com.velbevio.guotou.features.webview.WebViewActivity

class MainActivity : BaseMvpActivity<MainContract.View, MainPresenter>(), MainContract.View{

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initVariable() {

    }
    override fun initData() {
        // The result is only written to SharedPreferences, so this screen's own views do not
        // change.
        presenter.getHomeInfo()
    }
    override fun initView() {

    }


    /**
     * The unused View parameter matches the signature Android expects for layout onClick handlers.
     */
    fun gotoWebView(view: View) {
        ActivityUtils.startActivity(WebViewActivity::class.java)
    }

    /**
     * The folder URL is read from the key MainPresenter stores after home info succeeds. If that
     * has not happened on this run, the value saved by an earlier run is used.
     */
    fun goToInvoice(view: View) {
        ARouter.getInstance()
            .build("/invoice/invoiceFolder")
            .withString("extra:url", SPUtils.getInstance().getString("bill_pack_index_url"))
            .navigation()
    }

    fun gotoUploadInvoice(view: View) {
        ARouter.getInstance()
            .build("/invoice/addInvoice")
            .withInt("extra:update_type", 1)
            .navigation()
    }

    fun gotoMyExpenseAccount(view: View) {
        ARouter.getInstance()
            .build("/expense/account")
            .navigation()
    }


    fun gotoCreateExpense(view: View) {
        ARouter.getInstance()
            .build("/expense/createExpense")
            .navigation()
    }

}
