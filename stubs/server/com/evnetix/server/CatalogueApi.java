// Stand-in for the purchase backend's catalogue: regions, banners, categories, search, stores, flash sale, favourites, product pages.
package com.evnetix.server;

import java.math.*;
import java.util.*;
import java.util.function.Predicate;

import static com.evnetix.server.Req.map;
import static com.evnetix.server.Store.money;

public class CatalogueApi {

    /** A product row as the list adapters read it; shoppingCartNum is the quantity in u's cart. */
    static Map<String, Object> row(Store st, Store.Product p, Store.User u) {
        Store.Supplier sp = st.supplier(p.supplierId);
        return map("supplierProductId", p.supplierProductId, "productId", p.supplierProductId, "name", p.name, "subtitle", p.subtitle,
                "primeImageUrl", p.image, "valueName", p.spec, "storageQty", p.stock, "sellingPrice", money(p.price),
                "productLevelPriceList", new ArrayList<>(), "priceUpdateStatus", p.priceUpdateStatus, "priceUpdateDescribe", p.priceUpdateDescribe,
                "optimizeStatus", p.optimizeStatus, "limitStatus", p.limitStatus, "brandName", p.brand, "salesVolume", p.sales.toPlainString(),
                "shoppingCartNum", map("quantity", money(u == null ? null : st.cartQty(u.grantId, p.supplierProductId))),
                "warehouseNameList", st.warehouseNames(p), "deliveryAddress", st.regionNames(p),
                "supplierId", sp.supplierId, "supplierName", sp.name, "manufacturerName", sp.name);
    }

    static List<Object> rows(Store st, List<Store.Product> ps, Store.User u) {
        List<Object> out = new ArrayList<>();
        for (Store.Product p : ps) out.add(row(st, p, u));
        return out;
    }

    static List<Store.Product> onShelf(Store st, Predicate<Store.Product> f) {
        List<Store.Product> out = new ArrayList<>();
        for (Store.Product p : st.products) if (p.shelf && f.test(p)) out.add(p);
        return out;
    }

    /** Sorts by "sales" or "price" (anything else keeps catalogue order). */
    static void sort(List<Store.Product> ps, String by, boolean asc) {
        Comparator<Store.Product> c = by.equals("sales") ? Comparator.comparing(p -> p.sales) : by.equals("price") ? Comparator.comparing(p -> p.price) : null;
        if (c != null) ps.sort(asc ? c : c.reversed());
    }

    static Store.Region region(Store st, String id) {
        for (Store.Region x : st.regions) if (x.deliveryId.equals(id)) return x;
        return st.regions.get(0);
    }

    static boolean has(String text, String q) {
        return q == null || text != null && text.contains(q);
    }

