// Stand-in for the backends' database: all state in memory, seeded from seed.json; back-office steps are public methods.
package com.evnetix.server;

import com.google.gson.Gson;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {
    public static final long DAY = 86400000L;
    static final BigDecimal ZERO = BigDecimal.ZERO;

    public static class User {
        public String account, password, role, partnerId, siteId, siteName, userId, grantId, name, partnerName, contactsUser,
                contactMobile, image, idNo, province, city, region, detailAddress, sellerGrantId, deliveryId, inviter,
                regSourceName = "APP注册", credit = "NOT_OPEN";
        public boolean approved;
        public BigDecimal quota = ZERO;
        public long points, createTime;
        public int daysAgo;
    }

    public static class Address {
        public String id, grantId, contactName, tel, province, city, region, detailAddress;
        public boolean defaultStatus;
    }

    public static class Region {
        public String deliveryId, deliveryName;
        public List<Wh> warehouses;
    }

    public static class Wh {
        public String id, name;
    }

    public static class Cat {
        public int id;
        public String name;
        public List<Cat> children = new ArrayList<>();
    }

    public static class Supplier {
        public String supplierId, name, image, category, tel, address;
        public boolean selfRun, ious;
    }

    public static class Product {
        public String supplierProductId, name, subtitle, spec, image, supplierId, brand, priceUpdateStatus = "", priceUpdateDescribe;
        public int cat1, cat2, optimizeStatus, limitStatus;
        public List<String> warehouses;
        public BigDecimal price, stock, limit = ZERO, sales = ZERO;
        public boolean shelf = true, recommend, special;
    }

    public static class CartLine {
        public String productId, supplierProductId;
        public BigDecimal qty;
    }

    public static class Banner {
        public String imageUrl, jumpType, productId, url, supplierId;
    }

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

    public static class Reservation {
        public String code, grantId, activityId;
        public List<Item> items = new ArrayList<>();
        public boolean used;
    }

    public static class Order {
        public String orderId, baseOrderId, grantId, placedBy, supplierId, orderStatus, payStatus = "unpaid", payType,
                financeSignStatus = "", invalidReason, consigneeName, consigneeTel, address, remark, deliveryName, deliveryTel;
        public long createTime, shipTime, receiveTime;
        public int daysAgo;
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

    public static class Recede {
        public String recedeOrder, orderId, grantId, status, invalidReason, remark;
        public long createTime;
        public int daysAgo;
        public List<Item> items = new ArrayList<>();
    }

    public static class Receipt {
        public String receiptNo, grantId, status;
        public long date;
        public int daysAgo;
        public List<String> orderIds = new ArrayList<>();
    }

    public static class Loan {
        public String loanId, grantId, status, orderType = "PURCHASING_ORDER", billId;
        public List<String> orderIds = new ArrayList<>();
        public BigDecimal amount, unpaid;
        public long applyTime;
        public int daysAgo;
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

    public static class Session {
        public User user;
        public long expires;
    }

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
    /** Records of app requests a person handles later (credit applications, wanted-product lists). */
    public final transient List<Map<String, Object>> requests = new ArrayList<>();
    final transient Map<String, byte[]> images = new HashMap<>();
    final transient Random random = new Random();
    transient int seq = 5000;

    public static Store load() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/com/evnetix/server/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            s.init();
            return s;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    void init() {
        long now = System.currentTimeMillis();
        for (User u : users) u.createTime = now - u.daysAgo * DAY;
        for (Order o : orders) {
            o.createTime = now - o.daysAgo * DAY;
            if (o.baseOrderId == null) o.baseOrderId = "B" + o.orderId;
            Address a = defaultAddress(o.grantId);
            o.consigneeName = a.contactName;
            o.consigneeTel = a.tel;
            o.address = a.province + " " + a.city + " " + a.region + " " + a.detailAddress;
            for (Item i : o.items) fill(i);
            price(o, ZERO);
            if (!o.orderStatus.equals("waitpay") && !o.orderStatus.equals("invalid")) o.shipTime = o.createTime + DAY / 2;
            if (o.orderStatus.equals("finished")) o.receiveTime = o.createTime + DAY;
        }
        for (Recede x : returns) {
            x.createTime = now - x.daysAgo * DAY;
            for (Item i : x.items) {
                for (Item oi : order(x.orderId).items) if (oi.supplierProductId.equals(i.supplierProductId)) i.productId = oi.productId;
                fill(i);
            }
        }
        for (Receipt x : receipts) x.date = now - x.daysAgo * DAY;
        for (Loan x : loans) x.applyTime = now - x.daysAgo * DAY;
        for (Release x : releases) x.updateTime = now - 7 * DAY;
        sale.start = now + sale.startMin * 60000L;
        sale.end = now + sale.endMin * 60000L;
    }

    /** Completes an order/return line from the catalogue (seed lines give only supplierProductId and count). */
    public Item fill(Item i) {
        Product p = product(i.supplierProductId);
        if (i.productId == null) i.productId = id("OI");
        if (i.productName == null) i.productName = p.name;
        if (i.imageUrl == null) i.imageUrl = p.image;
        if (i.feature == null) i.feature = p.spec;
        if (i.unitPrice == null) i.unitPrice = p.price;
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

    public synchronized String id(String prefix) {
        return prefix + (++seq);
    }

    public static String money(BigDecimal v) {
        return (v == null ? ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    // ---- look-ups

    public User user(String account) {
        for (User u : users) if (u.account.equals(account) || u.contactMobile.equals(account)) return u;
        return null;
    }

    public User byGrant(String grantId) {
        for (User u : users) if (u.grantId.equals(grantId)) return u;
        return null;
    }

    public Product product(String spid) {
        for (Product p : products) if (p.supplierProductId.equals(spid)) return p;
        return null;
    }

    public Supplier supplier(String id) {
        for (Supplier s : suppliers) if (s.supplierId.equals(id)) return s;
        return null;
    }

    public Order order(String orderId) {
        for (Order o : orders) if (o.orderId.equals(orderId)) return o;
        return null;
    }

    public Address defaultAddress(String grantId) {
        Address first = null;
        for (Address a : addresses)
            if (a.grantId.equals(grantId)) {
                if (a.defaultStatus) return a;
                if (first == null) first = a;
            }
        return first;
    }

    public List<String> warehouseNames(Product p) {
        List<String> names = new ArrayList<>();
        for (Region r : regions) for (Wh w : r.warehouses) if (p.warehouses.contains(w.id)) names.add(w.name);
        return names;
    }

    public String regionNames(Product p) {
        StringBuilder b = new StringBuilder();
        for (Region r : regions) if (deliverable(p, r.deliveryId)) b.append(b.length() > 0 ? "," : "").append(r.deliveryName);
        return b.toString();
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

    public BigDecimal quotaAvailable(User u) {
        if (!"OPEND".equals(u.credit)) return ZERO;
        BigDecimal used = ZERO;
        for (Loan l : loans) if (l.grantId.equals(u.grantId)) used = used.add(l.unpaid);
        return u.quota.subtract(used).max(ZERO);
    }

    public boolean saleOn(long now) {
        return sale != null && now < sale.end;
    }

    // ---- sessions, images, uploads, releases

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
    public synchronized void expire(String token) {
        sessions.get(token).expires = 0;
    }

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
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public String newUploadToken() {
        String t = "up-" + UUID.randomUUID();
        uploadTokens.add(t);
        return t;
    }

    /** The upload host: stores the bytes under the key (a new one when empty), or null on a token it did not issue. */
    public Map<String, Object> upload(String token, String key, byte[] data) {
        if (token == null || !uploadTokens.contains(token)) return null;
        if (key == null || key.isEmpty()) key = "upload/" + id("F") + ".jpg";
        uploads.put(key, data);
        return Req.map("key", key, "hash", StandInServer.md5(data));
    }

    Release latest(String type) {
        Release best = null;
        for (Release r : releases)
            if ((type == null || type.equals(r.appClientsType)) && (best == null || r.versionCode > best.versionCode)) best = r;
        return best;
    }

    public Map<String, Object> releaseInfo(String type) {
        Release r = latest(type);
        if (r == null) return null;
        return Req.map("versionCode", r.versionCode, "versionName", r.versionName, "fileSize", r.file == null ? 0 : r.file.length,
                "updateMsg", r.updateMsg, "updateTime", r.updateTime, "forceUpdate", r.forceUpdate, "appClientsType", r.appClientsType,
                "url", base + "/version/file/" + r.versionCode + ".apk");
    }

    public byte[] releaseFile(String name) {
        for (Release r : releases) if ((r.versionCode + ".apk").equals(name)) return r.file;
        return null;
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

    // ---- registration

    public String captchaCode(String mobile) {
        String[] c = captchas.get(mobile);
        return c == null ? null : c[1];
    }

    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    void sendSms(String mobile) {
        String code = digits(6);
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    /** New partner (purchaser) with login = mobile / mobile, pending approval unless approved. */
    public User newPartner(String mobile, String partnerName, String contactsUser, String province, String city, String region,
                           String detailAddress, String sellerGrantId, String regSourceName, boolean approved) {
        User u = new User();
        u.account = u.contactMobile = u.password = mobile;
        u.role = "b1-boss-purchaser";
        String n = id("");
        u.partnerId = "PT" + n;
        u.userId = "U" + n;
        u.grantId = "G" + n;
        u.siteId = "ST01";
        u.siteName = users.get(0).siteName;
        u.name = u.contactsUser = contactsUser;
        u.partnerName = partnerName;
        u.province = province;
        u.city = city;
        u.region = region;
        u.detailAddress = detailAddress;
        u.sellerGrantId = sellerGrantId;
        u.regSourceName = regSourceName;
        u.approved = approved;
        u.deliveryId = regions.get(0).deliveryId;
        u.createTime = System.currentTimeMillis();
        users.add(u);
        Address a = new Address();
        a.id = id("AD");
        a.grantId = u.grantId;
        a.contactName = contactsUser;
        a.tel = mobile;
        a.province = province == null ? "" : province;
        a.city = city == null ? "" : city;
        a.region = region == null ? "" : region;
        a.detailAddress = detailAddress;
        a.defaultStatus = true;
        addresses.add(a);
        return u;
    }

    /** Back office: approves a registered partner so that it can log in. */
    public synchronized void approve(String mobile) {
        user(mobile).approved = true;
    }

    /** Back office: opens (or changes) a customer's credit line. */
    public synchronized void openCredit(String mobile, BigDecimal quota) {
        User u = user(mobile);
        u.credit = "OPEND";
        u.quota = quota;
    }

    // ---- carts

    public List<CartLine> cart(String grantId) {
        return carts.computeIfAbsent(grantId, k -> new ArrayList<>());
    }

    public BigDecimal cartQty(String grantId, String spid) {
        for (CartLine l : cart(grantId)) if (l.supplierProductId.equals(spid)) return l.qty;
        return ZERO;
    }

    public BigDecimal cartTotal(String grantId) {
        BigDecimal n = ZERO;
        for (CartLine l : cart(grantId)) n = n.add(l.qty);
        return n;
    }

    /** Sets a cart line to an absolute quantity (0 removes it); refuses an off-shelf product or more than the stock. */
    public void setCart(String grantId, String spid, BigDecimal qty) {
        Product p = product(spid);
        if (p == null) throw Req.fail("商品不存在");
        List<CartLine> cart = cart(grantId);
        if (qty.signum() <= 0) {
            cart.removeIf(l -> l.supplierProductId.equals(spid));
            return;
        }
        if (!p.shelf) throw Req.fail(p.name + " 已下架");
        if (qty.compareTo(p.stock) > 0)
            throw new Req.Fail("lowStocks", p.name + " 库存不足,当前库存 " + p.stock.stripTrailingZeros().toPlainString());
        for (CartLine l : cart)
            if (l.supplierProductId.equals(spid)) {
                l.qty = qty;
                return;
            }
        CartLine l = new CartLine();
        l.productId = id("C");
        l.supplierProductId = spid;
        l.qty = qty;
        cart.add(l);
    }

    // ---- orders (shared by checkout and the back office)

    /** A new order of one supplier's lines; stock goes down, sales up. Status and pay state follow payType. */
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

    /** Applies a pay method to an unpaid order: online ones wait for payment, offline and credit move it on. */
    public void applyPay(Order o, String payType) {
        o.payType = payType;
        String next = o.placedBy != null ? "unconfirmed" : "unshipped";
        if (payType.equals("alipay") || payType.equals("weChat")) {
            if (o.orderStatus == null) o.orderStatus = "waitpay";
            return;
        }
        if (o.orderStatus == null || o.orderStatus.equals("waitpay")) o.orderStatus = next;
        if (payType.equals("credit")) {
            o.payStatus = "paid";
            o.financeSignStatus = "unsigned";
            Loan l = new Loan();
            l.loanId = id("L");
            l.grantId = o.grantId;
            l.status = "LOAN_WAIT";
            l.orderIds.add(o.orderId);
            l.amount = l.unpaid = o.payPrice;
            l.applyTime = System.currentTimeMillis();
            loans.add(l);
        }
    }

    /** Back office (payment notice): an online payment arrived for the order. */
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

    /** Back office: the supplier ships an order (unshipped -> unreceived) with one vehicle. */
    public synchronized void ship(String orderId) {
        Order o = order(orderId);
        if (!o.orderStatus.equals("unshipped")) throw Req.fail("订单不是待发货状态");
        Supplier s = supplier(o.supplierId);
        o.orderStatus = "unreceived";
        o.shipTime = System.currentTimeMillis();
        o.deliveryName = "司机" + o.orderId.substring(o.orderId.length() - 2);
        o.deliveryTel = s.tel;
        o.vehicles.add(Req.map("plateNumber", "沪A" + digits(5), "deliveryName", o.deliveryName, "deliveryTel", o.deliveryTel,
                "speed", "40", "curAddress", s.address, "gpsTime", time(o.shipTime), "temperature", "4"));
    }

    /** Back office: void an order with a reason (e.g. the supplier cannot deliver). */
    public synchronized void invalidate(String orderId, String reason) {
        Order o = order(orderId);
        o.orderStatus = "invalid";
        o.invalidReason = reason;
    }

    /** Back office: review a return; accepting moves it unchecked -> unconfirmed -> finished, refusing voids it. */
    public synchronized void reviewReturn(String recedeOrder, boolean accept) {
        for (Recede x : returns)
            if (x.recedeOrder.equals(recedeOrder)) {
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

    /** Back office: a driver hands over orders; the customer confirms the receipt later. */
    public synchronized Receipt handover(String grantId, List<String> orderIds) {
        Receipt r = new Receipt();
        r.receiptNo = id("JJ");
        r.grantId = grantId;
        r.status = "CONFIRMING";
        r.date = System.currentTimeMillis();
        r.orderIds.addAll(orderIds);
        receipts.add(r);
        return r;
    }
}
