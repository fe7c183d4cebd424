/*
 * Holds a user's address and contact data as strings, plus a nested CustomerInfo with company,
 * contact, personal and credit details. All values are strings, including ages, amounts and rates.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

/**
 * 个人信息
 */
public class CMyInfoBean implements Serializable {

    public String province;
    public String city;
    public String region;
    public String detailAddress;
    public String contactsUser;
    public String mobile;
    public String idNo;
    public String partnerName;
    public String siteName;

    /**
     * siteName and partnerName exist both here and inside CustomerInfo as separate fields, so a
     * value set in one place is not reflected in the other.
     */
    public CustomerInfo customerInfo;


    /**
     * This is a non-static inner class, so each instance belongs to a CMyInfoBean and is
     * serialized with it.
     */
    public class CustomerInfo implements Serializable {

        public String customerName;
        public String companyName;
        public String companyShortName;
        public String customerType;
        public String customerTypeName;
        public String contactPhone;
        public String contactCriticalPhone;
        public String contactPhoneBack;
        public String contactQq;
        public String contactWeixin;
        public String contactEmail;
        public String postalAddress;
        public String permanentAddress;
        public String customerSex;
        public String customerAge;
        public String legalPersonIdcard;
        public String customerMarriage;
        public String creditSingleAmount;
        public String creditTotalAmount;
        public String creditCardNum;
        public String stockHoldRate;
        public String registeredCapital;
        public String siteName;
        public String partnerName;


    }
}
