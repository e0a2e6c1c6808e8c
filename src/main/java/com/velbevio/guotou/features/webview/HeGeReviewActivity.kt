/*
 * Hosts a ReviewResultsFragment that shows the audit result page for one reimbursement. Its URL is
 * built from the stored audit_result_page_url and the id that ARouter injects.
 */
package com.velbevio.guotou.features.webview

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.velbevio.expenseaccount.features.audit.ReviewResultsFragment
import com.velbevio.guotou.R

class HeGeReviewActivity: FragmentActivity(){

    // 由 HeGeReviewActivity$$ARouter$$Autowired 从 "extra:idididi" 注入
    @JvmField
    var mReimburseId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_he_ge_review)
        // Injection must run before the URL is built below; otherwise mReimburseId is still null
        // at that point.
        ARouter.getInstance().inject(this)
        val reviewResultsFragment = ReviewResultsFragment()
        val bundle = Bundle()
        // The id is joined with '&', so the stored page URL is expected to already carry a query
        // string.
        bundle.putString("extra:url", SPUtils.getInstance().getString("audit_result_page_url") + "&misId=" + mReimburseId)
        reviewResultsFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, reviewResultsFragment).commit()
    }
}
