/*
 * Holds one period option with a rate and a selection flag. Its amount fields are nested instances
 * of this class, each with its own amount string.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

/**
 * 白条
 */
public class CIousBeanChild implements Serializable {

    public String loanRate;
    public CIousBeanChild totalAmount;
    public CIousBeanChild loanAmount;
    public CIousBeanChild interestAmount;
    public CIousBeanChild allotmentAmount;
    public String amount;
    public String accountPeriod;

    public boolean isSelect;
}
