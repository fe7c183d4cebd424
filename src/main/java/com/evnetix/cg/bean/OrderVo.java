/*
 * Builds an order submission. One OrderVo holds a Carts, which can hold further Carts in its carts
 * list, each with supplier, payment and consignee fields, plus the OrderItem lines. Carts and
 * OrderItem are inner classes, so instances come from createCarts and createOrderItem on an
 * existing OrderVo, and each keeps a reference to it.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderVo implements Serializable {

    public Carts carts;
    public String period;
    public String partnerGrantId;
    public String seckillSettleCode;//秒杀时传必传
    public String repertory;

    /**
     * Needed because Carts is non-static, and each result is bound to this OrderVo.
     */
    public Carts createCarts() {
        return new Carts();
    }

    /**
     * A non-static inner class, so serializing a Carts also writes its enclosing OrderVo, which is
     * Serializable too.
     */
    public class Carts implements Serializable {
        public String grantId;
        public String supplierId;
        public String supplierName;
        /**
         * Starts empty, so entries can be added without a null check.
         */
        public List<Carts> carts = new ArrayList<Carts>();
        public List<OrderItem> orderItems = new ArrayList<OrderItem>();
        public boolean ious;
        public String payType;
        public String channel;//ios传 ios普通版    android传android普通版
        public String activityId;
        public String fundproductenum;//专享产品时传 (可空)
        public String agentpay;//代付单号 (可空)
        public String consigneeName;
        public String consigneeTel;
        public String address;
        public String remark;
        public String seckillSettleCode;//秒杀时传必传
        public String period;
        public String supplierTel;//供应商电话
        public String productCode;
        public String repertoryType;
        public String partnerId;



    }

    /**
     * Same reason as createCarts: OrderItem is inner and needs this instance.
     */
    public OrderItem createOrderItem() {
        return new OrderItem();
    }

    public class OrderItem implements Serializable {
        public boolean isSelect;
        public String count;
        public String productId;
        public String feature;//商品特征 0采购几何 1空白合同
        public String supplierProductId;
        public String quantity;//购物车数量
        public String productName;//商品名字(可空)
        public String price;//商品价格(可空)
        public String unitPrice;//单价
        public String productImage;
        public String specifications;//商品单位(可空)
        public String specificationName;
        public String amount;//商品合计金额（数量x单价）
        public String deductIntegral;//商品抵扣云豆金额（数量*云豆额度）
        public String deliveryAddress;//地址
        public String applyTime;//申请时间
        public String recedeStatus;//只有退货生效，其他状态给空
        /**
         * recedePrice, recedeSum, sellingPrice and recedeNumber are typed OrderItem, so each is a
         * nested object rather than a plain number.
         */
        public OrderItem recedePrice;//回退价格
        public OrderItem recedeSum;//回退数量
        public OrderItem sellingPrice;
        public OrderItem recedeNumber;
        public List<OrderItem> detailResults;
        public String imageUrl;
        public List<String> warehouseNameList;

        public int limitStatus;
        public int optimizeStatus;



    }
}
