// Stand-in for the purchase backend's "my" calls: order counts, lists, details and status steps, logistics, pick-ups, returns, handover receipts, profile, wanted products.
package com.evnetix.server;

import com.google.gson.*;

import java.math.*;
import java.text.*;
import java.util.*;

import static com.evnetix.server.Req.map;
import static com.evnetix.server.Store.money;

public class OrderApi {
    static final Map<String, String> STATUS = Map.of("waitpay", "待付款", "unconfirmed", "待确认", "unshipped", "待发货", "unreceived", "待收货",
            "finished", "已完成", "invalid", "已作废");
    static final Map<String, String> RECEDE = Map.of("unchecked", "待审核", "unconfirmed", "待收款", "finished", "已完成", "invalid", "已作废");
    static final long AUTO_RECEIVE = 7 * Store.DAY, RETURN_DAYS = 15 * Store.DAY;

    /** The filter of a list tab; 待收货 also holds the orders not shipped yet. */
    static boolean inTab(Store.Order o, String tab) {
        return tab == null || o.orderStatus.equals(tab) || tab.equals("unreceived") && o.orderStatus.equals("unshipped");
    }

    static Store.Recede openReturn(Store st, Store.Order o) {
        return Store.find(st.returns, x -> x.orderId.equals(o.orderId) && x.status.matches("unchecked|unconfirmed"));
    }

    /** Finished within 15 days, no return under way and something left to return. */
    static boolean canReturn(Store st, Store.Order o) {
        if (!o.orderStatus.equals("finished") || System.currentTimeMillis() - o.receiveTime > RETURN_DAYS || openReturn(st, o) != null) return false;
        for (Store.Item i : o.items) if (i.count.compareTo(i.recedeNumber) > 0) return true;
        return false;
    }

    static String remaining(Store.Order o) {
        long left = Math.max(0, o.shipTime + AUTO_RECEIVE - System.currentTimeMillis());
        return o.orderStatus.equals("unreceived") ? left / Store.DAY + "天" + left % Store.DAY / 3600000 + "小时" : "";
    }

    static Map<String, Object> item(Store.Item i) {
        return map("productId", i.productId, "supplierProductId", i.supplierProductId, "imageUrl", i.imageUrl, "productName", i.productName,
                "feature", i.feature, "unitPrice", money(i.unitPrice), "count", CartApi.qty(i.count), "optimizeStatus", i.optimizeStatus,
                "recedeNumber", map("quantity", money(i.recedeNumber)));
    }

    static Map<String, Object> order(Store st, Store.Order o) {
        List<Object> items = new ArrayList<>();
        for (Store.Item i : o.items) items.add(item(i));
        return map("orderId", o.orderId, "baseOrderId", o.baseOrderId, "createTime", Store.time(o.createTime), "orderStatus", o.orderStatus,
                "orderStatusName", STATUS.get(o.orderStatus), "payStatus", o.payStatus, "payStatusName", o.payStatus.equals("paid") ? "已支付" : "未支付",
                "payType", o.payType, "financeSignStatus", o.financeSignStatus, "remainingTime", remaining(o), "viewRebackBtn", canReturn(st, o),
                "viewConfirmValid", o.orderStatus.equals("invalid") && !o.invalidConfirmed, "invalidReason", o.invalidReason,
                "receiveImages", o.receiveImages, "payPrice", money(o.payPrice), "orderPrice", money(o.orderPrice), "discountPrice", money(o.discountPrice),
                "actualPriceStr", money(o.payPrice), "ydPrice", map("amount", money(o.discountPrice)), "supplierName", st.supplier(o.supplierId).name,
                "consigneeName", o.consigneeName, "consigneeTel", o.consigneeTel, "address", o.address, "remark", o.remark,
                "deliveryName", o.deliveryName, "deliveryTel", o.deliveryTel, "orderItems", items);
    }

