/*
 * Binds search results to list rows in a multi-type quick adapter. The row's view type picks the
 * layout: rows of type Type.BROOWER_INFO get the borrower layout, and rows of type 0 get the
 * default layout. Borrower rows go to the optional delegate when one is set, and otherwise use the
 * adapter's own loan binding. For default-layout rows, the search type given at construction
 * decides which SearchBean fields fill the initial, name and secondary texts. The two formatters
 * are shared by all rows.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview.adpater;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velbevio.weinicaishuicommonbusiness.R;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;
import com.velbevio.weinicaishuicommonbusiness.features.webview.SearchCommonActivity.Type;
import com.velbevio.weinicaishuicommonbusiness.features.webview.delegate.SearchCommonDelegate;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 搜索结果列表
 */
public class SearchDepartmentAdapter extends BaseMultiItemQuickAdapter<SearchBean, BaseViewHolder> {

    private int mSearchType; // 搜索类型;
    private SearchCommonDelegate mSearchCommonDelegate;
    /**
     * Groups thousands and always keeps two decimals, using the default locale's symbols, so
     * 1234.5 becomes "1,234.50" and 0 becomes "0.00".
     */
    private DecimalFormat amountFormat = new DecimalFormat("##,##0.00");
    /**
     * Turns loanTs milliseconds into a date only, with no time part.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Registers the two layouts the adapter can inflate: item type 0 for the default row and
     * Type.BROOWER_INFO for the borrower row.
     */
    public SearchDepartmentAdapter(List<SearchBean> data, int type) {
        super(data);
        mSearchType = type;
        addItemType(0, R.layout.adapter_department);
        addItemType(Type.BROOWER_INFO, R.layout.borrower_adapter_department);//借款人选择type
    }

    /**
     * The delegate is optional; when it is null, borrower rows use the built-in binding below.
     */
    public SearchDepartmentAdapter(List<SearchBean> data, int type, SearchCommonDelegate searchCommonDelegate) {
        this(data, type);
        mSearchCommonDelegate = searchCommonDelegate;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchBean bean) {
        // The branch follows each bean's own view type, not mSearchType, so one list can mix
        // borrower rows with default rows.
        if (helper.getItemViewType() == Type.BROOWER_INFO) {
            // On a non-null delegate this check passes and the delegate fills the whole row; the
            // return skips the built-in binding.
            if (ObjectUtils.isNotEmpty(mSearchCommonDelegate)) {
                mSearchCommonDelegate.showBrrowInfo(helper, bean);
                return;
            }
            // substring(0, 1) takes the first character as the avatar initial, so loanNo must be
            // non-null and non-empty.
            helper.setText(R.id.tv_first_name, bean.loanNo.substring(0, 1));
            helper.setText(R.id.tv_borrow_code, TimeUtils.millis2String(bean.loanTs, dateFormat));
            helper.setText(R.id.tv_project_name, bean.projectName);
            // The amount goes through Double.valueOf and then amountFormat, e.g. 2500 shows as
            // "2,500.00".
            helper.setText(R.id.amount, amountFormat.format(Double.valueOf(bean.loanAmt)));
            helper.setText(R.id.tv_name,"("+bean.loanName+")");
        } else {
            // Every case except the default writes into views that the default layout must
            // contain, such as tv_department and tv_under_text.
            switch (mSearchType) {
                case Type.COMPANY:
                    helper.setText(R.id.tv_first_name, bean.corpName.substring(0, 1));
                    helper.setText(R.id.tv_name, bean.corpName);
                    break;
                // A non-empty code is appended in parentheses after the name, e.g. name plus "
                // (A01)"; otherwise the name is shown alone.
                case Type.EXPENSE_PEOPLE://审批人/抄送人搜索添加code
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    if (ObjectUtils.isNotEmpty(bean.code)) {
                        helper.setText(R.id.tv_name, bean.name + " (" + bean.code + ")");
                    } else {
                        helper.setText(R.id.tv_name, bean.name);
                    }
                    helper.setText(R.id.tv_department, bean.orgName);
                    break;
                // This case is reached only for default-layout rows while the search type is
                // BROOWER_INFO, and it shows just the loan number.
                case Type.BROOWER_INFO:
                    helper.setText(R.id.tv_first_name, bean.loanNo.substring(0, 1));
                    helper.setText(R.id.tv_name, bean.loanNo);
                    break;
                case Type.PROJECT_NAME:
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    helper.setText(R.id.tv_name, bean.name);
                    // Only project results fill tv_under_text.
                    helper.setText(R.id.tv_under_text, bean.code);
                    helper.setText(R.id.tv_department, bean.deptName);
                    break;
                case Type.PAYEE_DEPARTMENT:
                    helper.setText(R.id.tv_name, bean.name);
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    helper.setText(R.id.tv_department, bean.code);
                    break;
                case Type.REIMBURSEMENT_TYPE:
                case Type.POSITION_INFO:
                case Type.TRAFFIC_TOOL:
                case Type.OTHER_FEE_TYPE:
                    helper.setText(R.id.tv_name, bean.name);
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    helper.setText(R.id.tv_department, bean.orgName);
                    break;
                case Type.APPLY_INFO:
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    helper.setText(R.id.tv_name, bean.name);

                    break;
                case Type.REIMBTYPE:
                case Type.OUT_FEE_TYPE:
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    helper.setText(R.id.tv_name, bean.name);
                    break;
                case Type.POSITION_LEVEL:
                    helper.setText(R.id.tv_name, bean.name);
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    break;
                // Unlisted search types get the same binding as POSITION_LEVEL: the name and its
                // first character.
                default:
                    helper.setText(R.id.tv_name, bean.name);
                    helper.setText(R.id.tv_first_name, bean.name.substring(0, 1));
                    break;
            }
        }
    }
}
