/*
 * Registration form data, all strings with no nesting: site, partner and contact, address with
 * province, city and district names plus their IDs, phone, and two verification code fields.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {
    public String siteId;
    public String siteName;
    public String partnerId;
    public String partnerName;
    public String contactName;
    public String name;
    public String code;
    public String address;
    public String mchProvinceId;//省ID
    public String mchProvince;
    public String mchCity;//市
    public String mchCityId;//市ID
    public String mchDistrict;//区县
    public String mchDistrictId;//区县ID
    public String phone;
    public String verifySign;//验证码
    public String noteCode;//验证码

}
