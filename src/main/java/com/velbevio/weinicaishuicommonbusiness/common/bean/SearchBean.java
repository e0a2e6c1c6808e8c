/*
 * Carries one result row from a search or picker, and can hold a nested list of further rows in
 * records. Identifiers, names, codes and bank and loan figures are all kept as strings. The class
 * is Parcelable so rows can be passed between Android components, and MultiItemEntity so a
 * multi-type list adapter picks a layout from searchType through getItemType. writeToParcel and
 * the Parcel constructor must stay in lockstep, writing and reading the same fields in the same
 * order, and CREATOR connects that constructor to the framework and to the nested records list.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SearchBean implements Parcelable, MultiItemEntity {

    /**
     * Nested rows of the same type, written with writeTypedList and rebuilt with
     * SearchBean.CREATOR, so nesting recurses through the same parcel code. A null list is written
     * and read back as null.
     */
    public List<SearchBean> records;
    public String id;
    public String misCorpId;
    public String corpId;
    public String name;
    public String code;
    public String standardCode;//标准代码
    public String corpName;
    public String groupId;
    public String userId;
    public String orgName;
    public String orgId;
    public String misCorpName;
    public String postName;
    public String postId;
    public String bankName;
    public String bankAccount;
    public String loanNo;
    public String loanName;
    public String projectName;
    /**
     * Amounts such as loanAmt, rushAmt and unRushAmt are strings, so any arithmetic on them needs
     * parsing by the caller.
     */
    public String loanAmt;
    public String rushAmt;
    public String ysNowBalance;
    public String deptName;
    public String unRushAmt;
    public String subjectCode;
    public String subjectName;
    public String bapSubjectCode;
    public String bapSubjectName;
    public String loanReason;
    public String accountNo;
    public String phone;
    public String email;
    public String depCode;
    public String createUserId;
    public String deptCode;
    /**
     * A primitive long, unlike its neighbours. It is parcelled with writeLong and readLong at the
     * matching slot and defaults to 0.
     */
    public long loanTs;

    /**
     * Returned by getItemType, so its value selects the row layout in a multi-item adapter; it
     * defaults to 0 when never set.
     */
    public int searchType;
    public String source;

    public String status;
    public String deptId;

    public String itemClassCode;
    public String itemClassName;
    public String companyCode;

    public String serviceType;//服务类型
    public String outSystemId;
    public String virtualDeptId;
    public String internalOrderCode;
    public String applyUserId;//申请人id
    public String reimbId;//报销流程标识



    @Override
    public int getItemType() {
        return searchType;
    }


    /**
     * Used for plain construction; every field then stays null or 0 until assigned directly.
     */
    public SearchBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format, and each line needs a counterpart at the same
        // position in the Parcel constructor. For example, loanTs goes out as a long right after
        // deptCode and must be read with readLong right after deptCode, or every later field
        // shifts.
        dest.writeTypedList(this.records);
        dest.writeString(this.id);
        dest.writeString(this.misCorpId);
        dest.writeString(this.corpId);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.standardCode);
        dest.writeString(this.corpName);
        dest.writeString(this.groupId);
        dest.writeString(this.userId);
        dest.writeString(this.orgName);
        dest.writeString(this.orgId);
        dest.writeString(this.misCorpName);
        dest.writeString(this.postName);
        dest.writeString(this.postId);
        dest.writeString(this.bankName);
        dest.writeString(this.bankAccount);
        dest.writeString(this.loanNo);
        dest.writeString(this.loanName);
        dest.writeString(this.projectName);
        dest.writeString(this.loanAmt);
        dest.writeString(this.rushAmt);
        dest.writeString(this.ysNowBalance);
        dest.writeString(this.deptName);
        dest.writeString(this.unRushAmt);
        dest.writeString(this.subjectCode);
        dest.writeString(this.subjectName);
        dest.writeString(this.bapSubjectCode);
        dest.writeString(this.bapSubjectName);
        dest.writeString(this.loanReason);
        dest.writeString(this.accountNo);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.depCode);
        dest.writeString(this.createUserId);
        dest.writeString(this.deptCode);
        dest.writeLong(this.loanTs);
        dest.writeInt(this.searchType);
        dest.writeString(this.source);
        dest.writeString(this.status);
        dest.writeString(this.deptId);
        dest.writeString(this.itemClassCode);
        dest.writeString(this.itemClassName);
        dest.writeString(this.companyCode);
        dest.writeString(this.serviceType);
        dest.writeString(this.outSystemId);
        dest.writeString(this.virtualDeptId);
        dest.writeString(this.internalOrderCode);
        dest.writeString(this.applyUserId);
        dest.writeString(this.reimbId);
    }

    protected SearchBean(Parcel in) {
        // Reads the fields back in exactly the order writeToParcel wrote them, so adding a field
        // means inserting one write and one read at the same spot.
        this.records = in.createTypedArrayList(SearchBean.CREATOR);
        this.id = in.readString();
        this.misCorpId = in.readString();
        this.corpId = in.readString();
        this.name = in.readString();
        this.code = in.readString();
        this.standardCode = in.readString();
        this.corpName = in.readString();
        this.groupId = in.readString();
        this.userId = in.readString();
        this.orgName = in.readString();
        this.orgId = in.readString();
        this.misCorpName = in.readString();
        this.postName = in.readString();
        this.postId = in.readString();
        this.bankName = in.readString();
        this.bankAccount = in.readString();
        this.loanNo = in.readString();
        this.loanName = in.readString();
        this.projectName = in.readString();
        this.loanAmt = in.readString();
        this.rushAmt = in.readString();
        this.ysNowBalance = in.readString();
        this.deptName = in.readString();
        this.unRushAmt = in.readString();
        this.subjectCode = in.readString();
        this.subjectName = in.readString();
        this.bapSubjectCode = in.readString();
        this.bapSubjectName = in.readString();
        this.loanReason = in.readString();
        this.accountNo = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.depCode = in.readString();
        this.createUserId = in.readString();
        this.deptCode = in.readString();
        this.loanTs = in.readLong();
        this.searchType = in.readInt();
        this.source = in.readString();
        this.status = in.readString();
        this.deptId = in.readString();
        this.itemClassCode = in.readString();
        this.itemClassName = in.readString();
        this.companyCode = in.readString();
        this.serviceType = in.readString();
        this.outSystemId = in.readString();
        this.virtualDeptId = in.readString();
        this.internalOrderCode = in.readString();
        this.applyUserId = in.readString();
        this.reimbId = in.readString();
    }

    /**
     * Entry point for reading from a Parcel, used by the framework and by createTypedArrayList for
     * records. newArray only allocates an empty array of the requested size.
     */
    public static final Creator<SearchBean> CREATOR = new Creator<SearchBean>() {
        public SearchBean createFromParcel(Parcel source) {
            return new SearchBean(source);
        }

        public SearchBean[] newArray(int size) {
            return new SearchBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
}
