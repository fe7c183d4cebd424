/*
 * Represents a cart entry and the supplier groups around it. supplierChlidProductsVoList,
 * supplierProductGroupVoList, shelfDownProductsList and data all nest this class. Most prices and
 * counts are strings, while storageQty is a double and limitStatus, optimizeStatus and shelfStatus
 * are ints. isSelect and isCheck are two independent flags.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车
 *
 */
public class CCartBean implements Serializable {

    public boolean isSelect;
    public String name;
    public String grantId;
    public String amount;
    public String quantity;//购买数量
    public String sellingPrice;
    public String priceSum;//合计
    public String salesVolume;
    public String productId;//购物车商品ID
    public String supplierProductId;
    public String primeImageUrl;//购物车商品图片
    public String productsNum;
    public boolean isCheck;//购物车商品是否选中
    public String specificationName;//购物车商品规格
    public int limitStatus;
    public String supplierName;//供应商名称
    public boolean ious;
    public String code;
    public int optimizeStatus;
    public String sourceChannel;
    public String deliveryAddress;
    public String remark;
    public int shelfStatus;


    public double storageQty;//当前库存总数
    public List<CCartBean> supplierChlidProductsVoList;
    public List<CCartBean> supplierProductGroupVoList;
    /**
     * These three are objects of this class rather than numbers, so each count sits in one of the
     * nested object's own fields.
     */
    public CCartBean availableNumber;// 可购商品数
    public CCartBean limitNumber;// 限购数量
    public CCartBean purchasedNumber;// 购买数量
    public String brandName;

    public List<String> warehouseNameList;
    /**
     * Tier prices are a list of nested entries, and levelPrice and levelPriceAreaAfter each hold a
     * single nested entry.
     */
    public List<CCartBean> productLevelPriceList;// 多级阶梯价格列表
    public CCartBean levelPrice;// 当前多级阶梯价格
    public CCartBean levelPriceAreaAfter;// 阶梯价格区间过后的一口价
    public CCartBean data;
    public List<CCartBean> shelfDownProductsList;
}
