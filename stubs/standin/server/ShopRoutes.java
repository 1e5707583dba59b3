// Stand-in for the app's backend server: shop endpoints (categories, goods lists and search, goods detail with
// specs, SKUs, freight rules and reviews), the cart, order preview and creation with freight and the default
// address, the order list by status tab, order detail, confirm receipt, logistics trace, refund applications,
// evaluations with uploaded pictures, addresses and regions. Payment is only prepared (order-pay answers the
// WeChat prepay fields): no payment is ever taken, so orders placed here stay unpaid. The seed's orders were
// paid and shipped before the server started; that is how the later order states can be reached.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.server.Model.Address;
import standin.server.Model.CartLine;
import standin.server.Model.Goods;
import standin.server.Model.GoodsComment;
import standin.server.Model.Order;
import standin.server.Model.OrderLine;
import standin.server.Model.Refund;
import standin.server.Model.Sku;
import standin.server.Model.User;
import standin.server.StandInServer.Req;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.i;
import static standin.server.StandInServer.now;
import static standin.server.StandInServer.obj;

/**
 * Serves the shop endpoints from state held in this object's fields. register makes one instance
 * and calls load, which builds SKUs from each goods' seed spec groups and reads addresses, orders
 * and reviews from seed.json; it then binds each endpoint to a handler. SKUs are keyed by item id
 * and spec_sku_id joined with "_", and the cart, checkout and order-preview handlers resolve their
 * lines through that key, so a key with no stored SKU fails with 422. Preview and creation share
 * amounts, which sums line prices and adds freight per goods: it uses the first delivery rule
 * naming the address's province or city, else the all-regions rule. place copies the address into
 * the order and subtracts stock only for new orders. receipt completes a shipped order, refund
 * marks lines and sets pay status 30, and evaluate stores reviews once per completed order.
 */
final class ShopRoutes {
    /** The stand-in merchant's WeChat app id and signing key (prepay answers only; nothing is charged). */
    static final String WECHAT_APP_ID = "wx00000000standin";
    static final String WECHAT_KEY = "standin-merchant-key";
    static final String ALL_REGIONS = "全部地區";

    private final StandInServer s;
    private final Random random = new Random();
    private final Map<String, Sku> skus = new LinkedHashMap<>();        // "<item_id>_<spec_sku_id>"
    private final List<CartLine> cart = new ArrayList<>();
    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<GoodsComment> goodsComments = new ArrayList<>();
    private JsonObject regions = new JsonObject();

    private ShopRoutes(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        ShopRoutes h = new ShopRoutes(s);
        h.load();
        s.get("item-category", h::categories);
        s.post("item-filter", h::filter);
        s.post("item-category-list", h::categoryList);
        s.post("item-detail", h::detail);
        s.post("cart-add", h::cartAdd);
        s.post("cart-update", h::cartUpdate);
        s.post("cart-delete", h::cartDelete);
        s.get("cart-index", h::cartIndex);
        s.get("cart-goodscount", h::cartCount);
        s.get("order-buynow", h::buyNowPreview);
        s.post("order-buynow", h::buyNowCreate);
        s.get("order-car", h::cartPreview);
        s.post("order-car", h::cartCreate);
        s.post("order-pay", h::pay);
        s.get("order-list", h::orderList);
        s.post("order-detail", h::orderDetail);
        s.post("order-receipt", h::receipt);
        s.post("order-express", h::express);
        s.post("order-apply-for-refund", h::refund);
        s.get("order-evaluate", h::evaluateList);
        s.post("order-evaluate", h::evaluate);
        s.get("region-list", h::regionList);
        s.get("address-lists", h::addressList);
        s.post("address-detail", h::addressDetail);
        s.post("address-add", h::addressAdd);
        s.post("address-edit", h::addressEdit);
        s.post("address-delete", h::addressDelete);
        s.post("address-setdefault", h::addressSetDefault);
    }

    // ---- seed ----

