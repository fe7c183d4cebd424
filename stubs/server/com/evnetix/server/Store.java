// Stand-in for the backends' database: all state in memory, seeded from seed.json; back-office steps are public methods.
package com.evnetix.server;

import com.google.gson.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.nio.charset.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

public class Store {
    public static final long DAY = 86400000L;
    static final BigDecimal ZERO = BigDecimal.ZERO;

    /** Seed rows give daysAgo; createTime is set from it at start. */
    public static class Dated { public int daysAgo; public long createTime; }

    public static class User extends Dated {
        public String account, password, role, partnerId, siteId, siteName, userId, grantId, name, partnerName, contactsUser,
                contactMobile, image, idNo, province, city, region, detailAddress, sellerGrantId, deliveryId,
                regSourceName = "APP注册", credit = "NOT_OPEN";
        public boolean approved;
        public BigDecimal quota = ZERO, tempQuota = ZERO;
        public long points;
    }

    public static class Address { public String id, grantId, contactName, tel, province, city, region, detailAddress; public boolean defaultStatus; }

    public static class Region { public String deliveryId, deliveryName; public List<Wh> warehouses; }

    public static class Wh { public String id, name; }

    public static class Cat { public int id; public String name; public List<Cat> children = new ArrayList<>(); }

    public static class Supplier { public String supplierId, name, image, category, tel, address; public boolean selfRun, ious; }

    public static class Product {
        public String supplierProductId, name, subtitle, spec, image, supplierId, brand, priceUpdateStatus = "", priceUpdateDescribe;
        public int cat1, cat2, optimizeStatus, limitStatus;
        public List<String> warehouses;
        public BigDecimal price, stock, limit = ZERO, sales = ZERO;
        public boolean shelf = true, recommend, special;
    }

    public static class CartLine { public String productId, supplierProductId; public BigDecimal qty; }

    public static class Banner { public String imageUrl, jumpType, productId, url, supplierId; }

    public static class Sale {
        public String activityId, activityName;
        public int startMin, endMin;
        public long start, end;
        public List<String> imglist;
        public List<SaleItem> items;
    }

    public static class SaleItem {
        public String supplierProductId;
        public BigDecimal price, stock, perUser;
        public Map<String, BigDecimal> taken = new HashMap<>();
    }

    /** Flash-sale stock held for one customer until paid. */
    public static class Reservation { public String grantId; public List<Item> items = new ArrayList<>(); public boolean used; }

    public static class Order extends Dated {
        public String orderId, baseOrderId, grantId, placedBy, supplierId, orderStatus, payStatus = "unpaid", payType,
                financeSignStatus = "", invalidReason, consigneeName, consigneeTel, address, remark, deliveryName, deliveryTel;
        public long shipTime, receiveTime;
        public BigDecimal orderPrice = ZERO, discountPrice = ZERO, payPrice = ZERO, ydNum = ZERO;
        public List<Item> items = new ArrayList<>();
        public List<String> receiveImages = new ArrayList<>();
        public List<Map<String, Object>> vehicles = new ArrayList<>(), pickups = new ArrayList<>();
        public boolean invalidConfirmed;
    }

    public static class Item {
        public String productId, supplierProductId, productName, imageUrl, feature;
        public BigDecimal unitPrice, count, recedeNumber = ZERO;
        public int optimizeStatus, limitStatus;

        public BigDecimal total() {
            return unitPrice.multiply(count).setScale(2, RoundingMode.HALF_UP);
        }
    }

    public static class Recede extends Dated {
        public String recedeOrder, orderId, grantId, status, invalidReason, remark;
        public List<Item> items = new ArrayList<>();
    }

    public static class Receipt extends Dated { public String receiptNo, grantId, status; public List<String> orderIds = new ArrayList<>(); }

    public static class Loan extends Dated {
        public String loanId, grantId, status, orderType = "PURCHASING_ORDER", billId;
        public List<String> orderIds = new ArrayList<>();
        public BigDecimal amount, unpaid;
    }

    public static class Bill {
        public String billId, grantId, billName, billCycle, status;
        public BigDecimal amount, unpaid;
        public List<String> loanIds = new ArrayList<>();
    }

