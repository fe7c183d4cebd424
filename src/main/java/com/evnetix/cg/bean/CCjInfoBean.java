/*
 * Holds a product name and a product number, both as strings.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

/**
 * 常见问题
 */
public class CCjInfoBean implements Serializable {

    public String productName;
    public String productNum;
}