    private void load() {
        JsonObject seed = new JsonParser().parse(new String(StandInServer.resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Goods g : s.goods.values()) {
            JsonArray groups = g.seed.getAsJsonArray("spec_groups");
            Map<String, String> attrOf = new LinkedHashMap<>();   // spec item id → "group: value"
            for (JsonElement ge : groups) {
                JsonObject grp = ge.getAsJsonObject();
                for (JsonElement ie : grp.getAsJsonArray("items")) {
                    JsonObject it = ie.getAsJsonObject();
                    attrOf.put(String.valueOf(i(it, "id")), StandInServer.s(grp, "name") + ": " + StandInServer.s(it, "value"));
                }
            }
            for (JsonElement e : g.seed.getAsJsonArray("skus")) {
                JsonObject o = e.getAsJsonObject();
                Sku k = new Sku();
                k.id = i(o, "id");
                k.itemId = g.id;
                k.specSkuId = StandInServer.s(o, "spec_sku_id");
                k.itemPrice = StandInServer.s(o, "item_price");
                k.linePrice = StandInServer.s(o, "line_price");
                k.stock = i(o, "stock_num");
                List<String> attr = new ArrayList<>();
                if (groups.size() > 0) for (String id : k.specSkuId.split("_")) attr.add(attrOf.get(id));
                k.attr = String.join("; ", attr);
                skus.put(g.id + "_" + k.specSkuId, k);
            }
        }
        regions = seed.getAsJsonObject("regions");
        Map<Integer, Address> seedAddresses = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            JsonObject o = e.getAsJsonObject();
            Address a = new Address();
            a.id = s.nextId("addresses");
            seedAddresses.put(i(o, "id"), a);
            a.userId = i(o, "user_id");
            a.name = StandInServer.s(o, "name");
            a.areaCode = StandInServer.s(o, "area_code");
            a.phone = StandInServer.s(o, "phone");
            JsonArray reg = o.getAsJsonArray("region");
            a.province = reg.get(0).getAsString();
            a.city = reg.get(1).getAsString();
            a.region = reg.get(2).getAsString();
            a.detail = StandInServer.s(o, "detail");
            a.isDefault = o.get("default").getAsBoolean();
            addresses.put(a.id, a);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            List<CartLine> wanted = new ArrayList<>();
            for (JsonElement le : o.getAsJsonArray("lines")) {
                JsonObject l = le.getAsJsonObject();
                wanted.add(line(i(l, "item_id"), StandInServer.s(l, "spec_sku_id"), i(l, "num")));
            }
            Order ord = place(s.users.get(i(o, "user_id")), wanted, seedAddresses.get(i(o, "address_id")),
                    StandInServer.s(o, "remark"), StandInServer.s(o, "created_at"), false);
            ord.payStatus = 20;
            ord.payTime = StandInServer.s(o, "pay_time");
            ord.transactionId = StandInServer.s(o, "transaction_id");
            ord.deliveryStatus = 20;
            ord.deliveryTime = StandInServer.s(o, "delivery_time");
            ord.expressName = StandInServer.s(o, "express_name");
            ord.expressNo = StandInServer.s(o, "express_no");
            ord.trace = o.getAsJsonArray("trace");
            if (o.has("receipt_time")) {
                ord.receiptStatus = 20;
                ord.receiptTime = StandInServer.s(o, "receipt_time");
                ord.orderStatus = 30;
            }
        }
        for (JsonElement e : seed.getAsJsonArray("goods_comments")) {
            JsonObject o = e.getAsJsonObject();
            GoodsComment c = new GoodsComment();
            c.itemId = i(o, "item_id");
            c.userId = i(o, "user_id");
            c.content = StandInServer.s(o, "content");
            c.score = i(o, "score");
            for (JsonElement p : o.getAsJsonArray("images")) c.images.add(s.picture(p.getAsString()));
            c.createdAt = StandInServer.s(o, "created_at");
            goodsComments.add(c);
        }
    }

    // ---- helpers ----

    private static BigDecimal money(String v) {
        return new BigDecimal(v);
    }

