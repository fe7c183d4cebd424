package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The orderStatus codes are the same as in CommodityBean.orderStatus and are compared as strings.
 */
public class SellPerformanceBean implements Serializable {
    public String orderId;//订单号
    public String userName;//合作商
    public String createTime;//下单时间
    public String orderStatus;//订单状态  0默认  -1 已完成  -2取消  -3提交 -4驳回
    public ChildMoney orderPrice;//订单金额
    public ChildMoney discountPrice;//优惠金额
    public ChildMoney orderTotalPrice;//订单总金额
    public ChildMoney payPrice;//实付金额
    public ChildMoney actualRecedePrice;//实际退款金额
    public SellPerformanceBean data;
    public List<SellPerformanceBean> list;
    public SellPerformanceBean pageInfo;

}
