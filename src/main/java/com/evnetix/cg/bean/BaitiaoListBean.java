/*
 * Describes one loan entry with every value kept as a string. list, total and data use the same
 * class, so a response wrapper, its page and its entries are all read with this one type.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class BaitiaoListBean implements Serializable{

    public String dueId;
    public String loanId;
    public String orderNo;
    public String orderType;
    public String totalAmount;
    public String loanAmount;
    public String loanStatus;
    public String repaidAmount;
    public String loanPeriod;
    public String loanTypeName;
    public String saleShopName;
    public String applyTime;

    public List<BaitiaoListBean> list;
    public String total;
    public BaitiaoListBean data;
}