    private static String price(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private Goods goods(int id) {
        Goods g = s.goods.get(id);
        if (g == null) throw fail(404, "商品不存在");
        return g;
    }

    /** "<item_id>_<spec_sku_id>" → its SKU (spec_sku_id may itself hold "_"). */
    private Sku sku(String itemSkuId) {
        Sku k = skus.get(itemSkuId.trim());
        if (k == null) throw fail(422, "商品規格不存在");
        return k;
    }

    private CartLine line(int itemId, String specSkuId, int num) {
        CartLine l = new CartLine();
        l.itemId = itemId;
        l.specSkuId = specSkuId;
        l.num = num;
        return l;
    }

    private Sku skuOf(CartLine l) {
        return sku(l.itemId + "_" + l.specSkuId);
    }

    private static String statusText(String kind, int value) {
        switch (kind + value) {
            case "pay10": return "待付款";
            case "pay20": return "已付款";
            case "pay30": return "退款中";
            case "pay40": return "已退款";
            case "delivery10": return "待發貨";
            case "delivery20": return "已發貨";
            case "receipt10": return "待收貨";
            case "receipt20": return "已收貨";
            case "order10": return "進行中";
            case "order20": return "已取消";
            case "order30": return "已完成";
            case "refund10": return "申請中";
            case "refund20": return "已拒絕";
            case "refund30": return "已同意";
            case "score10": return "好評";
            case "score20": return "中評";
            case "score30": return "差評";
            default: return "";
        }
    }

    private static JsonObject status(String kind, int value) {
        return obj("text", statusText(kind, value), "value", value);
    }

    private JsonObject skuJson(Sku k) {
        return obj("id", k.id, "item_id", k.itemId, "spec_sku_id", k.specSkuId, "item_price", k.itemPrice,
                "line_price", k.linePrice, "stock_num", k.stock, "item_attr", k.attr);
    }

    /** A goods as a cart or order-preview row: the card plus the chosen SKU, quantity and line total. */
    private JsonObject lineJson(CartLine l, User me) {
        Sku k = skuOf(l);
        JsonObject o = s.itemJson(goods(l.itemId), me);
        o.addProperty("total_num", String.valueOf(l.num));
        o.addProperty("total_price", price(money(k.itemPrice).multiply(BigDecimal.valueOf(l.num))));
        o.add("item_sku", skuJson(k));
        return o;
    }

    private int cartTotal(User me) {
        int n = 0;
        for (CartLine l : cart) if (l.userId == me.id) n += l.num;
        return n;
    }

    private CartLine cartLine(User me, Sku k) {
        for (CartLine l : cart) {
            if (l.userId == me.id && l.itemId == k.itemId && l.specSkuId.equals(k.specSkuId)) return l;
        }
        return null;
    }

    private void checkStock(Sku k, int num) {
        if (num < 1) throw fail(422, "數量不能少於1");
        if (num > k.stock) throw fail(422, "庫存不足");
    }

    /** Goods total and freight of some lines going to an address (null = none chosen yet). */
    private BigDecimal[] amounts(List<CartLine> lines, Address to) {
        BigDecimal total = BigDecimal.ZERO;
        Map<Integer, Integer> perGoods = new LinkedHashMap<>();
        for (CartLine l : lines) {
            total = total.add(money(skuOf(l).itemPrice).multiply(BigDecimal.valueOf(l.num)));
            perGoods.merge(l.itemId, l.num, Integer::sum);
        }
        BigDecimal freight = BigDecimal.ZERO;
        for (Map.Entry<Integer, Integer> e : perGoods.entrySet()) {
            JsonObject rule = rule(goods(e.getKey()).seed.getAsJsonObject("delivery"), to);
            if (rule == null) continue;
            int n = e.getValue(), first = i(rule, "first"), step = Math.max(1, i(rule, "additional"));
            freight = freight.add(money(StandInServer.s(rule, "first_fee")));
            if (n > first) {
                int extra = (n - first + step - 1) / step;
                freight = freight.add(money(StandInServer.s(rule, "additional_fee")).multiply(BigDecimal.valueOf(extra)));
            }
        }
        return new BigDecimal[]{total, freight};
    }

    /** The freight rule naming the address's province or city, else the rule for all regions. */
    private static JsonObject rule(JsonObject delivery, Address to) {
        JsonObject fallback = null;
        for (JsonElement e : delivery.getAsJsonArray("rule")) {
            JsonObject r = e.getAsJsonObject();
            String regionsOf = StandInServer.s(r, "region_content");
            if (ALL_REGIONS.equals(regionsOf)) fallback = r;
            else if (to != null) {
                for (String name : regionsOf.split(",")) {
                    if (name.trim().equals(to.province) || name.trim().equals(to.city)) return r;
                }
            }
        }
        return fallback;
    }

    // ---- shop ----

    private JsonElement categories(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : s.itemCategories) {
            String pic = s.fileUrl(i(c, "picture_id"));
            list.add(obj("id", i(c, "id"), "name", StandInServer.s(c, "name"), "picture", pic, "app_picture", pic));
        }
        return obj("category", list);
    }

    /** field is_recommend = recommended goods; is_hot = all goods, best sellers first. */
    private JsonElement filter(Req r) {
        String field = r.need("field");
        List<Goods> list = new ArrayList<>(s.goods.values());
        if (field.equals("is_recommend")) list.removeIf(g -> g.isRecommend != 1);
        else if (field.equals("is_hot")) list.sort(Comparator.comparingInt((Goods g) -> -g.sales));
        else throw fail(422, "參數錯誤 field");
        List<JsonElement> rows = new ArrayList<>();
        for (Goods g : list) rows.add(s.itemJson(g, r.user));
        return obj("list", s.page(r, rows));
    }

