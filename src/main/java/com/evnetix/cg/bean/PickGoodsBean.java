/*
 * Pickup record with product, driver and shipment fields. data, pageInfo, list and ssuList nest
 * the same type. deliveryNum is a CCartBean, which must be serializable for this class to
 * serialize.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class PickGoodsBean implements Serializable {
    public PickGoodsBean data;
    public PickGoodsBean pageInfo;
    public List<PickGoodsBean> ssuList;
    public CCartBean deliveryNum;
    public String productImage;
    public String productSpecification;
    public String productName;
    public String productCode;
    public String plateNumber;//车牌
    public String deliveryName;//司机
    public String deliveryTel;//电话
    public String createTime;//发货时间
    public List<PickGoodsBean> list;
}
