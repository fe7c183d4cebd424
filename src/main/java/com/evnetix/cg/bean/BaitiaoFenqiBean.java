/*
 * Holds one installment record as strings, and data holds a list of the same class, so the wrapper
 * and its entries are both read with it.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class BaitiaoFenqiBean implements Serializable{

    public String dueId;
    public String loanPeriod;
    public String loanAmount;
    public String totalAmount;
    public String repayStatus;

    public List<BaitiaoFenqiBean> data;
}