    /** cat_id "0" or "" = every category; search matches the goods name. */
    private JsonElement categoryList(Req r) {
        String cat = r.str("cat_id", "").trim();
        String kw = r.str("search", "").trim().toLowerCase();
        List<JsonElement> rows = new ArrayList<>();
        for (Goods g : s.goods.values()) {
            if (!cat.isEmpty() && !cat.equals("0") && !cat.equals(String.valueOf(g.catId))) continue;
            if (!kw.isEmpty() && !g.name.toLowerCase().contains(kw)) continue;
            rows.add(s.itemJson(g, r.user));
        }
        return obj("list", s.page(r, rows));
    }

    private JsonObject commentJson(GoodsComment c, User viewer) {
        List<JsonElement> images = new ArrayList<>();
        for (int fid : c.images) images.add(obj("id", fid, "item_id", c.itemId, "file", s.fileJson(fid)));
        return obj("user", s.userJson(s.users.get(c.userId), viewer), "updated_at", c.createdAt, "content", c.content,
                "score", status("score", c.score), "is_picture", c.images.isEmpty() ? 0 : 1, "image", images);
    }

    private JsonElement detail(Req r) {
        Goods g = goods(r.needNum("item_id"));
        JsonObject d = s.itemJson(g, r.user);
        d.addProperty("goods_content", StandInServer.s(g.seed, "goods_content"));
        List<JsonElement> images = new ArrayList<>();
        for (JsonElement p : g.seed.getAsJsonArray("images")) {
            int fid = s.picture(p.getAsString());
            images.add(obj("id", fid, "item_id", g.id, "file", s.fileJson(fid)));
        }
        d.add("image", StandInServer.el(images));
        d.add("delivery", g.seed.getAsJsonObject("delivery").deepCopy());
        List<JsonElement> skuList = new ArrayList<>(), specList = new ArrayList<>();
        for (Sku k : skus.values()) {
            if (k.itemId != g.id) continue;
            skuList.add(skuJson(k));
            specList.add(obj("item_sku_id", k.id, "spec_sku_id", k.specSkuId,
                    "form", obj("item_sku_id", k.id, "item_price", k.itemPrice, "line_price", k.linePrice,
                            "stock_num", k.stock, "picture", s.fileUrl(g.picture), "disable", k.stock <= 0)));
        }
        d.add("sku", StandInServer.el(skuList));
        List<JsonElement> shown = new ArrayList<>();
        int count = 0;
        for (int k = goodsComments.size() - 1; k >= 0; k--) {
            GoodsComment c = goodsComments.get(k);
            if (c.itemId != g.id) continue;
            count++;
            if (shown.size() < StandInServer.PER_PAGE) shown.add(commentJson(c, r.user));
        }
        d.addProperty("comment_data_count", count);
        d.add("comment_data", StandInServer.el(shown));
        List<JsonElement> attrs = new ArrayList<>();
        for (JsonElement ge : g.seed.getAsJsonArray("spec_groups")) {
            JsonObject grp = ge.getAsJsonObject();
            List<JsonElement> items = new ArrayList<>();
            for (JsonElement ie : grp.getAsJsonArray("items")) {
                JsonObject it = ie.getAsJsonObject();
                items.add(obj("id", i(it, "id"), "item_id", i(it, "id"), "spec_value", StandInServer.s(it, "value")));
            }
            attrs.add(obj("group_id", i(grp, "id"), "group_name", StandInServer.s(grp, "name"), "spec_items", items));
        }
        return obj("detail", d, "specData", obj("spec_attr", attrs, "spec_list", specList),
                "cart_total_num", r.user == null ? 0 : cartTotal(r.user));
    }

    // ---- cart ----

    private JsonElement cartAdd(Req r) {
        User me = r.me();
        Sku k = sku(r.need("item_sku_id"));
        int add = r.needNum("goods_num");
        CartLine l = cartLine(me, k);
        checkStock(k, add + (l == null ? 0 : l.num));
        if (l == null) {
            l = line(k.itemId, k.specSkuId, 0);
            l.userId = me.id;
            cart.add(l);
        }
        l.num += add;
        return obj("cart_total_num", cartTotal(me));
    }

    private JsonElement cartUpdate(Req r) {
        User me = r.me();
        Sku k = sku(r.need("item_sku_id"));
        CartLine l = cartLine(me, k);
        if (l == null) throw fail(404, "購物車沒有此商品");
        int num = r.needNum("goods_num");
        checkStock(k, num);
        l.num = num;
        return obj("cart_total_num", cartTotal(me));
    }

