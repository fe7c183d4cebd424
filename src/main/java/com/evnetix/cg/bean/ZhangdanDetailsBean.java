package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * data nests this same type, and iousList holds the line items. All amounts are strings.
 */
public class ZhangdanDetailsBean implements Serializable {
    public String billId;//账单行id  必传

    public String billDate;// 账单发送日期
    public String billCycle;//   账单 周期
    public String billName;//   账单 名称
    public String billStatus;//   未还款 状态
    public String loanAmount;//   借款金额
    public String dueAmount;//  账期截止额度
    public String periodLoanBill;// 账期借款明细
    public ZhangdanDetailsBean data;
    public List<ZhangdanDetailsBean> iousList;
    public String saleShopName;
    public String orderNo;
    public String applyTime;
    public String surplusAmount;

}