    static long time(Req r, String k) {
        try {
            return r.s(k) == null ? -1 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.s(k)).getTime();
        } catch (ParseException e) {
            throw Req.fail("时间格式有误");
        }
    }

    static Store.Recede recede(Store st, Req r) {
        Store.Recede x = Store.find(st.returns, y -> y.recedeOrder.equals(r.s("recedeOrder")) && y.grantId.equals(r.actor.grantId));
        if (x == null) throw Req.fail("退货单不存在");
        return x;
    }

    static BigDecimal total(List<Store.Item> items) {
        BigDecimal t = BigDecimal.ZERO;
        for (Store.Item i : items) t = t.add(i.total());
        return t;
    }

    static List<Object> recedeItems(Store.Recede x) {
        List<Object> out = new ArrayList<>();
        for (Store.Item i : x.items)
            out.add(map("productImage", i.imageUrl, "productName", i.productName, "specifications", i.feature, "optimizeStatus", i.optimizeStatus,
                    "recedeSum", map("quantity", CartApi.qty(i.count)), "sellingPrice", map("amount", money(i.unitPrice))));
        return out;
    }

    static Store.Receipt receipt(Store st, Store.User u, String no) {
        Store.Receipt x = u == null ? null : Store.find(st.receipts, y -> y.receiptNo.equals(no) && y.grantId.equals(u.grantId));
        if (x == null) throw Req.fail("交接单不存在");
        return x;
    }

    static Map<String, Object> receiptRow(Store st, Store.Receipt x) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String id : x.orderIds) sum = sum.add(st.order(id).payPrice);
        return map("receiptNo", x.receiptNo, "receiptDate", Store.time(x.createTime).substring(0, 10), "orderCount", x.orderIds.size(),
                "payPrice", map("amount", money(sum)), "receiptStatus", x.status, "receiptStatusZh", x.status.equals("CONFIRMED") ? "已确认" : "待确认");
    }

    static void register(StandInServer s) {
        Store st = s.store;
        s.cg("/app/api/order/count", r -> {
            Map<String, Object> n = map("waitpay", 0, "unchecked", 0, "unconfirmed", 0, "unreceived", 0);
            for (Store.Order o : st.orders)
                if (o.grantId.equals(r.actor.grantId))
                    for (String k : List.of("waitpay", "unconfirmed", "unreceived")) if (inTab(o, k)) n.merge(k, 1, (a, b) -> (int) a + 1);
            for (Store.Recede x : st.returns) if (x.grantId.equals(r.actor.grantId) && x.status.equals("unchecked")) n.merge("unchecked", 1, (a, b) -> (int) a + 1);
            return n;
        });
        s.cg("/app/api/order/orders", r -> {
            long from = time(r, "startTime"), to = time(r, "endTime");
            if (from >= 0 && to >= 0 && from > to) throw Req.fail("开始时间不能晚于结束时间");
            String q = r.s("orderId"), tab = r.s("orderStatus");
            List<Store.Order> list = new ArrayList<>();
            Map<String, Long> group = new HashMap<>();
            for (Store.Order o : st.orders)
                if (o.grantId.equals(r.actor.grantId) && inTab(o, tab) && (from < 0 || o.createTime >= from) && (to < 0 || o.createTime <= to)
                        && (q == null || o.orderId.contains(q) || o.baseOrderId.contains(q) || st.supplier(o.supplierId).name.contains(q))) {
                    list.add(o);
                    group.merge(o.baseOrderId, o.createTime, Math::max);
                }
            list.sort(Comparator.<Store.Order>comparingLong(o -> -group.get(o.baseOrderId)).thenComparing(o -> o.baseOrderId).thenComparing(o -> o.orderId));
            List<Object> rows = new ArrayList<>();
            for (Store.Order o : list) rows.add(order(st, o));
            return Req.root("pageInfo", r.page(rows));
        });
        s.cg("/app/api/order/orders/{orderId}", r -> {
            Store.Order o = CartApi.own(st, r, r.id);
            Map<String, Object> out = Req.root();
            out.putAll(order(st, o));
            Store.Recede last = null;
            for (Store.Recede x : st.returns) if (x.orderId.equals(o.orderId)) last = x;
            out.put("recedeOrder", last == null ? null : last.recedeOrder);
            out.put("supplierAccountVo", map("accountBankName", st.bank.get("bankName"), "accountName", st.bank.get("accountName"), "accountBankNo", st.bank.get("cardNo")));
            return out;
        });
        s.cg("/app/api/order/orders/confirm", r -> {
            Store.Order o = CartApi.own(st, r, r.s("orderId"));
            if (!o.orderStatus.equals("unconfirmed")) throw Req.fail("订单不是待确认状态");
            o.orderStatus = "unshipped";
            return null;
        });
        s.cg("/app/api/order/status/{orderId}", r -> {
            Store.Order o = CartApi.own(st, r, r.id);
            List<String> images = new ArrayList<>();
            if (r.s("images") != null) for (JsonElement e : JsonParser.parseString(r.s("images")).getAsJsonArray()) images.add(e.getAsString());
            for (String k : images) if (!st.uploads.containsKey(k)) throw Req.fail("凭证图片不存在: " + k);
            if (o.orderStatus.equals("unreceived")) {
                o.orderStatus = "finished";
                o.receiveTime = System.currentTimeMillis();
            } else if (!o.orderStatus.equals("finished")) {
                throw Req.fail("订单不是待收货状态");
            } else if (images.isEmpty()) {
                throw Req.fail("请上传凭证图片");
            }
            o.receiveImages.addAll(images);
            return null;
        });
        s.cg("/app/api/order/status/del/{orderId}", r -> {
            Store.Order o = CartApi.own(st, r, r.id);
            if (!o.orderStatus.matches("waitpay|unconfirmed")) throw Req.fail("订单当前状态不能取消");
            o.orderStatus = "invalid";
            o.invalidReason = "用户取消";
            o.invalidConfirmed = true;
            for (Store.Item i : o.items) st.product(i.supplierProductId).stock = st.product(i.supplierProductId).stock.add(i.count);
            return null;
        });
        s.cg("/order/orderInvalidConfirm", r -> {
            Store.Order o = CartApi.own(st, r, r.s("orderId"));
            if (!o.orderStatus.equals("invalid") || o.invalidConfirmed) throw Req.fail("订单不是待确认作废状态");
            o.invalidConfirmed = true;
            return null;
        });
        s.cg("/order/getDelivery", r -> {
            Store.Order o = CartApi.own(st, r, r.s("orderId"));
            if (o.vehicles.isEmpty()) throw Req.fail("该订单暂无配送车辆");
            return o.vehicles;
        });
        s.cg("/app/api/staging/partnerStagingRecordQuery", r -> {
            Store.Order o = CartApi.own(st, r, r.s("orderId"));
            List<Object> list = new ArrayList<>(o.pickups);
            if (list.isEmpty() && o.shipTime > 0) {
                List<Object> ssu = new ArrayList<>();
                for (Store.Item i : o.items)
                    ssu.add(map("productImage", i.imageUrl, "productName", i.productName, "productSpecification", i.feature, "deliveryNum", map("quantity", CartApi.qty(i.count))));
                Map<String, Object> v = o.vehicles.isEmpty() ? map() : o.vehicles.get(0);
                list.add(map("createTime", Store.time(o.shipTime), "deliveryName", o.deliveryName, "deliveryTel", o.deliveryTel,
                        "plateNumber", v.get("plateNumber"), "ssuList", ssu));
            }
            return map("pageInfo", r.page(list));
        });
        s.cg("/boss/recede/create", r -> {
            Store.Order o = CartApi.own(st, r, r.s("orderId"));
            if (!canReturn(st, o)) throw Req.fail("该订单不能申请退货");
            Store.Recede x = new Store.Recede();
            for (JsonElement e : JsonParser.parseString(r.s("productIds", "[]")).getAsJsonArray()) {
                Store.Item oi = Store.find(o.items, i -> i.productId.equals(e.getAsString()));
                if (oi == null || oi.count.compareTo(oi.recedeNumber) <= 0) throw Req.fail("退货商品有误");
                Store.Item i = new Store.Item();
                i.productId = oi.productId;
                i.supplierProductId = oi.supplierProductId;
                i.unitPrice = oi.unitPrice;
                i.count = oi.count.subtract(oi.recedeNumber);
                x.items.add(st.fill(i));
            }
            if (x.items.isEmpty()) throw Req.fail("请选择需要退货的商品");
            x.recedeOrder = st.id("TH");
            x.orderId = o.orderId;
            x.grantId = o.grantId;
            x.status = "unchecked";
            x.remark = r.s("remark");
            x.createTime = System.currentTimeMillis();
            st.returns.add(x);
            return null;
        });
        s.cg("/boss/recede/list", r -> {
            List<Object> list = new ArrayList<>();
            for (int k = st.returns.size() - 1; k >= 0; k--) {
                Store.Recede x = st.returns.get(k);
                if (!x.grantId.equals(r.actor.grantId) || r.s("status") != null && !x.status.equals(r.s("status"))) continue;
                list.add(map("recedeOrder", x.recedeOrder, "createTime", "" + x.createTime, "recedeStatus", map("value", x.status, "desc", RECEDE.get(x.status)),
                        "invalidReason", x.invalidReason, "recedePrice", map("amount", money(total(x.items))), "details", recedeItems(x)));
            }
            return Req.root("pageInfo", r.page(list));
        });
        s.cg("/boss/recede/detail", r -> {
            Store.Recede x = recede(st, r);
            Store.Order o = st.order(x.orderId);
            BigDecimal sum = total(x.items), share = o.orderPrice.signum() == 0 ? BigDecimal.ZERO
                    : o.discountPrice.multiply(sum).divide(o.orderPrice, 2, RoundingMode.DOWN);
            return Req.root("orderId", o.orderId, "recedeStatus", map("value", x.status, "desc", RECEDE.get(x.status)), "supplierName", st.supplier(o.supplierId).name,
                    "consigneeName", o.consigneeName, "consigneeTel", o.consigneeTel, "address", o.address, "remark", x.remark,
                    "applyTime", Store.time(x.createTime), "deductIntegral", share.divide(CartApi.YD_RATE, 0, RoundingMode.DOWN).toPlainString(),
                    "actualPrice", map("amount", money(sum.subtract(share))), "detailResults", recedeItems(x));
        });
        s.cg("/boss/recede/cancel", r -> {
            Store.Recede x = recede(st, r);
            if (!x.status.equals("unchecked")) throw Req.fail("退货单已审核,不能取消");
            x.status = "invalid";
            x.invalidReason = "用户取消退货";
            return null;
        });
        s.cg("/app/api/receipt/receiptList", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Receipt x : st.receipts)
                if (x.grantId.equals(r.actor.grantId) && x.status.equals(r.s("receiptStatus", "CONFIRMING"))) list.add(receiptRow(st, x));
            return Req.root("pageInfo", r.page(list));
        });
        s.cg("/app/api/receipt/receiptDetail", r -> {
            Store.Receipt x = receipt(st, r.actor, r.s("receiptNo"));
            List<Object> orders = new ArrayList<>();
            for (String id : x.orderIds) {
                Store.Order o = st.order(id);
                orders.add(map("orderId", o.orderId, "payPrice", map("amount", money(o.payPrice)), "payType", CartApi.payName(o.payType),
                        "deliverTime", o.shipTime > 0 ? Store.time(o.shipTime) : "", "orderStatus", STATUS.get(o.orderStatus)));
            }
            Map<String, Object> out = Req.root("orderList", orders);
            out.putAll(receiptRow(st, x));
            return out;
        });
        s.cg("/app/api/receipt/receiptSign", r -> {
            Store.Receipt x = receipt(st, r.actor, r.s("receiptNo"));
            if (x.status.equals("CONFIRMED")) throw Req.fail("交接单已签收");
            return map("signLink", st.base + "/cg/app/api/receipt/sign/page?receiptNo=" + x.receiptNo + "&token=" + r.s("token"));
        });
        s.page("/app/api/receipt/sign/page", r -> {
            Store.Receipt x = r.user == null ? null : Store.find(st.receipts, y -> y.receiptNo.equals(r.s("receiptNo")) && y.grantId.equals(r.user.grantId));
            if (x == null) return CatalogueApi.page("签收", "<p>链接已失效,请重新获取</p>");
            x.status = "CONFIRMED";
            return CatalogueApi.page("交接单签收", "<h3>签收完成</h3><p>交接单 " + r.s("receiptNo") + " 已确认。</p>");
        });
        s.cg("/app/api/my/data", r -> {
            Store.User u = r.actor;
            return Req.root("siteName", u.siteName, "partnerName", u.partnerName, "contactsUser", u.contactsUser, "mobile", u.contactMobile,
                    "idNo", u.idNo, "province", u.province, "city", u.city, "region", u.region, "detailAddress", u.detailAddress);
        });
        s.cg("/app/api/productCollect/insertProductCollect", r -> {
            JsonArray entries = JsonParser.parseString(r.s("entryList", "[]")).getAsJsonArray();
            if (entries.size() == 0) throw Req.fail("请先添加商品");
            for (JsonElement e : entries) {
                String name = CartApi.str(e.getAsJsonObject(), "productName"), num = CartApi.str(e.getAsJsonObject(), "productNum");
                if (name == null || num == null || !num.matches("\\d+") || Integer.parseInt(num) <= 0) throw Req.fail("请填写商品名称和需求数量");
            }
            st.requests.add(map("type", "insertProductCollect", "grantId", r.actor.grantId, "entryList", r.s("entryList"), "remark", r.s("remark"),
                    "time", System.currentTimeMillis()));
            return null;
        });
    }
}
