/*
 * Groups quota, loan and repayment amounts for a credit account, all as strings. data nests a
 * single record, while pageInfo, total and list describe paged records of the same class, so one
 * type reads both summaries and lists.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 白条
 */
public class CBaiTiaoBean implements Serializable {

    //白条
    public CBaiTiaoBean data;
    public String availableQuotaAmount;
    public String iousStartTime;
    public String iousEndTime;
    public String needRepayTotalAmount;
    public String realRepayAmount;
    public String repayApplyAmount;
    public String applyTime;
    public String repaidAmount;
    public String loanAmount;
    public String loanStatus;
    public String repayStatus;
    public String platformQuotaAmount;

    //白条列表
    public CBaiTiaoBean pageInfo;
    public String total;
    public List<CBaiTiaoBean> list;
}
