/*
 * Describes one partner as text fields: identity, region and address parts, contact person and
 * phone, and registration and last order times. data is a list of the same type, so one reply
 * carries several partners.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class PartnerBean implements Serializable {
    public String partnerId;//合作商id
    public String partnerName;//合作商名字
    public String region;//合作商总区域里面是空
    public String province;
    public String city;
    public String detailAddress;
    public String regSourceName;
    public String createTime;//注册时间
    public String contactsUser;//联系人
    public String mobile;//电话
    public List<PartnerBean> data;
    public String lastOrderTime; //最后下单时间

    //合作商注册
    public String siteId;
    public String siteName;
    public String grantId;

}
