/*
 * One Serializable type serves as the response envelope and as each nested amount. The outer
 * object's data holds the summary, and each amount-typed field is another instance that carries
 * only its amount string.
 */
package com.evnetix.jr.bean;

import java.io.Serializable;

public class FinancialHomeBean implements Serializable {
    /**
     * Filled only on the nested amount instances, never on the envelope.
     */
    public String amount;
    public FinancialHomeBean data;
    public FinancialHomeBean curMonthAmount;//待入账金额
    public FinancialHomeBean availableQuotaAmount;//可用额度
    public FinancialHomeBean lockedAmount;
    public FinancialHomeBean platformQuotaAmount;//平台授信额度
    public String loanBillTxt;
    public String loanIousTxt;
    public FinancialHomeBean tempAvailableQuotaAmount;//临时可用额度
    public FinancialHomeBean tempQuotaAmount;//临时授信额度
    public FinancialHomeBean tempLockedAmount;//已用临时额度
}
