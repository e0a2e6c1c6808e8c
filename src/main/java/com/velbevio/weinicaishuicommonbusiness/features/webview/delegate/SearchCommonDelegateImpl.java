/*
 * Default delegate: it keeps the intent passed to setIntent, reads an optional SearchBean from it
 * each time it builds a page's request map, and formats loan dates and amounts for each result
 * row. setIntent must run before getCommonSearchParams, which dereferences the stored intent.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview.delegate;

import android.content.Intent;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velbevio.weinicaishuicommonbusiness.R;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SearchCommonDelegateImpl implements SearchCommonDelegate {

    private Intent mIntent;
    /**
     * Groups thousands and keeps two decimals, so 1234.5 becomes 1,234.50 and 0 becomes 0.00.
     */
    private DecimalFormat amountFormat = new DecimalFormat("##,##0.00");
    /**
     * Date-only pattern in the device locale, so loan timestamps lose their time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * {"corpId", "name", "pageInfo": {"currentPage"}}，调用方传了 SearchBean 时带上 applyUserId 和 reimbId
     */
    @Override
    public Map<String, Object> getCommonSearchParams(String keyWord, String corpId, int currentPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("corpId", corpId);
        params.put("name", keyWord);
        // If the extra is absent, the map keeps only corpId, name and pageInfo.
        SearchBean searchBean = mIntent.getParcelableExtra("extra:search_item");
        if (ObjectUtils.isNotEmpty(searchBean)) {
            params.put("applyUserId", searchBean.applyUserId);
            params.put("reimbId", searchBean.reimbId);
        }
        // The page number is nested under pageInfo rather than sent at top level.
        Map<String, Object> page = new HashMap<>();
        page.put("currentPage", currentPage);
        params.put("pageInfo", page);
        return params;
    }

    /**
     * 借款人条目：借款单号首字、借款日期、项目、金额和借款名称
     */
    @Override
    public void showBrrowInfo(BaseViewHolder helper, SearchBean bean) {
        // Shows only the first character of the loan number, or a blank when it is null or empty.
        helper.setText(R.id.tv_first_name, ObjectUtils.isEmpty(bean.loanNo) ? "" : bean.loanNo.substring(0, 1));
        // loanTs is read as epoch milliseconds.
        helper.setText(R.id.tv_borrow_code, TimeUtils.millis2String(bean.loanTs, dateFormat));
        helper.setText(R.id.tv_project_name, bean.projectName);
        // The amount goes through Double.valueOf before formatting, so 2500 shows as 2,500.00; an
        // empty amount shows blank.
        helper.setText(R.id.amount, ObjectUtils.isEmpty(bean.loanAmt) ? "" : amountFormat.format(Double.valueOf(bean.loanAmt)));
        helper.setText(R.id.tv_name, "(" + bean.loanName + ")");
    }
}
