/*
 * Supplier store profile with sales counts as text. recommends holds CommodityBean items, while
 * pageInfo, list and isLastPage serve paged store listings.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

public class StoreBean implements Serializable {
    public String category;
    public String supplierImageUrl;
    public String cantact;
    public String name;
    public String shopSalesNum;
    public String shopTotalProductsNum;
    public StoreBean pageInfo;
    public List<CommodityBean> recommends;

    public List<StoreBean> list;
    public String tel;
    public String address;
    public String supplierId;
    public boolean isLastPage;

}
