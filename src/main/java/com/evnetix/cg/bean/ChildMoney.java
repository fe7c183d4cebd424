/*
 * Wraps one amount string; COrderDetailsBean uses it for ydPrice.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

/**
 * 预定金额
 *
 */
public class ChildMoney implements Serializable{

    public String amount;
}
