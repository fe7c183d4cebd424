/*
 * Holds a full order for the details screen: logistics, prices, payment and order status with
 * their display names, the buyer, supplier and consignee contacts, and the items. It also carries
 * the supplier bank account, either nested in supplierAccountVo or as direct fields, along with
 * period, rate, return items and receipt images. Prices are strings.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 *
 */
public class COrderDetailsBean implements Serializable{

    public String plateNumber;
    public String logisticsCompany;
    public String discountPrice;
    public String createTime;
    public String address;
    public String orderId;
    public String payPrice;
    public String payType;
    public String payStatus;
    public String orderStatus;
    public String payStatusName;
    public String orderStatusName;
    public String remark;
    public String tel;
    public String userName;
    public String supplierName;
    public String supplierTel;
    public String deliveryTel;
    public String deliveryName;
    public String consigneeName;
    public String consigneeTel;
    public String orderPrice;
    public List<OrderVo.OrderItem> orderItems;

    //是否显示减退货按钮 true为显示
    public boolean viewRebackBtn;
    public boolean viewConfirmValid;
    /**
     * A nested instance of this class, so its account fields are read from inside it rather than
     * from the direct fields below.
     */
    public COrderDetailsBean supplierAccountVo;
    public String accountBankName;
    public String accountBankNo;
    public String accountLinkPhone;
    public String accountName;
    public String period;
    public List<OrderVo.OrderItem> recedeOrderDetails;
    public String recedeOrder;
    public String rate;
    public String financeSignStatus;
    public List<String> receiveImages;
    /**
     * Uses ChildMoney, so the amount is read as ydPrice.amount.
     */
    public ChildMoney ydPrice;



}
