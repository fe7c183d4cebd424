/*
 * Holds a single quantity as text, used by CommodityBean's shoppingCartNum.
 */
package com.evnetix.cg.bean;

import java.io.Serializable;

public class CommodityChildBean implements Serializable {
    public String quantity;
}
