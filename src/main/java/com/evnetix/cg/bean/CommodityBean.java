/*
 * Carries one commodity, cart line or order record, and is also the xUtils row type for the local
 * ShopCommodity table. Only fields marked @Column map to table columns. The rest hold reply and
 * screen state and stay out of the table. The same class also wraps paged replies: data, pageInfo
 * and list point to further CommodityBean objects, so a reply is read by following those fields
 * down to its items. The public fields and the accessors below share the same storage, so a write
 * through either is seen by the other.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Table name for xUtils, and a row keeps only the annotated columns. The class declares no
 * serialVersionUID, so Java derives one from its shape, and adding or removing fields changes it.
 */
@Table(name = "ShopCommodity")
public class CommodityBean implements Serializable {
    @Column(name = "code")
    public String code;
    public boolean commendStatus;
    /**
     * Primary key with autoGen = false, so xUtils does not assign it. The caller must set
     * commodityId before saving, and two beans with the same value refer to the same row.
     */
    @Column(name = "commodityId", isId = true, autoGen = false)
    public int commodityId;
    @Column(name = "grantId")
    public String grantId;
    @Column(name = "id")
    public String id;
    /**
     * Persisted selection flag. isSelect further down is a separate field that is not stored, and
     * this class does not keep the two in step.
     */
    @Column(name = "isSelected")
    public boolean isSelected;
    /**
     * Child items of a paged reply; null until assigned.
     */
    public List<CommodityBean> list;
    @Column(name = "manufacturerName")
    public String manufacturerName;
    @Column(name = "productName")
    public String name;
    /**
     * Self-typed, so a page wrapper can nest inside a bean; not stored.
     */
    public CommodityBean pageInfo;
    @Column(name = "primeImageUrl")
    public String primeImageUrl;
    public String productId;
    @Column(name = "productUnit")
    public String productUnit;
    /**
     * Stored as a double, while num and qty below hold counts as text, so code that moves values
     * between them must convert.
     */
    @Column(name = "quantity")
    public double quantity;
    public String salesVolume;
    @Column(name = "sellingPrice")
    public String sellingPrice;
    public int sourceChannel;
    @Column(name = "storageQty")
    public double storageQty;
    @Column(name = "subtitle")
    public String subtitle;
    public String supplierName;
    public String supplierProductId;
    public String total;
    @Column(name = "valueName")
    public String valueName;
    public String value;
    public String amount;//金额
    public String num;//数量 5.0
    public String qty;//采购数量 5
    public String qty_back;//采购数量 5
    public boolean isSelect;
    public CommodityBean levelPrice;
    public boolean isLastPage;
    public String marketPrice;//市场价;市场价暂时标识:1
    public String unitPrice;//单价
    public String price;
    public String imageUrl;
    public String orderId;
    public String deliveryAddress;//地址
    public String userName;//申请人
    public String payType;//支付方式 0余额   1银行
    public String payStatus;//支付状态  0未支付   1已支付
    public String orderStatus;//订单状态  0默认  -1 已完成  -2取消  -3提交 -4驳回
    public String orderStatusName;//中文订单状态
    public String productsNum;//订单商品数量
    /**
     * A BigDecimal, unlike the other prices here, which are strings.
     */
    public BigDecimal activityPrice;//优惠价
    public String productTotalPrice;//商品总价格
    public String remainingTime;//退货剩余时间
    public String rebackTime;//退货
    public String message;
    public String remark;//备注
    public String defaultNumber;
    public String orderPrice;//订单金额
    public List<CommodityBean> orderItems;//商品明细
    public String payPrice;//用户支付金额
    public String financeSignStatus;//用户签名
    public String logisticsTotalPrice;//运费
    /**
     * Starts as an empty list, so it is non-null on a new bean unless it is later set to null.
     */
    public List<String> receiveImages = new ArrayList<>();//收货图片
    public String priceUpdateDescribe;//改价备注
    public String freightPrice;//运费
    public String productValue;
    public String actualPriceStr;//实际回退金额
    public String priceUpdateStatus;//是否改价
    public String feature;//商品特征；商品特征暂时标识:【采购合同】
    public boolean viewConfirmValid;//取消退货有效
    public boolean viewRebackBtn;//退货按钮独自占行
    public int limitStatus;
    public int optimizeStatus;
    public double count;
    /**
     * ChildMoney must be serializable for a CommodityBean holding one to serialize.
     */
    public ChildMoney ydPrice;
    public List<CommodityBean> productLevelPriceList;
    public String sumNumber;
    public String createTime;
    public String productName;
    public String baseOrderId;
    /**
     * Wraps a reply body in the same type; not stored.
     */
    public CommodityBean data;
    public String invalidReason;
    public CommodityChildBean shoppingCartNum;
    public List<String> warehouseNameList;
    public boolean isShowOne;
    public  String inventoryId;
    public double qtyNumLimit;

    public double qtysurplus;//产品库存

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCommendStatus() {
        return commendStatus;
    }

    public void setCommendStatus(boolean commendStatus) {
        this.commendStatus = commendStatus;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public String getGrantId() {
        return grantId;
    }

    public void setGrantId(String grantId) {
        this.grantId = grantId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads the persisted isSelected flag, not isSelect.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public List<CommodityBean> getList() {
        return list;
    }

    public void setList(List<CommodityBean> list) {
        this.list = list;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    /**
     * Returns the value mapped from the productName column.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CommodityBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(CommodityBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getPrimeImageUrl() {
        return primeImageUrl;
    }

    public void setPrimeImageUrl(String primeImageUrl) {
        this.primeImageUrl = primeImageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    /**
     * Reads the double quantity column, not the text fields num or qty.
     */
    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public void setSalesVolume(String salesVolume) {
        this.salesVolume = salesVolume;
    }

    public String getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(String sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public int getSourceChannel() {
        return sourceChannel;
    }

    public void setSourceChannel(int sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public double getStorageQty() {
        return storageQty;
    }

    public void setStorageQty(double storageQty) {
        this.storageQty = storageQty;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierProductId() {
        return supplierProductId;
    }

    public void setSupplierProductId(String supplierProductId) {
        this.supplierProductId = supplierProductId;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }
}