    /** item_sku_id: "<item_id>_<spec_sku_id>", comma-joined. */
    private JsonElement cartDelete(Req r) {
        User me = r.me();
        for (String id : r.need("item_sku_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            CartLine l = cartLine(me, sku(id));
            if (l != null) cart.remove(l);
        }
        return obj("cart_total_num", cartTotal(me));
    }

    private JsonElement cartIndex(Req r) {
        User me = r.me();
        List<JsonElement> rows = new ArrayList<>();
        for (int k = cart.size() - 1; k >= 0; k--) if (cart.get(k).userId == me.id) rows.add(lineJson(cart.get(k), me));
        return obj("item_list", rows, "cart_total_num", cartTotal(me));
    }

    private JsonElement cartCount(Req r) {
        return obj("cart_total_num", cartTotal(r.me()));
    }

    // ---- orders: preview and creation ----

    /** address_id 0 = the default address (null when the user has none). */
    private Address addressFor(User me, int id) {
        if (id == 0) {
            for (Address a : addresses.values()) if (a.userId == me.id && a.isDefault) return a;
            return null;
        }
        return address(me, id);
    }

    private List<CartLine> buyNowLines(Req r) {
        Sku k = sku(r.need("item_sku_id"));
        int num = r.num("item_num", 1);
        checkStock(k, num);
        List<CartLine> lines = new ArrayList<>();
        lines.add(line(k.itemId, k.specSkuId, num));
        return lines;
    }

    /** cart_ids: "<item_id>_<spec_sku_id>", comma-joined; each must be in the caller's cart. */
    private List<CartLine> cartLines(Req r, User me) {
        List<CartLine> lines = new ArrayList<>();
        for (String id : r.need("cart_ids").split(",")) {
            if (id.trim().isEmpty()) continue;
            Sku k = sku(id);
            CartLine l = cartLine(me, k);
            if (l == null) throw fail(422, "購物車沒有此商品");
            checkStock(k, l.num);
            if (!lines.contains(l)) lines.add(l);
        }
        if (lines.isEmpty()) throw fail(422, "請選擇商品");
        return lines;
    }

    private JsonObject preview(User me, List<CartLine> lines, Address to) {
        BigDecimal[] a = amounts(lines, to);
        List<JsonElement> rows = new ArrayList<>();
        int num = 0;
        for (CartLine l : lines) {
            rows.add(lineJson(l, me));
            num += l.num;
        }
        return obj("item_list", rows, "order_total_num", String.valueOf(num), "order_total_price", price(a[0]),
                "express_price", price(a[1]), "order_pay_price", price(a[0].add(a[1])),
                "exist_address", to != null, "address", to == null ? null : addressJson(to));
    }

    private JsonElement buyNowPreview(Req r) {
        User me = r.me();
        return preview(me, buyNowLines(r), addressFor(me, r.num("address_id", 0)));
    }

    private JsonElement cartPreview(Req r) {
        User me = r.me();
        return preview(me, cartLines(r, me), addressFor(me, r.num("address_id", 0)));
    }

    private JsonElement buyNowCreate(Req r) {
        User me = r.me();
        List<CartLine> lines = buyNowLines(r);
        Order o = place(me, lines, shipTo(r, me), r.str("remark", ""), now(), true);
        return obj("order_id", o.id, "payment", payment());
    }

    private JsonElement cartCreate(Req r) {
        User me = r.me();
        List<CartLine> lines = cartLines(r, me);
        Order o = place(me, lines, shipTo(r, me), r.str("remark", ""), now(), true);
        cart.removeAll(lines);
        return obj("order_id", o.id, "payment", payment());
    }

    private Address shipTo(Req r, User me) {
        Address to = addressFor(me, r.num("address_id", 0));
        if (to == null) throw fail(422, "請先添加收貨地址");
        return to;
    }

    /** A new unpaid order of these lines; a new order (not a seeded one) sets the ordered stock aside. */
    private Order place(User me, List<CartLine> lines, Address to, String remark, String at, boolean takeStock) {
        BigDecimal[] a = amounts(lines, to);
        Order o = new Order();
        o.id = s.nextId("orders");
        o.userId = me.id;
        o.orderNo = at.replaceAll("[^0-9]", "") + String.format("%04d", o.id);
        o.totalPrice = price(a[0]);
        o.expressPrice = price(a[1]);
        o.payPrice = price(a[0].add(a[1]));
        o.remark = remark;
        o.createdAt = at;
        o.address = copy(to);
        for (CartLine l : lines) {
            Sku k = skuOf(l);
            Goods g = goods(l.itemId);
            OrderLine ol = new OrderLine();
            ol.id = s.nextId("order_lines");
            ol.itemId = g.id;
            ol.specSkuId = k.specSkuId;
            ol.name = g.name;
            ol.picture = g.picture;
            ol.attr = k.attr;
            ol.itemPrice = k.itemPrice;
            ol.num = l.num;
            ol.totalPrice = price(money(k.itemPrice).multiply(BigDecimal.valueOf(l.num)));
            o.lines.add(ol);
            if (takeStock) k.stock -= l.num;
        }
        orders.put(o.id, o);
        return o;
    }

    /** WeChat prepay fields for the app; the stand-in never takes the payment. */
    private JsonObject payment() {
        // The prepay id is made up here from the clock and a random number. A WeChat Pay merchant
        // server gets prepay_id back from WeChat's unified order call, so for these fields no
        // payment order exists on WeChat's side.
        String prepayId = "wx" + System.currentTimeMillis() + Integer.toHexString(random.nextInt());
        String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String pkg = "prepay_id=" + prepayId;
        String sign = md5("appId=" + WECHAT_APP_ID + "&nonceStr=" + nonce + "&package=" + pkg + "&signType=MD5&timeStamp="
                + timeStamp + "&key=" + WECHAT_KEY).toUpperCase();
        return obj("appId", WECHAT_APP_ID, "timeStamp", timeStamp, "nonceStr", nonce, "package", pkg,
                "signType", "MD5", "paySign", sign, "prepay_id", prepayId);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- orders: after creation ----

    private Order order(Req r) {
        Order o = orders.get(r.needNum("order_id"));
        if (o == null || o.userId != r.me().id) throw fail(404, "訂單不存在");
        return o;
    }

    private JsonObject orderLineJson(OrderLine l) {
        return obj("id", l.id, "item_id", l.itemId, "refunds", l.refunds, "order_refund_id", l.refundId, "name", l.name,
                "picture", s.fileUrl(l.picture), "item_attr", l.attr, "item_price", l.itemPrice, "total_num", l.num,
                "total_price", l.totalPrice, "total_pay_price", l.totalPrice);
    }

    private JsonObject orderJson(Order o) {
        List<JsonElement> lines = new ArrayList<>();
        for (OrderLine l : o.lines) lines.add(orderLineJson(l));
        List<JsonElement> refunds = new ArrayList<>();
        for (Refund f : o.refunds) {
            refunds.add(obj("id", f.id, "created_at", f.createdAt, "order_id", o.id, "type", f.type, "remark", f.remark,
                    "price", f.price, "refund_status", status("refund", f.status), "order_no", o.orderNo,
                    "transaction_id", o.transactionId));
        }
        return obj("id", o.id, "order_no", o.orderNo, "total_price", o.totalPrice, "express_price", o.expressPrice,
                "pay_price", o.payPrice, "buyer_remark", o.remark, "pay_time", o.payTime, "delivery_time", o.deliveryTime,
                "receipt_time", o.receiptTime, "transaction_id", o.transactionId, "refund_express", o.refundExpress,
                "express_no", o.expressNo, "pay_status", status("pay", o.payStatus),
                "delivery_status", status("delivery", o.deliveryStatus), "order_status", status("order", o.orderStatus),
                "receipt_status", status("receipt", o.receiptStatus), "user_id", o.userId, "is_comment", o.isComment,
                "created_at", o.createdAt, "item", lines, "address", addressJson(o.address), "refund", refunds);
    }

    private JsonElement pay(Req r) {
        Order o = order(r);
        if (o.payStatus != 10 || o.orderStatus != 10) throw fail(422, "訂單狀態不可支付");
        return obj("order_id", o.id, "payment", payment());
    }

    /** dataType: all, payment (unpaid), delivery (paid, not shipped), received (shipped), comment (to evaluate). */
    private JsonElement orderList(Req r) {
        User me = r.me();
        String type = r.str("dataType", "all");
        List<JsonElement> rows = new ArrayList<>();
        List<Order> list = new ArrayList<>(orders.values());
        list.sort((a, b) -> b.createdAt.equals(a.createdAt) ? b.id - a.id : b.createdAt.compareTo(a.createdAt));
        for (Order o : list) {
            if (o.userId != me.id) continue;
            boolean open = o.orderStatus == 10;
            boolean keep;
            switch (type) {
                case "all": keep = true; break;
                case "payment": keep = open && o.payStatus == 10; break;
                case "delivery": keep = open && o.payStatus == 20 && o.deliveryStatus == 10; break;
                case "received": keep = open && o.payStatus == 20 && o.deliveryStatus == 20 && o.receiptStatus == 10; break;
                case "comment": keep = o.orderStatus == 30 && o.isComment == 0; break;
                default: throw fail(422, "參數錯誤 dataType");
            }
            if (keep) rows.add(orderJson(o));
        }
        return obj("list", s.page(r, rows));
    }

    private JsonElement orderDetail(Req r) {
        return obj("order", orderJson(order(r)));
    }

    private JsonElement receipt(Req r) {
        Order o = order(r);
        if (o.deliveryStatus != 20 || o.receiptStatus != 10) throw fail(422, "訂單未發貨或已收貨");
        o.receiptStatus = 20;
        o.receiptTime = now();
        o.orderStatus = 30;
        return obj();
    }

    private JsonElement express(Req r) {
        Order o = order(r);
        if (o.deliveryStatus != 20) throw fail(422, "訂單尚未發貨");
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : o.trace) {
            JsonObject t = e.getAsJsonObject();
            list.add(obj("time", StandInServer.s(t, "time"), "ftime", StandInServer.s(t, "time"),
                    "context", StandInServer.s(t, "context"), "status", StandInServer.s(t, "status")));
        }
        return obj("express", obj("express_name", o.expressName, "express_no", o.expressNo, "list", list));
    }

    /**
     * type 1 refund only and 2 return and refund: the lines order_list_ids (comma-joined order line ids);
     * type 3 the freight only. The order waits for the shop's answer (refund status 10) from then on.
     */
    private JsonElement refund(Req r) {
        Order o = order(r);
        if (o.payStatus != 20 && o.payStatus != 30) throw fail(422, "訂單未支付，不能申請退款");
        for (Refund f : o.refunds) if (f.status == 10) throw fail(422, "退款申請處理中");
        int type = r.needNum("type");
        if (type < 1 || type > 3) throw fail(422, "參數錯誤 type");
        List<OrderLine> lines = new ArrayList<>();
        for (String id : r.str("order_list_ids", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            OrderLine found = null;
            for (OrderLine l : o.lines) if (String.valueOf(l.id).equals(id.trim())) found = l;
            if (found == null) throw fail(422, "訂單商品不存在");
            if (found.refunds != null && found.refunds != 30) throw fail(422, "商品已申請退款");
            if (!lines.contains(found)) lines.add(found);
        }
        if (type != 3 && lines.isEmpty()) throw fail(422, "請選擇退款商品");
        if (type == 3 && o.refundExpress == 1) throw fail(422, "運費已申請退款");
        Refund f = new Refund();
        f.id = s.nextId("refunds");
        f.type = type;
        f.remark = r.str("remark", "");
        f.status = 10;
        f.createdAt = now();
        BigDecimal amount = BigDecimal.ZERO;
        if (type == 3) {
            amount = money(o.expressPrice);
            o.refundExpress = 1;
        } else {
            for (OrderLine l : lines) {
                amount = amount.add(money(l.totalPrice));
                l.refunds = 10;
                l.refundId = f.id;
            }
        }
        f.price = price(amount);
        o.refunds.add(0, f);
        o.payStatus = 30;
        return obj();
    }

    private void checkEvaluable(Order o) {
        if (o.orderStatus != 30) throw fail(422, "訂單未完成");
        if (o.isComment != 0) throw fail(422, "訂單已評價");
    }

    private JsonElement evaluateList(Req r) {
        Order o = order(r);
        checkEvaluable(o);
        List<JsonElement> lines = new ArrayList<>();
        for (OrderLine l : o.lines) lines.add(orderLineJson(l));
        return obj("itemsList", lines);
    }

    /** formData: [{list_id, content, score 10|20|30, uploaded: [file id, ...]}, ...], one per order line. */
    private JsonElement evaluate(Req r) {
        User me = r.me();
        Order o = order(r);
        checkEvaluable(o);
        JsonArray form;
        try {
            form = new JsonParser().parse(r.need("formData")).getAsJsonArray();
        } catch (RuntimeException e) {
            if (e instanceof StandInServer.ApiError) throw e;
            throw fail(422, "參數錯誤 formData");
        }
        List<GoodsComment> made = new ArrayList<>();
        for (JsonElement e : form) {
            JsonObject f = e.getAsJsonObject();
            OrderLine line = null;
            for (OrderLine l : o.lines) if (l.id == i(f, "list_id")) line = l;
            if (line == null) throw fail(422, "訂單商品不存在");
            int score = f.has("score") ? i(f, "score") : 10;
            if (score != 10 && score != 20 && score != 30) throw fail(422, "參數錯誤 score");
            GoodsComment c = new GoodsComment();
            c.itemId = line.itemId;
            c.userId = me.id;
            c.content = f.has("content") ? StandInServer.s(f, "content") : "";
            c.score = score;
            if (f.has("uploaded")) {
                for (JsonElement u : f.getAsJsonArray("uploaded")) {
                    if (!s.files.containsKey(u.getAsInt())) throw fail(422, "圖片不存在");
                    c.images.add(u.getAsInt());
                }
            }
            c.createdAt = now();
            made.add(c);
        }
        if (made.isEmpty()) throw fail(422, "請填寫評價");
        goodsComments.addAll(made);
        o.isComment = 1;
        return obj();
    }

    // ---- addresses ----

    private JsonObject addressJson(Address a) {
        if (a == null) return null;
        return obj("id", a.id, "name", a.name, "area_code", a.areaCode, "phone", a.phone, "detail", a.detail,
                "default", a.isDefault, "region", obj("province", a.province, "city", a.city, "region", a.region));
    }

    private static Address copy(Address a) {
        Address c = new Address();
        c.id = a.id;
        c.userId = a.userId;
        c.name = a.name;
        c.areaCode = a.areaCode;
        c.phone = a.phone;
        c.province = a.province;
        c.city = a.city;
        c.region = a.region;
        c.detail = a.detail;
        c.isDefault = a.isDefault;
        return c;
    }

    private Address address(User me, int id) {
        Address a = addresses.get(id);
        if (a == null || a.userId != me.id) throw fail(404, "地址不存在");
        return a;
    }

    private JsonElement regionList(Req r) {
        return regions.deepCopy();
    }

    private JsonElement addressList(Req r) {
        User me = r.me();
        JsonArray out = new JsonArray();
        for (Address a : addresses.values()) if (a.userId == me.id) out.add(addressJson(a));
        return out;
    }

    private JsonElement addressDetail(Req r) {
        return obj("detail", addressJson(address(r.me(), r.needNum("address_id"))));
    }

    /** Reads and checks name, area_code, phone, region "province,city,region" (from region-list), detail. */
    private void fill(Address a, Req r) {
        String name = r.str("name", "").trim();
        String code = r.str("area_code", "").replace("+", "").trim();
        String phone = r.str("phone", "").trim();
        String detail = r.str("detail", "").trim();
        if (name.isEmpty()) throw fail(422, "請填寫收貨人");
        if (!code.matches("[0-9]{1,4}")) throw fail(422, "請選擇區號");
        if (!phone.matches("[0-9]{5,15}")) throw fail(422, "請填寫正確的手機號");
        String[] reg = r.str("region", "").split(",");
        if (reg.length != 3 || !regionExists(reg[0].trim(), reg[1].trim(), reg[2].trim())) throw fail(422, "請選擇所在地區");
        if (detail.isEmpty()) throw fail(422, "請填寫詳細地址");
        a.name = name;
        a.areaCode = code;
        a.phone = phone;
        a.province = reg[0].trim();
        a.city = reg[1].trim();
        a.region = reg[2].trim();
        a.detail = detail;
    }

    private boolean regionExists(String province, String city, String region) {
        for (Map.Entry<String, JsonElement> p : regions.entrySet()) {
            JsonObject po = p.getValue().getAsJsonObject();
            if (!province.equals(StandInServer.s(po, "name"))) continue;
            for (Map.Entry<String, JsonElement> c : po.getAsJsonObject("city").entrySet()) {
                JsonObject co = c.getValue().getAsJsonObject();
                if (!city.equals(StandInServer.s(co, "name"))) continue;
                for (Map.Entry<String, JsonElement> g : co.getAsJsonObject("region").entrySet()) {
                    if (region.equals(StandInServer.s(g.getValue().getAsJsonObject(), "name"))) return true;
                }
            }
        }
        return false;
    }

    /** Makes a the user's only default address. */
    private void makeDefault(Address a) {
        for (Address b : addresses.values()) if (b.userId == a.userId) b.isDefault = b == a;
    }

    /** default "1" makes it the default; a user's first address is the default anyway. */
    private JsonElement addressAdd(Req r) {
        User me = r.me();
        Address a = new Address();
        fill(a, r);
        a.id = s.nextId("addresses");
        a.userId = me.id;
        boolean first = addressFor(me, 0) == null;
        addresses.put(a.id, a);
        if (first || "1".equals(r.str("default"))) makeDefault(a);
        return obj("id", a.id);
    }

    private JsonElement addressEdit(Req r) {
        User me = r.me();
        Address a = address(me, r.needNum("address_id"));
        fill(a, r);
        if ("1".equals(r.str("default"))) makeDefault(a);
        return obj("id", a.id);
    }

    /** Deleting the default address makes the oldest remaining one the default. */
    private JsonElement addressDelete(Req r) {
        User me = r.me();
        Address a = address(me, r.needNum("address_id"));
        addresses.remove(a.id);
        if (a.isDefault) {
            for (Address b : addresses.values()) {
                if (b.userId == me.id) {
                    makeDefault(b);
                    break;
                }
            }
        }
        return obj();
    }

    private JsonElement addressSetDefault(Req r) {
        makeDefault(address(r.me(), r.needNum("address_id")));
        return obj();
    }
}
