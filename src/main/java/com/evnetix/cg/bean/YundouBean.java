/*
 * Describes deduction options: counts, rate and reasons as text, the deducted amount as
 * ChildMoney, and flags for selection, button state and display. dkList and data nest this type.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class YundouBean implements Serializable {
    public String dkYd;//抵扣云豆数量
    public int ydMininum;
    public ChildMoney dkMoney;//抵扣云豆金额
    public String ydRate;//云豆汇率
    public String ydCount;//累计云豆
    public String ydcanUseNum;//可抵扣云豆(金额)
    public List<YundouBean> dkList;//抵扣云豆列表
    public boolean btnEnabled;//确定按钮是否可用
    public String msg;//不可抵扣原因

    public boolean isSelect;

    public String ydUseInfo;
    public boolean ydDisplay;

    public YundouBean data;

}
