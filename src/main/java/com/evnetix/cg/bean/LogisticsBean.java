package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * data is a list of the same type. The outer object is only a wrapper, and every field is a
 * string, numbers and times included.
 */
public class LogisticsBean implements Serializable {
    public List<LogisticsBean> data;
    public String orderId;//订单id
    public String curAddress;//当前位置
    public String plateNumber;//车牌
    public String temperature;//温度
    public String speed;//速度
    public String updateTime;//更新时间
    public String gpsTime;//时间
    public String deliveryName;//司机
    public String deliveryTel;//电话
    public String logisticsCompany;//物流
}
