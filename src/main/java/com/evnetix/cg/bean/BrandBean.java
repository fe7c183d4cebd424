/*
 * Holds a brand's name and id plus an isSelect flag, which is false until it is set.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

/**
 * 品牌组
 *
 */
public class BrandBean implements Serializable{

    public boolean isSelect;//是否选中
    public String brandName;//品牌名
    public String brandId;//品牌ID
}
