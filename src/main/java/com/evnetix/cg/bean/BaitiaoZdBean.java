/*
 * Carries bill fields as strings. shouldRepayAmount, overdueAmount, unpaidAmount, repayEnum and
 * data are nested instances of this class, so each can carry its own amount and message.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

public class BaitiaoZdBean implements Serializable{

    public String amount;
    public String message;
    public String billId;
    public String billDate;
    public String billNo;

    public BaitiaoZdBean shouldRepayAmount;
    public BaitiaoZdBean overdueAmount;
    public BaitiaoZdBean unpaidAmount;
    public BaitiaoZdBean repayEnum;
    public String code;
    public BaitiaoZdBean data;
}
