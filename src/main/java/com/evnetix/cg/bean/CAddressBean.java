/*
 * Models a delivery address with ids and names for the province, city and region. pageInfo and
 * list nest this class, so a paged response and its addresses share one type. Both status booleans
 * default to false.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地址
 *
 */
public class CAddressBean implements Serializable {

    public String id;
    public CAddressBean pageInfo;
    public List<CAddressBean> list;

    public boolean defaultStatus;
    public boolean availableStatus;
    public String tel;
    public String regionId;
    public String region;
    public String provinceId;
    public String province;
    public String grantId;
    public String contactName;
    public String cityId;
    public String city;
    public String receiptId;
    public String detailAddress;
}
