/*
 * Runs a pick-one search screen and returns the chosen SearchBean to the caller as the
 * "extra:search_item" result. The type extra decides how data loads: fixed lists are fetched once
 * and filtered in memory, while searchable types ask the server again per keyword, page by page.
 * Typing (after a one-second pause), the Enter key and the search text all funnel into the
 * tv_search click handler. That handler resets page and mSearchCount before getData(true), and the
 * network callbacks use mSearchCount to drop late answers. mSearchBeanList, page and isMoreLoading
 * are shared by the loaders, the scroll listener and the click handler.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent;
import com.lzy.okgo.model.Response;
import com.velbevio.weinicaishuicommonbusiness.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;
import com.velbevio.weinicaishuicommonbusiness.features.webview.adpater.SearchDepartmentAdapter;
import com.velbevio.weinicaishuicommonbusiness.features.webview.delegate.SearchCommonDelegate;
import com.velbevio.weinicaishuicommonbusiness.features.webview.delegate.SearchCommonDelegateImpl;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCommonActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Screen kinds read from the "extra:webview_type" intent extra. Each value picks a request
     * shape in getData, an adapter setup in init, and either in-memory or remote filtering in
     * onClick.
     */
    public interface Type {
        int COMPANY = 0;  //公司
        int EXPENSE_PEOPLE = 1;
        int PAYEE_DEPARTMENT = 2;
        int REIMBURSEMENT_TYPE = 3;  //报销类型
        int POSITION_INFO = 4;
        int APPLY_INFO = 5;
        int BROOWER_INFO = 6;
        int PROJECT_NAME = 7;
        int EXPENSE_PAY_DEPARTMENT = 8;
        int TRAFFIC_TOOL = 9;
        int OTHER_FEE_TYPE = 10;//其他费用类型
        int POSITION_LEVEL = 11;//岗位职级
        int REIMBTYPE = 12;
        int OUT_FEE_TYPE = 13;
        int TRAVEL_TYPE = 14;
    }

    EditText mCpSearchBox;
    RecyclerView mRecSearch;
    /**
     * Backing list handed to the adapter at construction; remote loaders append pages to it, and
     * the in-memory filter reads it as the full unfiltered set.
     */
    List<SearchBean> mSearchBeanList = new ArrayList<>();
    Button mBtnAddApply;
    View mLayoutApplyNoResult;

    private SearchDepartmentAdapter mSearchDepartmentAdapter;
    String keyWord = "";
    /**
     * Next page number to request; reset to 1 on each remote search and advanced only after a page
     * comes back with at least one record.
     */
    int page = 1;
    // Counts remote searches; an answer to a request sent before the latest search is dropped.
    private int mSearchCount;

    private int mType = Type.COMPANY;
    private String mUrl;
    private String mCompanyType;
    private String mCorpId;
    private String mHasBtn;
    TextView mTvSearch;

    /**
     * Default delegate; init replaces it with the one held by VelbevioConfig when that is set.
     */
    private SearchCommonDelegate mSearchCommonDelegate = new SearchCommonDelegateImpl();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_department;
    }


    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        // Every extra is read before any request, because getData uses mUrl, mCorpId,
        // mCompanyType, mSearchType and mSearchBean to build its bodies.
        mType = getIntent().getIntExtra("extra:webview_type", Type.COMPANY);
        mUrl = getIntent().getStringExtra("extra:url");
        mCorpId = getIntent().getStringExtra("extra:corp_id");
        mCompanyType = getIntent().getStringExtra("extra:company_type");
        // A value of 1 switches the people/apply/borrower request to the nested JSON body built in
        // getData; any other value uses the flat map body.
        mSearchType = getIntent().getIntExtra("searchType", 0);
        // Optional bean from the caller; when present, its applyUserId and reimbId are added to
        // the flat-map request.
        mSearchBean = getIntent().getParcelableExtra("extra:search_item");
        mHasBtn = getIntent().getStringExtra("hasBtn");
        mCpSearchBox = findViewById(R.id.cp_search_box);
        mRecSearch = findViewById(R.id.rec_search);
        mLayoutApplyNoResult = findViewById(R.id.layout_apply_no_result);
        mBtnAddApply = findViewById(R.id.btn_add_apply);
        mBtnAddApply.setOnClickListener(this);
        mTvSearch = findViewById(R.id.tv_search);
        mTvSearch.setOnClickListener(this);
        // A delegate set in VelbevioConfig replaces the default one. The chosen delegate always
        // receives this Activity's intent before any search.
        if (ObjectUtils.isNotEmpty(VelbevioConfig.getInstance().getSearchCommonDelegate())) {
            mSearchCommonDelegate = VelbevioConfig.getInstance().getSearchCommonDelegate();
        }
        mSearchCommonDelegate.setIntent(getIntent());
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        mRecSearch.setLayoutManager(new LinearLayoutManager(this));
        // Each edit, after one second with no further change, acts as a press of the search text.
        // The value already in the box when subscribing is skipped, so opening the screen does not
        // search twice.
        RxTextView.textChanges(mCpSearchBox)
                .skipInitialValue()
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(value -> {
                    // Text that carries any UnderlineSpan is held back, so the search fires only
                    // once the text has no underline span.
                    SpannableString spannableString = new SpannableString(value);
                    Object[] spans = spannableString.getSpans(0, spannableString.length(), Object.class);
                    if (spans != null) {
                        for (Object span : spans) {
                            if (span instanceof UnderlineSpan) {
                                return false;
                            }
                        }
                    }
                    return true;
                })
                .doOnNext(value -> {
                    Log.d(TAG, "init 搜索联想: ");
                    // Routing through performClick keeps a single search path, and onClick reads
                    // the box again rather than using this emitted value.
                    mTvSearch.performClick();
                })
                .subscribe();
        // Enter is consumed on both key-down and key-up, but the search fires only on key-up, so
        // one press searches once.
        RxTextView.editorActionEvents(mCpSearchBox, (TextViewEditorActionEvent textViewEditorActionEvent) -> {
            KeyEvent keyEvent = textViewEditorActionEvent.keyEvent();
            if (ObjectUtils.isNotEmpty(keyEvent) && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    mTvSearch.performClick();
                }
                return true;
            }
            return false;
        }).subscribe();
        // Only the pageable types (people, project, apply, position, borrower) get the scroll
        // listener; the other types load one list and never ask for a next page.
        switch (mType) {
            case Type.EXPENSE_PEOPLE:
                mBtnAddApply.setText(" +  添加人员");
                mSearchDepartmentAdapter = new SearchDepartmentAdapter(mSearchBeanList, Type.EXPENSE_PEOPLE);
                mRecSearch.setAdapter(mSearchDepartmentAdapter);
                mRecSearch.addOnScrollListener(mScrollListener);
                // Ids already picked by the caller; only this type reads them, and they go into
                // staffIds and excludeIdsList when mSearchType is 1.
                mEmployeeList = getIntent().getStringArrayListExtra("selectEmployeeList");
                break;
            case Type.PROJECT_NAME:
            case Type.APPLY_INFO:
                mSearchDepartmentAdapter = new SearchDepartmentAdapter(mSearchBeanList, mType);
                mRecSearch.setAdapter(mSearchDepartmentAdapter);
                mRecSearch.addOnScrollListener(mScrollListener);
                break;
            case Type.POSITION_INFO:
                mSearchDepartmentAdapter = new SearchDepartmentAdapter(mSearchBeanList, Type.POSITION_INFO);
                mRecSearch.setAdapter(mSearchDepartmentAdapter);
                mRecSearch.addOnScrollListener(mScrollListener);
                break;
            case Type.BROOWER_INFO:
                mSearchDepartmentAdapter = new SearchDepartmentAdapter(mSearchBeanList, Type.BROOWER_INFO, mSearchCommonDelegate);
                mRecSearch.setAdapter(mSearchDepartmentAdapter);
                mRecSearch.addOnScrollListener(mScrollListener);
                break;
            case Type.PAYEE_DEPARTMENT:
                mSearchDepartmentAdapter = new SearchDepartmentAdapter(mSearchBeanList, Type.PAYEE_DEPARTMENT, mSearchCommonDelegate);
                mRecSearch.setAdapter(mSearchDepartmentAdapter);
                break;

            default:
                mSearchDepartmentAdapter = new SearchDepartmentAdapter(mSearchBeanList, mType);
                mRecSearch.setAdapter(mSearchDepartmentAdapter);
                break;
        }
        // Tapping a row returns that row's bean under the same key that btn_add_apply uses, then
        // closes the screen.
        mSearchDepartmentAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent();
            intent.putExtra("extra:search_item", (SearchBean) adapter.getData().get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // Initial load with isSearch false, so existing rows are not cleared and no empty-result
        // tip is shown.
        getData();
    }

    private void getData() {
        getData(false);
    }

    private int mSearchType;

    /**
     * Fetches data for mType. Paging loads pass isSearch false and append; searches from onClick
     * pass true, which clears the adapter before adding results and allows the empty-result tip.
     */
    private void getData(boolean isSearch) {
        switch (mType) {
            case Type.EXPENSE_PEOPLE:
            case Type.APPLY_INFO:
            case Type.BROOWER_INFO:
                String json = null;
                // Nested body: pageInfo.currentPage plus params.name, staffIds and excludeIdsList.
                // A JSONException only prints and still sends whatever was built.
                if (mSearchType == 1) {
                    JSONObject pageInfo = new JSONObject();
                    JSONObject params = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        pageInfo.put("currentPage", page);
                        params.put("name", keyWord);
                        params.put("staffIds", new JSONArray(mEmployeeList));
                        params.put("excludeIdsList", new JSONArray(mEmployeeList));
                        jsonObject.put("pageInfo", pageInfo);
                        jsonObject.put("params", params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    json = jsonObject.toString();
                } else {
                    // Flat body: corpId, name and a pageInfo map with currentPage, serialized with
                    // GsonUtil; e.g. page 2 and keyword "王" give a body whose name is "王" and
                    // whose pageInfo.currentPage is 2.
                    Map<String, Object> params = new HashMap<>();
                    params.put("corpId", mCorpId);
                    params.put("name", keyWord);
                    if (ObjectUtils.isNotEmpty(mSearchBean)) {
                        params.put("applyUserId", mSearchBean.applyUserId);
                        params.put("reimbId", mSearchBean.reimbId);
                    }
                    Map<String, Object> page = new HashMap<>();
                    page.put("currentPage", this.page);
                    params.put("pageInfo", page);
                    json = GsonUtil.toJson(params);
                }
                // Snapshot of the search counter taken at send time; onClick increments the field
                // for each new search, so a mismatch marks this answer as outdated.
                int searchCount = mSearchCount;
                VelbevioAPI.search(this, mUrl,
                        json,
                        new DialogCallback<LzyResponse<SearchBean>>(this, !isSearch) {

                            @Override
                            public void onSuccess(Response<LzyResponse<SearchBean>> response) {
                                // Drops the response if a newer search started while it was in
                                // flight, so old rows cannot mix into or overwrite the new
                                // results.
                                if (searchCount != mSearchCount) {
                                    return;
                                }
                                // Clearing happens only on arrival, so the previous results stay
                                // on screen until the new answer is ready.
                                clearSearchList(isSearch);
                                if (!ObjectUtils.isEmpty(response.body().info.records)) {
                                    // The page advances and isMoreLoading re-opens only for a
                                    // non-empty page, so an empty page stops further scroll
                                    // loading; e.g. after page 3 returns 0 records, page stays 4
                                    // and nothing more is fetched.
                                    page++;
                                    mSearchBeanList.addAll(response.body().info.records);
                                    addSearchType();
                                    mSearchDepartmentAdapter.notifyDataSetChanged();
                                    //数据不为空才能继续加载下一页
                                    isMoreLoading = true;
                                } else if (isSearch && !(mType == Type.APPLY_INFO && VelbevioConfig.getAppType() == 4)) {
                                    // Under app type 4, an empty apply search shows the no-result
                                    // layout below instead of this tip.
                                    showNoDataTip();
                                }
                                // People searches show the add-result layout only when the
                                // "hasBtn" extra is exactly "1".
                                boolean isShowAddApply = mType == Type.EXPENSE_PEOPLE && "1".equals(mHasBtn);
                                if (mType == Type.APPLY_INFO || isShowAddApply) {
                                    // With app type 4 and a non-empty keyword, the list and the
                                    // no-result layout swap visibility on whether the adapter
                                    // ended up empty; otherwise visibility is left as it was.
                                    if (VelbevioConfig.getAppType() == 4 && ObjectUtils.isNotEmpty(keyWord)) {
                                        if (ObjectUtils.isEmpty(mSearchDepartmentAdapter.getData())) {
                                            mRecSearch.setVisibility(View.GONE);
                                            mLayoutApplyNoResult.setVisibility(View.VISIBLE);
                                        } else {
                                            mRecSearch.setVisibility(View.VISIBLE);
                                            mLayoutApplyNoResult.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        });
                break;

            // Department list fetched by corp id only, with no keyword or paging; keyword matching
            // is done afterwards in memory by onClick.
            case Type.PAYEE_DEPARTMENT: {
                Map<String, Object> params = new HashMap<>();
                params.put("corpId", mCorpId);
                VelbevioAPI.searchList(this, mUrl,
                        params,
                        new DialogCallback<LzyResponse<List<SearchBean>>>(this, !isSearch) {

                            @Override
                            public void onSuccess(Response<LzyResponse<List<SearchBean>>> response) {
                                clearSearchList(isSearch);
                                mSearchDepartmentAdapter.addData(response.body().info);
                            }
                        });
            }
            break;
            // Reimbursement types are keyed by the "biz_code" extra, not by corp id.
            case Type.REIMBURSEMENT_TYPE: {
                Map<String, Object> params = new HashMap<>();
                params.put("bizCode", getIntent().getStringExtra("biz_code"));
                VelbevioAPI.searchList(this, mUrl, params,
                        new DialogCallback<LzyResponse<List<SearchBean>>>(this, !isSearch) {

                            @Override
                            public void onSuccess(Response<LzyResponse<List<SearchBean>>> response) {
                                clearSearchList(isSearch);
                                mSearchDepartmentAdapter.addData(response.body().info);
                            }
                        });
            }
            break;

            // No response check and no isSearch flag here, because these types reach getData only
            // from init; later keywords are filtered in memory.
            case Type.TRAFFIC_TOOL:
            case Type.REIMBTYPE:
                commonSearchList(null);
                break;

            //查询职级
            case Type.POSITION_LEVEL:
            case Type.POSITION_INFO:
            case Type.PROJECT_NAME:
                // These types build their request through the delegate and still support paging
                // and the empty-result tip.
                commonSearch(null, isSearch);
                break;

            // Company and every type not listed above fetch one list filtered by the
            // "extra:company_type" extra.
            default: {
                Map<String, Object> params = new HashMap<>();
                params.put("type", mCompanyType);
                VelbevioAPI.searchList(this, mUrl,
                        params,
                        new DialogCallback<LzyResponse<List<SearchBean>>>(this, !isSearch) {

                            @Override
                            public void onSuccess(Response<LzyResponse<List<SearchBean>>> response) {
                                clearSearchList(isSearch);
                                mSearchDepartmentAdapter.addData(response.body().info);
                            }
                        });
            }
        }
    }

    /**
     * Shows a no-data tip for about one second.
     */
    private void showNoDataTip() {
        // One-element array used as a mutable holder, because the lambdas can capture only
        // effectively final locals.
        QMUITipDialog[] tipDialog = new QMUITipDialog[1];
        Observable.just(0)
                .doOnNext(relust -> {
                    tipDialog[0] = new QMUITipDialog.Builder(mContext)
                            .setIconType(3)
                            .setTipWord("暂无数据")
                            .create();
                    tipDialog[0].show();
                })
                .delay(1, TimeUnit.SECONDS)
                .doOnComplete(() -> {
                    // Reached when the delayed completion arrives, one second after the dialog was
                    // shown during subscribe.
                    tipDialog[0].dismiss();
                })
                .subscribe();
    }

    /**
     * 普通搜索查询
     *
     * @param onSuccess
     */
    private void commonSearch(final Consumer<Response<LzyResponse<SearchBean>>> onSuccess) {
        // Same request as a paging load: isSearch is false, so nothing is cleared and no
        // empty-result tip can appear.
        commonSearch(onSuccess, false);
    }

    /**
     * Sends the delegate-built params. A supplied onSuccess replaces the default handler, which
     * clears on search, appends records, advances page and re-opens paging.
     */
    private void commonSearch(final Consumer<Response<LzyResponse<SearchBean>>> onSuccess, boolean isSearch) {
        Map<String, Object> params = getCommonSearchParams(mCorpId, keyWord, page);
        // The default handler does not call addSearchType or toggle the no-result layout; those
        // steps exist only in the people/apply/borrower branch of getData.
        Consumer<Response<LzyResponse<SearchBean>>> finalOnSuccess = onSuccess != null ? onSuccess : response -> {
            clearSearchList(isSearch);
            if (!ObjectUtils.isEmpty(response.body().info.records)) {
                page++;
                mSearchBeanList.addAll(response.body().info.records);
                mSearchDepartmentAdapter.notifyDataSetChanged();
                //数据不为空才能继续加载下一页
                isMoreLoading = true;
            } else if (isSearch && !(mType == Type.APPLY_INFO && VelbevioConfig.getAppType() == 4)) {
                showNoDataTip();
            }
        };
        // Same stale-response guard as in getData, so a position or project answer from a
        // superseded keyword is ignored.
        int searchCount = mSearchCount;
        VelbevioAPI.search(this, mUrl,
                params,
                new DialogCallback<LzyResponse<SearchBean>>(this, !isSearch) {

                    @Override
                    public void onSuccess(Response<LzyResponse<SearchBean>> response) {
                        if (searchCount != mSearchCount) {
                            return;
                        }
                        // Consumer.accept may throw a checked exception; it is printed and the
                        // screen is left as it was.
                        try {
                            finalOnSuccess.accept(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Only a new search empties the adapter; paging and initial loads keep existing rows so that
     * new ones are appended.
     */
    private void clearSearchList(boolean isSearch) {
        if (isSearch) {
            mSearchDepartmentAdapter.getData().clear();
            mSearchDepartmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reorders the arguments to the delegate's keyword, corp id, page order, so callers pass them
     * in this class's corp id first order.
     */
    private Map<String, Object> getCommonSearchParams(String corpId, String keyWord, int currentPage) {
        return mSearchCommonDelegate.getCommonSearchParams(keyWord, corpId, currentPage);
    }

    /**
     * 普通搜索列表查询
     *
     * @param onSuccess
     */
    private void commonSearchList(final Consumer<Response<LzyResponse<List<SearchBean>>>> onSuccess) {
        // Builds a flat corpId/name/pageInfo body like the flat branch of getData, but sends it
        // through searchList, whose response info is a plain list.
        Map<String, Object> params = new HashMap<>();
        params.put("corpId", mCorpId);
        params.put("name", keyWord);
        Map<String, Object> page = new HashMap<>();
        page.put("currentPage", this.page);
        params.put("pageInfo", page);

        // The default handler appends without clearing, advancing page and isMoreLoading only when
        // the list is non-empty.
        Consumer<Response<LzyResponse<List<SearchBean>>>> finalOnSuccess = onSuccess != null ? onSuccess : response -> {

            if (!ObjectUtils.isEmpty(response.body().info)) {
                this.page++;
                mSearchBeanList.addAll(response.body().info);
                mSearchDepartmentAdapter.notifyDataSetChanged();
                //数据不为空才能继续加载下一页
                isMoreLoading = true;
            }
        };
        // The callback is built with no arguments and has no stale-response check, unlike the
        // other requests.
        VelbevioAPI.searchList(this, mUrl, params,
                new DialogCallback<LzyResponse<List<SearchBean>>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<List<SearchBean>>> response) {
                        try {
                            finalOnSuccess.accept(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * For borrower searches, stamps mType onto every bean in the list, including ones from earlier
     * pages, so each bean carries the kind of screen it came from.
     */
    private void addSearchType() {
        if (mType != Type.BROOWER_INFO) {
            return;
        }
        for (int i = 0; i < mSearchBeanList.size(); i++) {
            mSearchBeanList.get(i).searchType = mType;
        }
    }

    /**
     * Loads the next page when scrolling stops with the last row visible, on the adapters that
     * register this listener.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //最后一个可见的位置
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            //当前展示的子项数量
            int childCount = layoutManager.getChildCount();
            //总的item数量
            int totalItemCount = layoutManager.getItemCount();
            int curScrollState = recyclerView.getScrollState();
            // All four conditions must hold; e.g. with 20 rows and row 19 as the last visible row
            // while the list is idle and more pages are allowed, the next page is requested.
            if (childCount > 0 && (lastVisibleItemPosition == totalItemCount - 1) && curScrollState == RecyclerView.SCROLL_STATE_IDLE && isMoreLoading) {
                // Closed before the request so further idle events cannot send duplicate page
                // requests; only a non-empty page reopens it.
                isMoreLoading = false;
                getData();
            }
        }
    };
    /**
     * Gate for scroll paging: false until some load returns a non-empty page.
     */
    private boolean isMoreLoading;
    /**
     * Null for every type except EXPENSE_PEOPLE, which is the only case init reads it for.
     */
    private ArrayList<String> mEmployeeList;
    private SearchBean mSearchBean;

    /**
     * Handles cancel, search and the add-result button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            finish();
        } else if (id == R.id.tv_search) {
            // keyWord is updated only here, so the add-result button and later page requests use
            // the last searched text, not whatever is currently typed.
            keyWord = mCpSearchBox.getText().toString().trim();

            //本地搜索，需求已经拉起来一个列表
            if (mType == Type.COMPANY || mType == Type.PAYEE_DEPARTMENT ||
                    mType == Type.TRAFFIC_TOOL || mType == Type.OTHER_FEE_TYPE ||
                    mType == Type.REIMBTYPE || mType == Type.REIMBURSEMENT_TYPE || mType == Type.TRAVEL_TYPE
                    || mType == Type.OUT_FEE_TYPE) {
                // Fixed-list types filter in memory by substring; an empty keyword puts the full
                // mSearchBeanList back.
                if (!ObjectUtils.isEmpty(keyWord)) {
                    List<SearchBean> resultSearchBeanList = new ArrayList<>();
                    // Departments match on code, else on name. Other types match on corpName when
                    // it is non-empty and on name only when corpName is empty; e.g. keyword "财"
                    // skips a bean with corpName "ABC" and name "财务".
                    for (SearchBean searchBean : mSearchBeanList) {
                        if (mType == Type.PAYEE_DEPARTMENT) {
                            if (!ObjectUtils.isEmpty(searchBean.code)) {
                                if (searchBean.code.contains(keyWord)) {
                                    resultSearchBeanList.add(searchBean);
                                } else if (ObjectUtils.isNotEmpty(searchBean.name) && searchBean.name.contains(keyWord)) {
                                    resultSearchBeanList.add(searchBean);
                                }

                            } else if (ObjectUtils.isNotEmpty(searchBean.name) && searchBean.name.contains(keyWord)) {
                                resultSearchBeanList.add(searchBean);
                            }

                        } else {
                            if (!ObjectUtils.isEmpty(searchBean.corpName)) {
                                if (searchBean.corpName.contains(keyWord)) {
                                    resultSearchBeanList.add(searchBean);
                                }
                            } else if (!ObjectUtils.isEmpty(searchBean.name) && searchBean.name.contains(keyWord)) {
                                resultSearchBeanList.add(searchBean);
                            }
                        }
                    }
                    // Shows the filtered copy, leaving mSearchBeanList whole for the next keyword.
                    mSearchDepartmentAdapter.setNewData(resultSearchBeanList);
                } else {
                    mSearchDepartmentAdapter.setNewData(mSearchBeanList);
                }

            } else {
                // Remote search: the list is emptied and page reset to 1, so results start from
                // the first page for the new keyword.
                mSearchBeanList.clear();
                mSearchDepartmentAdapter.notifyDataSetChanged();
                page = 1;
                // Bumped before sending, so responses to requests sent under the old count are
                // dropped on arrival.
                mSearchCount++;
                getData(true);
            }
        } else if (id == R.id.btn_add_apply) {
            // Returns a bean with only the current keyword as its name, for picking a value that
            // the search did not find.
            SearchBean searchBean = new SearchBean();
            searchBean.name = keyWord;
            Intent intent = new Intent();
            intent.putExtra("extra:search_item", searchBean);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
