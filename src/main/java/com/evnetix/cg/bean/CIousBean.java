/*
 * Gathers credit-payment data for an order. It covers period options, loan amounts and rates,
 * contracts, store and supplier quota, pay-method entries and the bank account fields. Most
 * nesting reuses this class, as in accountPeriodInfos, orderLoanInfo, storeInfo, equalPeriodInfos,
 * map and the various Vo fields, so each level is read with the same type.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 白条盛装
 */
public class CIousBean implements Serializable {

    public List<CIousBean> accountPeriodInfos;
    public CIousBean availableQuotaAmount;
    public CIousBean supplierAccountVo;//供应商白条额度
    public String loanAmount;
    public String loanRate;
    public String totalAmount;
    public String accountPeriod;

    public List<CIousBean> orderLoanInfo;

    public List<CIousBean> storeInfo;
    /**
     * This is the one BigDecimal amount here; the other amounts are strings.
     */
    public BigDecimal lousAvailableCredit;

    public List<CIousBean> contractList;
    public String contractName;
    public String contractUrl;

    public CIousBean orderLoanVo;
    public CIousBean periodLoanVo;
    public CIousBean storeLoanVo;

    public String remark;
    public String actualPrice;
    public String amount;

    public CIousBean map;

    public List<CIousBean> equalPeriodInfos;
    public String repertoryName;
    public String repertory;
    public CIousBean wechatPayVo;

    public CIousBean aliPayVo;
    public String period;
    public String payMethodName;
    public String interest;
    public boolean isSelect;

    public String rate;
    public String repayMode;
    public String periodAmount;

    public String accountBankName;
    public String accountBankNo;
    public String accountLinkPhone;
    public String accountName;
    /**
     * Unlike the other lists, this one holds CIousBeanChild entries.
     */
    public List<CIousBeanChild> list;

    public String tipContent;
}
