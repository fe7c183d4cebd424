/*
 * Describes returned goods and the paged wrapper around them. pageInfo, list and details nest this
 * class, and sellingPrice, recedeStatus, recedePrice and recedeSum are nested instances rather
 * than plain values. remark and remake are two distinct string fields. isLastPage defaults to
 * false.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单退货返回接口
 */
public class CommodityBackBean implements Serializable {

    public CommodityBackBean pageInfo;
    public String quantity;
    public String amount;
    public String productName;
    public String productImage;
    public String specifications;
    public CommodityBackBean sellingPrice;
    public String recedeOrder;
    public CommodityBackBean recedeStatus;
    public CommodityBackBean recedePrice;
    public int optimizeStatus;

    public String desc;
    public String remark;
    public List<CommodityBackBean> details;
    public CommodityBackBean recedeSum;
    public String value;
    public String createTime;
    public String remake;
    public String supplierName;

    public List<CommodityBackBean> list;
    public String invalidReason;
    public boolean isLastPage;
}
