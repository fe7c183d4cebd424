/*
 * Warehouse and delivery entries. The one type serves both as the reply wrapper through data and
 * as the items inside warehouseInfoList and deliveryInfoList.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class DeliveryBean implements Serializable{
    public String deliveryWarehouseId;
    public String deliveryWarehouseAbbr;
    public String deliveryId;
    public String deliveryName;
    public List<DeliveryBean> warehouseInfoList;
    public List<DeliveryBean> deliveryInfoList;
    public DeliveryBean data;
    public boolean select;
}
