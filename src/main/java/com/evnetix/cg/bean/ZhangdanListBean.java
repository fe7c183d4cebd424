package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * shouldRepayAmount, unpaidAmount and paidBackAmount are nested objects of this same type, not
 * plain strings. Read their values one level down.
 */
public class ZhangdanListBean implements Serializable {
    public String customerId;
    public String billId;//账单 详情 id  必传

    public String billStatus;//   未还款 状态
    public String amount;//   累计 借款
    public String billCycle;//   账单 周期
    public String billName;//   账单 名称
    public String billDate;//   账单 日期
    public String dueAmount;//   应还款金额
    public ZhangdanListBean shouldRepayAmount;
    public ZhangdanListBean unpaidAmount;// 未还款
    public ZhangdanListBean paidBackAmount;// 已还款
    public ZhangdanListBean data;
    public List<ZhangdanListBean> list;

}
