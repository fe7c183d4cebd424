/*
 * Describes a return request with its consignee, amounts and reason. actualPrice and recedeStatus
 * are nested instances of this class, and detailResults uses OrderVo.OrderItem for the returned
 * goods.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单退货返回接口
 */
public class COrderBackDetailBean implements Serializable{

    public String consigneeName;
    public String consigneeTel;
    public String address;
    public String applyTime;
    public String deductIntegral;
    public String remark;
    public String desc;
    public COrderBackDetailBean actualPrice;
    public String supplierName;
    public String amount;
    public String orderId;
    public COrderBackDetailBean recedeStatus;
    public List<OrderVo.OrderItem> detailResults;

    //            总金额
    public String value;
}
