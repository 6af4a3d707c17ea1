/*
 * Backend replacement standing in for the app's server, which can't be had: the in-memory state,
 * seeded from stubs/backend/seed.json, and how it is rendered into the JSON the app's vo classes
 * read.
 */
package com.velraren.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The catalogue (stores, categories, products, banners, coupons, verses) stays as the seed's JSON
 * nodes; users, addresses, carts and orders are small mutable records. Ids are strings, as the app
 * holds them.
 */
final class State {

    static final String SEED = "stubs/backend/seed.json";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    static final class User {
        String id, name, email, phone, wallet = "0.00", image, token;
        final List<Address> addresses = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();
    }

    static final class Address {
        String id, address, latitude, longitude, type;
        boolean isDefault;
    }

    /** A cart or order line: a catalogue product with its options, or a custom item by name. */
    static final class Line {
        String productId, attributeId, cleaningId;
        String customId, customName;
        double quantity;

        Line copy() {
            Line line = new Line();
            line.productId = productId;
            line.attributeId = attributeId;
            line.cleaningId = cleaningId;
            line.customId = customId;
            line.customName = customName;
            line.quantity = quantity;
            return line;
        }
    }

    static final class Cart {
        String id, userId, storeId, coupon;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Order {
        String id, number, userId, storeId, status, deliveryDate, createdDate, address, coupon, comments;
        int isExpress, rating;
        double total, discount, delivery;
        final List<Line> lines = new ArrayList<>();
    }