    static void register(StandInServer s) {
        Store st = s.store;
        s.cg("/app/api/products/deliveryWarehouseBaseList", r -> {
            Store.Region d = region(st, r.actor.deliveryId);
            List<Object> list = new ArrayList<>();
            for (Store.Region x : st.regions) list.add(map("deliveryName", x.deliveryName, "deliveryId", x.deliveryId));
            return map("deliveryName", d.deliveryName, "deliveryId", d.deliveryId, "deliveryInfoList", list);
        });
        s.cg("/app/api/banner/query", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Banner b : st.banners) {
                if (b.jumpType.equals("spikebanner") && !st.saleOn(System.currentTimeMillis())) continue;
                Store.Supplier sp = b.supplierId == null ? new Store.Supplier() : st.supplier(b.supplierId);
                list.add(map("imageUrl", b.imageUrl, "jumpType", b.jumpType, "productId", b.productId,
                        "url", b.url != null && b.url.startsWith("/") ? st.base + "/cg" + b.url : b.url, "supplierId", b.supplierId,
                        "supplierName", sp.name, "supplierImageUrl", sp.image, "category", sp.category));
            }
            boolean open = "OPEND".equals(r.actor.credit);
            return map("bannerList", list, "tipsVo", map("tips", !open, "tipsContent", open ? "" : "开通云帆月结,先采购后付款"),
                    "availableQuotaAmount", map("amount", "￥" + money(st.quotaAvailable(r.actor))));
        });
        s.cg("/app/api/period/openPeriodStatus", r -> map("code", r.actor.credit,
                "message", r.actor.credit.equals("OPEND") ? "已开通" : r.actor.credit.equals("NOT_OPEN") ? "未开通" : "审核中"));
        s.cg("/app/api/period/finance_register_apply", r -> {
            if (r.actor.credit.equals("NOT_OPEN")) r.actor.credit = "APPLYING";
            st.requests.add(map("type", "finance_register_apply", "grantId", r.actor.grantId, "time", System.currentTimeMillis()));
            return null;
        });
        s.cg("/app/api/products/recommend", r -> map("pageInfo", r.page(rows(st, onShelf(st, p -> p.recommend), r.actor))));
        s.cg("/app/api/products/special", r -> map("pageInfo", r.page(rows(st, onShelf(st, p -> p.special), r.actor))));
        s.cg("/app/api/common_use/productCommonUseQuery", r -> {
            String q = r.s("searchName", r.s("productName"));
            List<Store.Product> ps = new ArrayList<>();
            for (String id : st.favourites.computeIfAbsent(r.actor.grantId, k -> new ArrayList<>())) {
                Store.Product p = st.product(id);
                if (has(p.name, q)) ps.add(p);
            }
            return map("pageInfo", r.page(rows(st, ps, r.actor)));
        });
        s.cg("/app/api/common_use/productCommonUseDeleteIos", r -> {
            st.favourites.computeIfAbsent(r.actor.grantId, k -> new ArrayList<>()).removeAll(List.of(r.s("supplierProductIds", "").split(",")));
            return null;
        });
        s.cg("/app/api/categories/query", r -> {
            String d = r.s("deliveryId", r.actor.deliveryId);
            List<Object> level1 = new ArrayList<>();
            for (Store.Cat c1 : st.categories) {
                List<Object> level2 = new ArrayList<>();
                for (Store.Cat c2 : c1.children) {
                    Map<String, Object> brands = new LinkedHashMap<>();
                    for (Store.Product p : onShelf(st, p -> p.cat2 == c2.id && st.deliverable(p, d)))
                        brands.put(p.brand, map("brandName", p.brand, "brandId", p.brand));
                    if (!brands.isEmpty()) level2.add(map("id", c2.id, "name", c2.name, "brandList", new ArrayList<>(brands.values())));
                }
                if (!level2.isEmpty()) level1.add(map("id", c1.id, "name", c1.name, "childList", level2));
            }
            List<Object> deliveries = new ArrayList<>();
            for (Store.Region x : st.regions) {
                List<Object> whs = new ArrayList<>();
                whs.add(map("deliveryWarehouseId", "", "deliveryWarehouseAbbr", "全部", "select", true));
                for (Store.Wh w : x.warehouses) whs.add(map("deliveryWarehouseId", w.id, "deliveryWarehouseAbbr", w.name, "select", false));
                deliveries.add(map("deliveryId", x.deliveryId, "deliveryName", x.deliveryName, "select", x.deliveryId.equals(d), "warehouseInfoList", whs));
            }
            return map("rootData", List.of(map("id", 0, "name", "全部分类", "childList", level1)), "deliveryList", deliveries);
        });
        s.cg("/app/api/products/search", r -> {
            String q = r.s("searchName"), cat = r.s("categoryId"), brand = r.s("brandName"), d = r.s("deliveryId"), w = r.s("deliveryWarehouseId");
            List<Store.Product> ps = onShelf(st, p -> (has(p.name, q) || has(p.brand, q)) && (cat == null || cat.equals("" + p.cat1) || cat.equals("" + p.cat2))
                    && (brand == null || brand.equals(p.brand)) && (d == null || st.deliverable(p, d)) && (w == null || p.warehouses.contains(w)));
            String type = r.s("type", "0");
            sort(ps, type.equals("1") ? "sales" : type.equals("2") ? "price" : "", "1".equals(r.s("sortBy")));
            return map("message", ps.isEmpty() ? "暂无符合条件的商品" : "", "pageInfo", r.page(rows(st, ps, r.actor)));
        });
        s.cg("/app/api/products/searchTips", r -> {
            List<String> tips = new ArrayList<>();
            String d = r.s("deliveryId");
            for (Store.Product p : onShelf(st, p -> has(p.name, r.s("searchName")) && (d == null || st.deliverable(p, d)))) tips.add(p.name);
            return map("searchTipList", tips);
        });
        s.cg("/app/api/products/salesMax", r -> {
            boolean self = r.s("type", "1").equals("1");
            List<Store.Product> ps = onShelf(st, p -> self ? st.supplier(p.supplierId).selfRun : p.optimizeStatus == 1);
            sort(ps, "sales", false);
            return Req.root("pageInfo", r.page(rows(st, ps, r.actor)));
        });
        s.cg("/app/api/shop/query", r -> {
            List<Object> shops = new ArrayList<>();
            for (Store.Supplier sp : st.suppliers) {
                List<Store.Product> ps = onShelf(st, p -> p.supplierId.equals(sp.supplierId));
                List<Object> rec = new ArrayList<>();
                for (Store.Product p : ps.subList(0, Math.min(3, ps.size())))
                    rec.add(map("supplierProductId", p.supplierProductId, "primeImageUrl", p.image, "sellingPrice", money(p.price)));
                shops.add(map("supplierId", sp.supplierId, "name", sp.name, "supplierImageUrl", sp.image, "category", sp.category,
                        "tel", sp.tel, "address", sp.address, "shopTotalProductsNum", ps.size(), "recommends", rec));
            }
            return Req.root("pageInfo", r.page(shops));
        });
        s.cg("/app/api/shop/products/query", r -> {
            String q = r.s("searchName"), c1 = r.s("fstCategoryId"), c2 = r.s("secCategoryId");
            List<Store.Product> ps = onShelf(st, p -> p.supplierId.equals(r.s("supplierId")) && (has(p.name, q) || has(p.brand, q))
                    && (c1 == null || c1.equals("" + p.cat1)) && (c2 == null || c2.equals("" + p.cat2)));
            String type = r.s("sortType", "1");
            sort(ps, type.equals("2") ? "sales" : type.equals("3") ? "price" : "", "asc".equals(r.s("sortBy")));
            return Req.root("pageInfo", r.page(rows(st, ps, r.actor)));
        });
        s.cg("/app/api/products/category", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Cat c1 : st.categories) {
                List<Object> children = new ArrayList<>();
                for (Store.Cat c2 : c1.children)
                    if (!onShelf(st, p -> p.cat2 == c2.id && p.supplierId.equals(r.s("supplierId"))).isEmpty())
                        children.add(map("id", "" + c2.id, "name", c2.name));
                if (!children.isEmpty()) list.add(map("id", "" + c1.id, "name", c1.name, "children", children));
            }
            return Req.root("pageInfo", map("list", list, "isLastPage", true));
        });
        s.cg("/app/api/order/querySeckillInfo", r -> {
            long now = System.currentTimeMillis();
            Store.Sale sale = st.sale;
            List<Object> items = new ArrayList<>();
            if (st.saleOn(now))
                for (Store.SaleItem si : sale.items) {
                    Map<String, Object> row = row(st, st.product(si.supplierProductId), r.actor);
                    BigDecimal left = si.perUser.subtract(si.taken.getOrDefault(r.actor.grantId, BigDecimal.ZERO)).min(si.stock).max(BigDecimal.ZERO);
                    row.putAll(map("productsNum", "0", "qtysurplus", left, "activityPrice", si.price, "sellingPrice", money(si.price), "storageQty", si.stock));
                    items.add(row);
                }
            return Req.root("activityId", sale.activityId, "activityName", sale.activityName, "activityStatus", now >= sale.start ? "1" : "0",
                    "countDownStatus", st.saleOn(now) ? "1" : "0", "systemTime", now, "startTime", sale.start, "endTime", sale.end,
                    "imglist", sale.imglist, "itemlist", items);
        });

        s.page("/app/api/products/query/detail", r -> {
            Store.Product p = st.product(r.s("supplierProductId", ""));
            if (p == null) return page("商品不存在", "<p>商品不存在或已删除</p>");
            Store.Supplier sp = st.supplier(p.supplierId);
            String img = st.base + "/img/" + p.image, fav = "";
            if (r.user != null) {
                List<String> favs = st.favourites.computeIfAbsent(r.user.grantId, k -> new ArrayList<>());
                if (r.s("fav") != null && !favs.remove(p.supplierProductId)) favs.add(p.supplierProductId);
                fav = "<a href=\"?supplierProductId=" + p.supplierProductId + "&token=" + r.s("token") + "&fav=1\">"
                        + (favs.contains(p.supplierProductId) ? "取消常购" : "加入常购") + "</a>"
                        + ("OPEND".equals(r.user.credit) ? "" : " <button onclick=\"dph_open_js.registerApplyFinance()\">申请云帆月结</button>");
            }
            return page(p.name, "<script>var P=" + StandInServer.GSON.toJson(row(st, p, r.user)) + ",S=" + StandInServer.GSON.toJson(map("supplierId",
                    sp.supplierId, "name", sp.name, "supplierImageUrl", sp.image, "category", sp.category)) + ";</script><img src=\"" + img
                    + "\" width=\"100%\" onclick=\"dph_open_js.luckImage(0,'" + img + "')\"><h3>" + p.name + "</h3><p>" + (p.subtitle == null ? "" : p.subtitle) + "</p><p>￥"
                    + money(p.price) + " / " + p.spec + " 库存 " + p.stock + (p.limitStatus == 1 ? " 限购 " + p.limit : "") + (p.shelf ? "" : " 已下架")
                    + "</p><p>" + st.warehouseNames(p) + "</p><a href=\"javascript:dph_open_js.toManufacturerDetails(JSON.stringify(S))\">" + sp.name
                    + "</a><p><button onclick=\"dph_open_js.addCart(JSON.stringify(P))\">加入购物车</button> <button onclick=\"dph_open_js.goCartPay()\">去购物车</button> " + fav);
        });
        s.page("/app/api/shop/query/detail", r -> {
            Store.Supplier sp = st.supplier(r.s("supplierId", ""));
            return sp == null ? page("店铺不存在", "<p>店铺不存在</p>") : page(sp.name, "<img src=\"" + st.base + "/img/" + sp.image + "\"><h3>" + sp.name
                    + "</h3><p>经营类目：" + sp.category + "</p><p>电话：" + sp.tel + "</p><p>地址：" + sp.address + "</p><p>在售商品："
                    + onShelf(st, p -> p.supplierId.equals(sp.supplierId)).size() + " 件</p>");
        });
        s.page("/app/api/agreement/detail", r -> page("服务协议", "<h3>采购服务协议</h3><p>1. 买方在平台下单即视为同意按页面价格采购。</p>"
                + "<p>2. 云帆月结订单由平台先行垫付，买方按账单日还款。</p><p>3. 收货后15天内可申请退货。</p>"));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title><script>function hideBack(){}</script></head><body>" + body + "</body></html>";
    }
}
