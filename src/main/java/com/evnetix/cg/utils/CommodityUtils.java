package com.evnetix.cg.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommodityUtils {
    /** Quantity without needless zeros: "5.00" -> "5", "2.50" -> "2.5". Text that is not a number is returned as is. */
    public static String storageQtyStr(String qty) {
        try {
            BigDecimal d = new BigDecimal(qty.trim());
            return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return qty;
        }
    }

    /** Price with two decimals: "3.5" -> "3.50". Text that is not a number is returned as is. */
    public static String priceStr(String price) {
        try {
            return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return price;
        }
    }
}
