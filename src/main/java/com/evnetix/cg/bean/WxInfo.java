/*
 * Holds six text fields for a payment request: appid, partnerid, prepayid, noncestr, timestamp and
 * sign.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

public class WxInfo implements Serializable {
    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

    /**
     * Prints all six fields, sign included, in key='value' form.
     */
    @Override
    public String toString() {
        return "WxInfo{" +
                "appid='" + appid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", sign='" + sign + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
