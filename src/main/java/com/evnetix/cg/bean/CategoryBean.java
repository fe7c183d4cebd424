/*
 * Holds a category with an int id, a selection flag and brand fields. rootData and childList hold
 * further categories, brandList holds BrandBean groups and deliveryList holds DeliveryBean
 * entries.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类数据
 *
 */

public class CategoryBean implements Serializable{

    public int id;
    public boolean isSelect;//是否选中
    public String name;
    public String brandName;//一级品牌名
    public String brandId;//一级品牌ID
    public ArrayList<CategoryBean> rootData;
    public CategoryBean data;//父级    子集只持有父级ID
    public List<BrandBean> brandList;//品牌小组，在父级ID之上
    public List<CategoryBean> childList;
    public List<DeliveryBean> deliveryList;//配送方式列表
}
