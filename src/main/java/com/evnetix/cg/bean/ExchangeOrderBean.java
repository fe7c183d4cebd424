/*
 * Holds exchange order fields and the wrappers around them. data, pageInfo, list and orderList are
 * self-typed, so one class stands for the reply, the page and each order. Amounts are ChildMoney
 * objects, which must be serializable, while status codes stay strings and are compared as text.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class ExchangeOrderBean implements Serializable{
    public String orderCount;//订单数量
    public String orderId;//订单id
    public String deliverTime;//发货时间
    public String receiptDate;//签收时间
    public String receiptStatus;//签收状态  0未签收 1已签收
    public String receiptStatusZh;//中文签收状态
    public String receiptNo;//签收凭证
    public String financeContractNo;//采购合同
    public String payType;//支付方式
    public String orderStatus;//订单状态  1:待审核，2:等待预收款，3:待发货，4:待签收，5:已签收， -2:已取消，-4:已驳回',
    public ExchangeOrderBean data;

    public ExchangeOrderBean pageInfo;
    public List<ExchangeOrderBean> list;
    public List<ExchangeOrderBean> orderList;
    public ChildMoney orderPrice;
    public ChildMoney payPrice;
    public ChildMoney discountPrice;


}