    final Map<String, ObjectNode> stores = new LinkedHashMap<>();
    final Map<String, ObjectNode> categories = new LinkedHashMap<>();
    final Map<String, ObjectNode> products = new LinkedHashMap<>();
    final List<ObjectNode> banners = new ArrayList<>();
    /** Keyed by upper-case code. */
    final Map<String, ObjectNode> coupons = new HashMap<>();
    final Map<String, ObjectNode> verses = new LinkedHashMap<>();
    int versionAndroid, version, mandatory;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    /** Keyed by userId + "/" + storeId. */
    final Map<String, Cart> carts = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, ObjectNode> devices = new LinkedHashMap<>();
    final List<ObjectNode> messages = new ArrayList<>();
    /** Uploaded images by file name, served under /images/. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int sequence = 1000;

    String nextId() {
        return String.valueOf(++sequence);
    }

    static State load() {
        try {
            return new State(Json.MAPPER.readTree(new File(SEED)));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + new File(SEED).getAbsolutePath(), e);
        }
    }

    private State(JsonNode seed) {
        versionAndroid = seed.path("version_android").asInt();
        version = seed.path("version").asInt();
        mandatory = seed.path("mandatory").asInt();
        for (JsonNode n : seed.path("stores")) {
            stores.put(n.get("id").asText(), (ObjectNode) n);
        }
        for (JsonNode n : seed.path("categories")) {
            categories.put(n.get("id").asText(), (ObjectNode) n);
        }
        for (JsonNode n : seed.path("products")) {
            products.put(n.get("id").asText(), (ObjectNode) n);
        }
        for (JsonNode n : seed.path("banners")) {
            banners.add((ObjectNode) n);
        }
        for (JsonNode n : seed.path("coupons")) {
            coupons.put(n.get("code").asText().toUpperCase(), (ObjectNode) n);
        }
        for (JsonNode n : seed.path("verses")) {
            verses.put(n.get("id").asText(), ((ObjectNode) n).deepCopy());
        }
        for (JsonNode n : seed.path("users")) {
            User user = new User();
            user.id = n.get("id").asText();
            user.name = Json.text(n, "name");
            user.email = Json.text(n, "email");
            user.phone = Json.text(n, "phone");
            user.wallet = n.path("wallet").asText("0.00");
            user.token = Json.text(n, "token");
            for (JsonNode a : n.path("addresses")) {
                Address address = new Address();
                address.id = a.get("id").asText();
                address.address = Json.text(a, "address");
                address.latitude = Json.text(a, "latitude");
                address.longitude = Json.text(a, "longitude");
                address.type = Json.text(a, "type");
                address.isDefault = a.path("is_default").asInt() == 1;
                user.addresses.add(address);
            }
            n.path("favourites").forEach(f -> user.favourites.add(f.asText()));
            users.put(user.id, user);
            tokens.put(user.token, user);
        }
        for (JsonNode n : seed.path("orders")) {
            Order order = new Order();
            order.id = n.get("id").asText();
            order.userId = n.get("user").asText();
            order.storeId = n.get("store").asText();
            order.status = n.get("status").asText();
            order.isExpress = n.path("is_express").asInt();
            LocalDate today = LocalDate.now();
            order.deliveryDate = today.plusDays(n.path("day_offset").asInt()) + " " + n.path("time").asText("12:00:00");
            order.createdDate = today.plusDays(n.path("created_offset").asInt()).atTime(10, 0).format(DATE_TIME);
            order.address = addressOf(users.get(order.userId), n.get("address").asText()).address;
            for (JsonNode l : n.path("lines")) {
                Line line = new Line();
                line.productId = l.get("product").asText();
                line.attributeId = Json.text(l, "attribute");
                line.cleaningId = Json.text(l, "cleaning_mode");
                line.quantity = l.get("quantity").asDouble();
                order.lines.add(line);
            }
            order.total = total(order.lines);
            order.delivery = stores.get(order.storeId).path("delivery_charge").asDouble();
            order.number = orderNumber(order.id);
            orders.put(order.id, order);
        }
    }

    static String orderNumber(String id) {
        return "VR" + (100000 + Integer.parseInt(id));
    }

    /** Issues a new token for the user; earlier tokens stay valid. */
    String newToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user);
        return user.token;
    }

    Address addressOf(User user, String id) {
        for (Address address : user.addresses) {
            if (address.id.equals(id)) {
                return address;
            }
        }
        return null;
    }

    // ---- geography and slots

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Whether the store delivers to the point: within its radius_km (50 when unset). */
    boolean delivers(ObjectNode store, double lat, double lng) {
        return km(store.get("latitude").asDouble(), store.get("longitude").asDouble(), lat, lng)
                <= store.path("radius_km").asDouble(50);
    }

    /**
     * The store's delivery slots from today on, grouped by date: [{date, slots:[{time, show_time,
     * display_value}]}]. Today keeps only times still ahead; an express store also offers, today,
     * a slot its express minutes from now. Days left with no slot are dropped.
     */
    ArrayNode slots(ObjectNode store) {
        ArrayNode days = Json.arr();
        LocalDate today = LocalDate.now();
        LocalTime now = LocalTime.now();
        for (JsonNode offset : store.path("slot_days")) {
            List<ObjectNode> daySlots = new ArrayList<>();
            if (offset.asInt() == 0 && store.has("express")) {
                LocalTime express = now.plusMinutes(store.path("express").path("minutes").asInt(60)).truncatedTo(ChronoUnit.MINUTES);
                if (express.isAfter(now)) { // not past midnight
                    daySlots.add(slot(express.format(TIME), store.path("express").path("display_value").asText()));
                }
            }
            for (JsonNode slot : store.path("slot_times")) {
                String time = slot.get("time").asText();
                if (offset.asInt() > 0 || LocalTime.parse(time).isAfter(now)) {
                    daySlots.add(slot(time, slot.get("display_value").asText()));
                }
            }
            if (!daySlots.isEmpty()) {
                daySlots.sort(Comparator.comparing(slot -> slot.get("time").asText()));
                ObjectNode day = days.addObject();
                day.put("date", today.plusDays(offset.asInt()).toString());
                day.putArray("slots").addAll(daySlots);
            }
        }
        return days;
    }

    private static ObjectNode slot(String time, String displayValue) {
        return Json.obj().put("time", time).put("show_time", time).put("display_value", displayValue);
    }

    // ---- money

    private static ObjectNode option(ObjectNode product, String listKey, String idKey, String id) {
        if (id == null) {
            return null;
        }
        for (JsonNode option : product.path(listKey)) {
            if (id.equals(option.path(idKey).asText())) {
                return (ObjectNode) option;
            }
        }
        return null;
    }

    ObjectNode attribute(ObjectNode product, String id) {
        return option(product, "attributes", "product_attributes_id", id);
    }

    ObjectNode cleaningMode(ObjectNode product, String id) {
        return option(product, "cleaning_modes", "cleaning_modes_id", id);
    }

    /**
     * As the app's cart row shows it: quantity x (variant price, else product price, plus the
     * cleaning price). Custom items cost 0 until the store prices them.
     */
    double linePrice(Line line) {
        if (line.customId != null) {
            return 0;
        }
        ObjectNode product = products.get(line.productId);
        ObjectNode attribute = attribute(product, line.attributeId);
        ObjectNode cleaning = cleaningMode(product, line.cleaningId);
        double unit = attribute != null ? Double.parseDouble(attribute.get("price").asText()) : product.get("price").asDouble();
        double extra = cleaning != null ? Double.parseDouble(cleaning.get("price").asText()) : 0;
        return line.quantity * (unit + extra);
    }

    double total(List<Line> lines) {
        double sum = 0;
        for (Line line : lines) {
            sum += linePrice(line);
        }
        return Json.money(sum);
    }

    /**
     * The coupon's discount on a total: percent of it or a flat amount (never above the total);
     * 0 below the coupon's min_total.
     */
    static double discount(ObjectNode coupon, double total) {
        if (coupon == null || total < coupon.path("min_total").asDouble()) {
            return 0;
        }
        if (coupon.has("percent")) {
            return Json.money(total * coupon.get("percent").asDouble() / 100);
        }
        return Math.min(coupon.path("flat").asDouble(), total);
    }

    // ---- rendering

    static String image(String base, String name) {
        return base + "images/" + name + ".png";
    }

    /** AddressVO. */
    static ObjectNode render(Address a) {
        return Json.obj().put("id", a.id).put("address", a.address).put("latitude", a.latitude)
                .put("longitude", a.longitude).put("type", a.type).put("is_default", a.isDefault ? 1 : 0);
    }

    ArrayNode addresses(User user) {
        ArrayNode list = Json.arr();
        user.addresses.forEach(a -> list.add(render(a)));
        return list;
    }

    /** UserVo, carrying the token the client used (or was just given). */
    ObjectNode render(User u, String token, String base) {
        ObjectNode node = Json.obj().put("id", u.id).put("name", u.name).put("email", u.email).put("phone", u.phone)
                .put("token", token).put("image", u.image == null ? "" : base + "images/" + u.image).put("wallet", u.wallet);
        node.set("address", addresses(u));
        return node;
    }

    /** StoreVo, with its upcoming slots. */
    ObjectNode renderStore(ObjectNode s, String base) {
        String id = s.get("id").asText();
        ObjectNode node = Json.obj().put("id", id).put("name", s.get("name").asText()).put("address", s.get("address").asText())
                .put("image", image(base, "store-" + id)).put("grid_image", image(base, "store-" + id + "-grid"))
                .put("min_order", s.get("min_order").asDouble()).put("payment_methods", s.path("payment_methods").asText())
                .put("delivery_charge", s.path("delivery_charge").asDouble())
                .put("delivery_status_message", s.path("delivery_status_message").asText())
                .put("display_category", s.path("display_category").asInt())
                .put("latitude", s.get("latitude").asText()).put("longitude", s.get("longitude").asText());
        node.set("slots", slots(s));
        return node;
    }

    /** Category with its subcategories. */
    static ObjectNode renderCategory(ObjectNode c, String base) {
        ObjectNode node = Json.obj().put("id", c.get("id").asText()).put("name", c.get("name").asText())
                .put("image_url", image(base, "category-" + c.get("id").asText()));
        node.set("subcategory", c.path("subcategory").deepCopy());
        return node;
    }

    /** Product, with favourite set for the calling user (0 for a guest). */
    ObjectNode renderProduct(ObjectNode p, User user, String base) {
        String id = p.get("id").asText();
        String url = image(base, "product-" + id);
        ObjectNode node = Json.obj().put("id", id).put("name", p.get("name").asText()).put("price", p.get("price").asDouble())
                .put("image_url", url).put("description", p.path("description").asText())
                .put("rank", p.path("rank").asInt()).put("in_stock", p.path("in_stock").asInt())
                .put("favourite", user != null && user.favourites.contains(id) ? 1 : 0)
                .put("quantity_type", p.path("quantity_type").asText("number"))
                .put("min_weight", p.path("min_weight").asDouble()).put("max_weight", p.path("max_weight").asDouble());
        node.putObject("images").put("image_url", url).put("thumb_image_url", url);
        node.set("attributes", p.has("attributes") ? p.get("attributes").deepCopy() : Json.arr());
        node.set("cleaning_modes", p.has("cleaning_modes") ? p.get("cleaning_modes").deepCopy() : Json.arr());
        node.set("alternatives", p.has("alternatives") ? p.get("alternatives").deepCopy() : Json.arr());
        ObjectNode store = stores.get(p.get("store").asText());
        node.put("grocery_id", store.get("id").asText()).put("grocery_name", store.get("name").asText())
                .put("category_id", p.path("category").asText()).put("subcategory_id", p.path("subcategory").asText());
        return node;
    }

    /** A catalogue line as a Product with quantity, attribute and cleaning_mode. */
    ObjectNode renderLine(Line line, User user, String base) {
        ObjectNode product = products.get(line.productId);
        ObjectNode node = renderProduct(product, user, base);
        node.put("quantity", line.quantity);
        ObjectNode attribute = attribute(product, line.attributeId);
        ObjectNode cleaning = cleaningMode(product, line.cleaningId);
        if (attribute != null) {
            node.set("attribute", attribute.deepCopy());
        }
        if (cleaning != null) {
            node.set("cleaning_mode", cleaning.deepCopy());
        }
        return node;
    }

    /** CartPojo: {cart:{cart_id, discount_applied, discount_price, total_price, delivery_charge, slots}, products, cust_products}. */
    ObjectNode renderCart(Cart cart, User user, String base) {
        ObjectNode store = stores.get(cart.storeId);
        double total = total(cart.lines);
        ObjectNode coupon = cart.coupon == null ? null : coupons.get(cart.coupon);
        if (coupon != null && discount(coupon, total) == 0) {
            cart.coupon = null; // the cart fell below the coupon's minimum
            coupon = null;
        }
        ObjectNode data = Json.obj();
        ObjectNode c = data.putObject("cart").put("cart_id", cart.id).put("discount_applied", cart.coupon)
                .put("discount_price", discount(coupon, total)).put("total_price", total)
                .put("delivery_charge", store.path("delivery_charge").asDouble());
        c.set("slots", slots(store));
        ArrayNode items = data.putArray("products");
        ArrayNode custom = data.putArray("cust_products");
        for (Line line : cart.lines) {
            if (line.customId != null) {
                custom.addObject().put("id", line.customId).put("name", line.customName).put("price", 0.0).put("quantity", line.quantity);
            } else {
                items.add(renderLine(line, user, base));
            }
        }
        return data;
    }

    /** Order, with its store, lines (custom items as Products flagged custom) and totals. */
    ObjectNode renderOrder(Order o, User user, String base) {
        ObjectNode node = Json.obj().put("id", o.id).put("order_number", o.number).put("status", o.status)
                .put("delivery_date", o.deliveryDate).put("is_express", o.isExpress).put("created_date", o.createdDate);
        node.set("grocery", renderStore(stores.get(o.storeId), base));
        ArrayNode items = node.putArray("products");
        for (Line line : o.lines) {
            if (line.customId != null) {
                items.addObject().put("id", line.customId).put("name", line.customName).put("price", 0.0)
                        .put("quantity", line.quantity).put("custom", true);
            } else {
                items.add(renderLine(line, user, base));
            }
        }
        node.put("total_price", o.total).put("discount_price", o.discount).put("delivery_charge", o.delivery)
                .put("discount_applied", o.coupon).put("address", o.address).put("rating", o.rating).put("comments", o.comments);
        return node;
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