    public static class Release {
        public int versionCode, forceUpdate;
        public String versionName, updateMsg, appClientsType = "purchase";
        public long updateTime;
        public transient byte[] file;
    }

    public static class Session { public User user; public long expires; }

    public List<User> users;
    public List<Address> addresses;
    public List<Region> regions;
    public List<Cat> categories;
    public List<Supplier> suppliers;
    public List<Product> products;
    public List<Banner> banners;
    public Sale sale;
    public Map<String, List<String>> favourites = new HashMap<>();
    public Map<String, List<CartLine>> carts = new HashMap<>();
    public List<Order> orders;
    public List<Recede> returns;
    public List<Receipt> receipts;
    public List<Loan> loans;
    public List<Bill> bills;
    public List<Release> releases;
    public Map<String, String> bank;
    public String financeTel, fzzTel;
    public transient String base = "";
    public final transient Map<String, Session> sessions = new HashMap<>();
    public final transient Map<String, String[]> captchas = new HashMap<>();
    public final transient Map<String, String> smsCodes = new HashMap<>();
    public final transient Map<String, byte[]> uploads = new HashMap<>();
    public final transient List<String> uploadTokens = new ArrayList<>();
    public final transient Map<String, Reservation> reservations = new HashMap<>();
    /** App requests a person handles later (credit applications, wanted-product lists). */
    public final transient List<Map<String, Object>> requests = new ArrayList<>();
    final transient Map<String, byte[]> images = new HashMap<>();
    final transient Random random = new Random();
    transient int seq = 5000;

    public static Store load() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/com/evnetix/server/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            s.init();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void init() {
        long now = System.currentTimeMillis();
        List<Dated> dated = new ArrayList<>(users);
        dated.addAll(orders);
        dated.addAll(returns);
        dated.addAll(receipts);
        dated.addAll(loans);
        for (Dated d : dated) d.createTime = now - d.daysAgo * DAY;
        for (Product p : products) if (p.image == null) p.image = "p/" + p.supplierProductId.toLowerCase() + ".jpg";
        for (Order o : orders) {
            Address a = defaultAddress(o.grantId);
            o.baseOrderId = "B" + o.orderId;
            o.consigneeName = a.contactName;
            o.consigneeTel = a.tel;
            o.address = a.province + " " + a.city + " " + a.region + " " + a.detailAddress;
            for (Item i : o.items) fill(i);
            price(o, ZERO);
            if (!o.orderStatus.matches("waitpay|invalid|unconfirmed|unshipped")) o.shipTime = o.createTime + DAY / 2;
            if (o.orderStatus.equals("finished")) o.receiveTime = o.createTime + DAY;
        }
        for (Recede x : returns)
            for (Item i : x.items) {
                for (Item oi : order(x.orderId).items) if (oi.supplierProductId.equals(i.supplierProductId)) i.productId = oi.productId;
                fill(i);
            }
        for (Release x : releases) x.updateTime = now - 7 * DAY;
        sale.start = now + sale.startMin * 60000L;
        sale.end = now + sale.endMin * 60000L;
    }

    /** Completes an order line from the catalogue (seed lines give only supplierProductId and count). */
    public Item fill(Item i) {
        Product p = product(i.supplierProductId);
        if (i.productId == null) i.productId = id("OI");
        if (i.unitPrice == null) i.unitPrice = p.price;
        i.productName = p.name;
        i.imageUrl = p.image;
        i.feature = p.spec;
        i.optimizeStatus = p.optimizeStatus;
        i.limitStatus = p.limitStatus;
        return i;
    }

    /** Sets order, discount and pay prices from the lines and a points discount. */
    public void price(Order o, BigDecimal discount) {
        o.orderPrice = ZERO;
        for (Item i : o.items) o.orderPrice = o.orderPrice.add(i.total());
        o.discountPrice = discount;
        o.payPrice = o.orderPrice.subtract(discount);
    }

    public synchronized String id(String prefix) { return prefix + (++seq); }

