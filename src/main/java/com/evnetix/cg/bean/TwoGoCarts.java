/*
 * Supplier product and purchase quantity, nested through shoppingCartProductsOrders; unlike its
 * neighbours, it is not Serializable.
 */
package com.evnetix.cg.bean;

import java.util.List;

public class TwoGoCarts {
    public List<TwoGoCarts> shoppingCartProductsOrders;
    public String supplierProductId;
    public String purchaseQuantity;

}
