/*
 * Declares the replaceable parts of the search screen: it receives the launching intent, builds
 * each page's request, and fills each result row.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview.delegate;

import android.content.Intent;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;

import java.util.Map;

/**
 * SearchCommonActivity 中可由集成者替换的部分：搜索参数和借款人条目的显示
 */
public interface SearchCommonDelegate {

    /**
     * 搜索前收到 SearchCommonActivity 的 intent
     */
    void setIntent(Intent intent);

    /**
     * Returns the request map for one page of results for this keyword and corp id.
     */
    Map<String, Object> getCommonSearchParams(String keyWord, String corpId, int currentPage);

    /**
     * Binds one search result's fields into the views of a list row.
     */
    void showBrrowInfo(BaseViewHolder helper, SearchBean bean);
}