    public static String money(BigDecimal v) {
        return (v == null ? ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    public static <T> T find(List<T> list, Predicate<T> f) {
        return list.stream().filter(f).findFirst().orElse(null);
    }

    public User user(String account) { return find(users, u -> u.account.equals(account)); }

    public User byGrant(String grantId) { return find(users, u -> u.grantId.equals(grantId)); }

    public Product product(String spid) { return find(products, p -> p.supplierProductId.equals(spid)); }

    public Supplier supplier(String id) { return find(suppliers, s -> s.supplierId.equals(id)); }

    public Order order(String orderId) { return find(orders, o -> o.orderId.equals(orderId)); }

    public Address defaultAddress(String grantId) {
        Address first = null;
        for (Address a : addresses)
            if (a.grantId.equals(grantId) && (first == null || a.defaultStatus)) first = a;
        return first;
    }

    public List<String> warehouseNames(Product p) {
        List<String> names = new ArrayList<>();
        for (Region r : regions) for (Wh w : r.warehouses) if (p.warehouses.contains(w.id)) names.add(w.name);
        return names;
    }

    public String regionNames(Product p) {
        List<String> names = new ArrayList<>();
        for (Region r : regions) if (deliverable(p, r.deliveryId)) names.add(r.deliveryName);
        return String.join(",", names);
    }

    public boolean deliverable(Product p, String deliveryId) {
        for (Region r : regions)
            if (r.deliveryId.equals(deliveryId)) for (Wh w : r.warehouses) if (p.warehouses.contains(w.id)) return true;
        return false;
    }

    /** Quantity this customer bought of a product in orders that are not void. */
    public BigDecimal purchased(String grantId, String spid) {
        BigDecimal n = ZERO;
        for (Order o : orders)
            if (o.grantId.equals(grantId) && !o.orderStatus.equals("invalid"))
                for (Item i : o.items) if (i.supplierProductId.equals(spid)) n = n.add(i.count);
        return n;
    }

    /** Credit line (with the temporary one) less the unpaid loans. */
    public BigDecimal quotaAvailable(User u) {
        if (!"OPEND".equals(u.credit)) return ZERO;
        BigDecimal used = ZERO;
        for (Loan l : loans) if (l.grantId.equals(u.grantId)) used = used.add(l.unpaid);
        return u.quota.add(u.tempQuota).subtract(used).max(ZERO);
    }

    public boolean saleOn(long now) { return sale != null && now < sale.end; }

    public String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session();
        s.user = u;
        s.expires = System.currentTimeMillis() + 7 * DAY;
        sessions.put(token, s);
        return token;
    }

    /** The user of a live token, else null. */
    public User session(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null || s.expires < System.currentTimeMillis() ? null : s.user;
    }

    /** Back office: lets a token run out (the app then gets "tokenInvalid"). */
    public synchronized void expire(String token) { sessions.get(token).expires = 0; }

    public byte[] image(String path) {
        byte[] up = uploads.get(path);
        return up != null ? up : images.computeIfAbsent(path, k -> png(k.hashCode()));
    }

    static byte[] png(int color) {
        try {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? color : ~color);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String newUploadToken() {
        String t = "up-" + UUID.randomUUID();
        uploadTokens.add(t);
        return t;
    }

    /** The upload host: stores the bytes under the key (a new one when empty); null on a token it did not issue. */
    public Map<String, Object> upload(String token, String key, byte[] data) {
        if (!uploadTokens.contains(token)) return null;
        if (key == null || key.isEmpty()) key = "upload/" + id("F") + ".jpg";
        uploads.put(key, data);
        return Req.map("key", key, "hash", StandInServer.md5(data));
    }

    public Map<String, Object> releaseInfo(String type) {
        Release r = null;
        for (Release x : releases) if (x.appClientsType.equals(type) && (r == null || x.versionCode > r.versionCode)) r = x;
        return r == null ? null : Req.map("versionCode", r.versionCode, "versionName", r.versionName, "fileSize", r.file == null ? 0 : r.file.length,
                "updateMsg", r.updateMsg, "updateTime", r.updateTime, "forceUpdate", r.forceUpdate, "url", base + "/version/file/" + r.versionCode + ".apk");
    }

    public byte[] releaseFile(String name) {
        Release r = find(releases, x -> (x.versionCode + ".apk").equals(name));
        return r == null ? null : r.file;
    }

    /** Back office: publishes a new version of the purchase app. */
    public synchronized void publishRelease(int versionCode, String versionName, boolean forceUpdate, String notes, byte[] file) {
        Release r = new Release();
        r.versionCode = versionCode;
        r.versionName = versionName;
        r.forceUpdate = forceUpdate ? 1 : 0;
        r.updateMsg = notes;
        r.updateTime = System.currentTimeMillis();
        r.file = file;
        releases.add(r);
    }

    public String captchaCode(String mobile) { return captchas.containsKey(mobile) ? captchas.get(mobile)[1] : null; }

    public String lastSmsCode(String mobile) { return smsCodes.get(mobile); }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    void sendSms(String mobile) {
        smsCodes.put(mobile, digits(6));
        System.out.println("SMS to " + mobile + ": " + smsCodes.get(mobile));
    }

    /** New purchaser with login mobile / mobile and a default address. */
    public User newPartner(String mobile, String partnerName, String contactsUser, String province, String city, String region,
                           String detailAddress, String sellerGrantId, String regSourceName, boolean approved) {
        User u = new User(), first = users.get(0);
        Address a = new Address();
        String n = id("");
        u.account = u.contactMobile = u.password = a.tel = mobile;
        u.role = "b1-boss-purchaser";
        u.partnerId = "PT" + n;
        u.userId = "U" + n;
        u.grantId = a.grantId = "G" + n;
        u.siteId = first.siteId;
        u.siteName = first.siteName;
        u.name = u.contactsUser = a.contactName = contactsUser;
        u.partnerName = partnerName;
        u.province = a.province = province == null ? "" : province;
        u.city = a.city = city == null ? "" : city;
        u.region = a.region = region == null ? "" : region;
        u.detailAddress = a.detailAddress = detailAddress;
        u.sellerGrantId = sellerGrantId;
        u.regSourceName = regSourceName;
        u.approved = approved;
        u.deliveryId = regions.get(0).deliveryId;
        u.createTime = System.currentTimeMillis();
        a.id = id("AD");
        a.defaultStatus = true;
        users.add(u);
        addresses.add(a);
        return u;
    }

    /** Back office: approves a registered partner so that it can log in. */
    public synchronized void approve(String mobile) { user(mobile).approved = true; }

    /** Back office: opens (or changes) a customer's credit line. */
    public synchronized void openCredit(String mobile, BigDecimal quota) {
        user(mobile).credit = "OPEND";
        user(mobile).quota = quota;
    }

    /** Back office: grants (or changes) a customer's temporary credit line. */
    public synchronized void setTempQuota(String mobile, BigDecimal quota) { user(mobile).tempQuota = quota; }

    /** Back office: a repayment of a signed loan arrived (the quota frees up; its bill is settled when nothing is unpaid). */
    public synchronized void repay(String loanId, BigDecimal amount) {
        Loan l = find(loans, x -> x.loanId.equals(loanId));
        if (!"LOAN_SUCCESS".equals(l.status)) throw Req.fail("借据未放款");
        if (amount.signum() <= 0 || amount.compareTo(l.unpaid) > 0) throw Req.fail("还款金额应在 0 至 " + money(l.unpaid) + " 之间");
        l.unpaid = l.unpaid.subtract(amount);
    }

    public List<CartLine> cart(String grantId) { return carts.computeIfAbsent(grantId, k -> new ArrayList<>()); }

    public BigDecimal cartQty(String grantId, String spid) {
        CartLine l = find(cart(grantId), x -> x.supplierProductId.equals(spid));
        return l == null ? ZERO : l.qty;
    }

    public BigDecimal cartTotal(String grantId) {
        BigDecimal n = ZERO;
        for (CartLine l : cart(grantId)) n = n.add(l.qty);
        return n;
    }

    /** Sets a cart line to an absolute quantity (0 removes it); refuses an off-shelf product or more than the stock. */
    public void setCart(String grantId, String spid, BigDecimal qty) {
        Product p = product(spid);
        List<CartLine> cart = cart(grantId);
        if (p == null) throw Req.fail("商品不存在");
        if (qty.signum() <= 0) {
            cart.removeIf(l -> l.supplierProductId.equals(spid));
            return;
        }
        if (!p.shelf) throw Req.fail(p.name + " 已下架");
        if (qty.compareTo(p.stock) > 0) throw new Req.Fail("lowStocks", p.name + " 库存不足,当前库存 " + p.stock.stripTrailingZeros().toPlainString());
        CartLine l = find(cart, x -> x.supplierProductId.equals(spid));
        if (l == null) {
            cart.add(l = new CartLine());
            l.productId = id("C");
            l.supplierProductId = spid;
        }
        l.qty = qty;
    }

    /** A new order of one supplier's lines (stock down, sales up); applyPay then sets its status. */
    public Order newOrder(User customer, User placedBy, String supplierId, List<Item> items, String baseOrderId) {
        Order o = new Order();
        o.orderId = id("D");
        o.baseOrderId = baseOrderId;
        o.grantId = customer.grantId;
        o.placedBy = placedBy == null ? null : placedBy.grantId;
        o.supplierId = supplierId;
        o.createTime = System.currentTimeMillis();
        o.items = items;
        for (Item i : items) {
            Product p = product(i.supplierProductId);
            p.stock = p.stock.subtract(i.count);
            p.sales = p.sales.add(i.count);
        }
        price(o, ZERO);
        orders.add(o);
        return o;
    }

    /** Applies a pay method to an unpaid order: online ones wait for payment; offline and credit move it on (credit makes a loan). */
    public void applyPay(Order o, String payType) {
        o.payType = payType;
        if (payType.equals("alipay") || payType.equals("weChat")) {
            if (o.orderStatus == null) o.orderStatus = "waitpay";
            return;
        }
        if (o.orderStatus == null || o.orderStatus.equals("waitpay")) o.orderStatus = o.placedBy != null ? "unconfirmed" : "unshipped";
        if (!payType.equals("credit")) return;
        o.payStatus = "paid";
        o.financeSignStatus = "unsigned";
        Loan l = new Loan();
        l.loanId = id("L");
        l.grantId = o.grantId;
        l.status = "LOAN_WAIT";
        l.orderIds.add(o.orderId);
        l.amount = l.unpaid = o.payPrice;
        l.createTime = System.currentTimeMillis();
        loans.add(l);
    }

    /** Back office (payment notice): the online payment of an order arrived. */
    public synchronized void markPaid(String orderId) {
        Order o = order(orderId);
        o.payStatus = "paid";
        if (o.orderStatus.equals("waitpay")) o.orderStatus = o.placedBy != null ? "unconfirmed" : "unshipped";
    }

    /** The signing page was opened: credit orders of that order id (or base order id) are signed, their loans made. */
    public synchronized void sign(String orderId) {
        for (Order o : orders)
            if ((o.orderId.equals(orderId) || o.baseOrderId.equals(orderId)) && "credit".equals(o.payType)) {
                o.financeSignStatus = "finished";
                for (Loan l : loans) if (l.orderIds.contains(o.orderId)) l.status = "LOAN_SUCCESS";
            }
    }

    /** Back office: the supplier ships an order (unshipped -> unreceived) on one vehicle. */
    public synchronized void ship(String orderId) {
        Order o = order(orderId);
        Supplier s = supplier(o.supplierId);
        if (!o.orderStatus.equals("unshipped")) throw Req.fail("订单不是待发货状态");
        o.orderStatus = "unreceived";
        o.shipTime = System.currentTimeMillis();
        o.deliveryName = "刘师傅";
        o.deliveryTel = s.tel;
        o.vehicles.add(Req.map("plateNumber", "沪A" + digits(5), "deliveryName", o.deliveryName, "deliveryTel", o.deliveryTel,
                "speed", "40", "curAddress", s.address, "gpsTime", time(o.shipTime), "temperature", "4"));
    }
    /** Back office: review a return; accepting moves it unchecked -> unconfirmed -> finished, refusing voids it. */
    public synchronized void reviewReturn(String recedeOrder, boolean accept) {
        for (Recede x : returns) {
            if (!x.recedeOrder.equals(recedeOrder)) continue;
            if (!accept) {
                x.status = "invalid";
                x.invalidReason = "审核未通过";
            } else if (x.status.equals("unchecked")) {
                x.status = "unconfirmed";
            } else if (x.status.equals("unconfirmed")) {
                x.status = "finished";
                for (Item i : x.items)
                    for (Item oi : order(x.orderId).items) if (oi.productId.equals(i.productId)) oi.recedeNumber = oi.recedeNumber.add(i.count);
            }
        }
    }

}
