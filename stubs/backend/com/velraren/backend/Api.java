/*
 * Backend replacement standing in for the app's server, which can't be had: the endpoints of
 * utils.Constants (and the verse endpoints LoginDummy calls), working on the in-memory State.
 */
package com.velraren.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.velraren.backend.Json.Failure;
import com.velraren.backend.State.Address;
import com.velraren.backend.State.Cart;
import com.velraren.backend.State.Line;
import com.velraren.backend.State.Order;
import com.velraren.backend.State.User;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * One method per endpoint. Each returns the reply (see {@link Json}) or throws {@link Failure} for
 * a handled error. Endpoints that act for a user answer "Unauthorized" without a known token.
 */
final class Api {

    static final int PAGE_SIZE = 10;

    final State s;

    Api(State state) {
        this.s = state;
    }

    /** The reply for the request's path, or null when no endpoint has that path. */
    ObjectNode dispatch(Request r) {
        String p = r.path;
        return switch (p) {
            case "api/login" -> login(r);
            case "api/user/update" -> updateUser(r);
            case "api/user" -> fetchUser(r);
            case "api/device" -> device(r);
            case "api/groceries" -> groceries(r, false);
            case "api/groceries/categories" -> groceries(r, true);
            case "api/delivery-fee" -> deliveryFee(r);
            case "api/products/search" -> search(r);
            case "api/products/details" -> details(r);
            case "api/products/alternatives" -> alternatives(r);
            case "api/favorites/set" -> setFavourite(r);
            case "api/favorites" -> favourites(r);
            case "api/cart/add" -> addCart(r);
            case "api/cart" -> getCart(r);
            case "api/cart/update" -> updateCart(r);
            case "api/cart/delete" -> deleteCart(r);
            case "api/cart/coupon" -> applyCoupon(r);
            case "api/orders/place" -> placeOrder(r);
            case "api/orders/duplicate" -> duplicateOrder(r);
            case "api/orders/rate" -> rateOrder(r);
            case "api/address" -> addresses(r);
            case "api/address/create" -> createAddress(r);
            case "api/address/default" -> defaultAddress(r);
            case "api/support/contact" -> support(r, "contact", "Thank you for contacting us");
            case "api/support/suggest" -> support(r, "suggest", "Thank you for your suggestion");
            case "qmt/TestAyat/fetch_ayat" -> fetchVerse(r);
            case "qmt/TestAyat/update_ayat" -> updateVerse(r);
            default -> withArgument(r);
        };
    }

    /** Paths whose last segment is an id or a page number (the callers append it). */
    private ObjectNode withArgument(Request r) {
        int slash = r.path.lastIndexOf('/');
        String prefix = r.path.substring(0, slash + 1);
        String arg = r.path.substring(slash + 1);
        return switch (prefix) {
            case "api/grocery/" -> groceryDetails(r, arg);
            case "api/products/category/" -> productsByCategory(r, page(arg));
            case "api/products/store/" -> productsByStore(r, page(arg));
            case "api/products/subcategory/" -> productsBySubcategory(r, page(arg));
            case "api/orders/" -> orders(r, page(arg));
            case "api/address/update/" -> updateAddress(r, arg);
            case "api/address/delete/" -> deleteAddress(r, arg);
            default -> null;
        };
    }

    // ---- helpers

    private static int page(String arg) {
        try {
            return Math.max(1, Integer.parseInt(arg));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String need(Request r, String name, String message) {
        String value = r.param(name);
        if (value == null) {
            throw new Failure(message);
        }
        return value;
    }

    private static double number(String value, String message) {
        try {
            double d = Double.parseDouble(value);
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new Failure(message);
            }
            return d;
        } catch (NumberFormatException | NullPointerException e) {
            throw new Failure(message);
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The first offered token that belongs to a user, or null. */
    private String token(Request r) {
        for (String token : r.tokens()) {
            if (s.tokens.containsKey(token)) {
                return token;
            }
        }
        return null;
    }

    /** The calling user, or null for a guest. */
    private User user(Request r) {
        String token = token(r);
        return token == null ? null : s.tokens.get(token);
    }

    private User requireUser(Request r) {
        User user = user(r);
        if (user == null) {
            throw new Failure("Unauthorized");
        }
        return user;
    }

    private ObjectNode store(String id) {
        ObjectNode store = id == null ? null : s.stores.get(id);
        if (store == null) {
            throw new Failure("Store not found");
        }
        return store;
    }

    private Address address(User user, String id) {
        Address address = id == null ? null : s.addressOf(user, id);
        if (address == null) {
            throw new Failure("Address not found");
        }
        return address;
    }

    // ---- account

    /** Registers a new phone number or signs in the user who has it; a fresh token either way. */
    ObjectNode login(Request r) {
        String phone = r.param("phone") != null ? r.param("phone") : r.param("password");
        if (phone == null) {
            throw new Failure("Enter valid contact number");
        }
        User user = s.users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
        boolean created = user == null;
        if (created) {
            user = new User();
            user.id = s.nextId();
            user.phone = phone;
            s.users.put(user.id, user);
        }
        if (r.param("name") != null) {
            user.name = r.param("name");
        }
        if (r.param("email") != null) {
            user.email = r.param("email");
        }
        String token = s.newToken(user);
        return Json.ok(created ? "Registration successful" : "Login successful", s.render(user, token, r.base));
    }

    ObjectNode fetchUser(Request r) {
        User user = requireUser(r);
        return Json.ok("Profile", s.render(user, token(r), r.base));
    }

    /** Multipart profile update: name, email, phone and an optional image part. */
    ObjectNode updateUser(Request r) {
        User user = requireUser(r);
        String phone = r.param("phone");
        if (phone != null && !phone.equals(user.phone)) {
            for (User other : s.users.values()) {
                if (other != user && phone.equals(other.phone)) {
                    throw new Failure("Phone number already registered");
                }
            }
            user.phone = phone;
        }
        if (r.param("name") != null) {
            user.name = r.param("name");
        }
        if (r.param("email") != null) {
            user.email = r.param("email");
        }
        Request.Upload image = r.files.get("image");
        if (image != null && image.bytes().length > 0) {
            String name = image.filename();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "png";
            String file = "user-" + user.id + "-" + s.nextId() + "." + ext;
            s.uploads.put(file, image.bytes());
            user.image = file;
        }
        return Json.ok("Profile updated", s.render(user, token(r), r.base));
    }

    /** Keeps the push registration of a device, with its user when signed in. */
    ObjectNode device(Request r) {
        String id = need(r, "device_id", "Device id is required");
        User user = user(r);
        ObjectNode device = Json.obj().put("device_id", id).put("device_type", r.param("device_type"))
                .put("user_id", user == null ? null : user.id).put("updated_date", State.now());
        s.devices.put(id, device);
        return Json.ok("Device registered");
    }

    // ---- addresses

    ObjectNode addresses(Request r) {
        return Json.ok("Address list", s.addresses(requireUser(r)));
    }

    private static void makeDefault(User user, Address address) {
        user.addresses.forEach(a -> a.isDefault = a == address);
    }

    ObjectNode createAddress(Request r) {
        User user = requireUser(r);
        Address a = new Address();
        a.address = need(r, "address", "Enter valid Address");
        number(r.param("latitude"), "Please select location on map");
        number(r.param("longitude"), "Please select location on map");
        a.latitude = r.param("latitude");
        a.longitude = r.param("longitude");
        a.type = r.param("type") == null ? "other" : r.param("type");
        a.id = s.nextId();
        user.addresses.add(a);
        if (user.addresses.size() == 1 || "1".equals(r.param("is_default"))) {
            makeDefault(user, a);
        }
        return Json.ok("Address added");
    }

    ObjectNode updateAddress(Request r, String id) {
        User user = requireUser(r);
        Address a = address(user, id.isEmpty() ? r.param("address_id") : id);
        if (r.param("address") != null) {
            a.address = r.param("address");
        }
        if (r.param("latitude") != null && r.param("longitude") != null) {
            number(r.param("latitude"), "Please select location on map");
            number(r.param("longitude"), "Please select location on map");
            a.latitude = r.param("latitude");
            a.longitude = r.param("longitude");
        }
        if (r.param("type") != null) {
            a.type = r.param("type");
        }
        return Json.ok("Address updated", s.addresses(user));
    }

    /** Data is null: the app's address screens reload on this message. */
    ObjectNode deleteAddress(Request r, String id) {
        User user = requireUser(r);
        Address a = address(user, id);
        user.addresses.remove(a);
        if (a.isDefault && !user.addresses.isEmpty()) {
            makeDefault(user, user.addresses.get(0));
        }
        return Json.ok("Address is deleted", null);
    }

    ObjectNode defaultAddress(Request r) {
        User user = requireUser(r);
        makeDefault(user, address(user, r.param("address_id")));
        return Json.ok("Default address is set", null);
    }

    // ---- stores

    /** The point to deliver to: the user's address_id, else longitude + latitude. */
    private double[] point(Request r) {
        if (r.param("address_id") != null) {
            Address a = address(requireUser(r), r.param("address_id"));
            return new double[]{number(a.latitude, "Location is required"), number(a.longitude, "Location is required")};
        }
        if (r.param("latitude") == null || r.param("longitude") == null) {
            throw new Failure("Location is required");
        }
        return new double[]{number(r.param("latitude"), "Location is required"), number(r.param("longitude"), "Location is required")};
    }

    /**
     * DashboardPojo: the stores delivering to the point, banners (product banners only for those
     * stores), version info, and with categories=true the categories of those stores.
     */
    ObjectNode groceries(Request r, boolean categories) {
        double[] point = point(r);
        ObjectNode data = Json.obj();
        ArrayNode grocery = data.putArray("grocery");
        Set<String> ids = new HashSet<>();
        for (ObjectNode store : s.stores.values()) {
            if (s.delivers(store, point[0], point[1])) {
                grocery.add(s.renderStore(store, r.base));
                ids.add(store.get("id").asText());
            }
        }
        ArrayNode ads = data.putArray("advertisement");
        for (ObjectNode b : s.banners) {
            if ("product".equals(b.path("type").asText()) && !ids.contains(b.path("grocery").asText())) {
                continue;
            }
            ads.addObject().put("id", b.path("id").asText()).put("image_url", State.image(r.base, "banner-" + b.path("id").asText()))
                    .put("type", b.path("type").asText()).put("content", b.path("content").asText())
                    .put("grocery", b.path("grocery").asText()).put("category", b.path("category").asText())
                    .put("product", b.path("product").asText()).put("title", b.path("title").asText())
                    .put("duration", b.path("duration").asInt());
        }
        ArrayNode category = data.putArray("category");
        if (categories) {
            for (ObjectNode c : s.categories.values()) {
                if (ids.contains(c.path("store").asText())) {
                    category.add(State.renderCategory(c, r.base));
                }
            }
        }
        data.put("version_android", s.versionAndroid).put("version", s.version).put("mandatory", s.mandatory);
        return Json.ok(ids.isEmpty() ? "No stores deliver to this location yet" : "Stores near you", data);
    }

    /** StorePojo: the store's categories with their subcategories. */
    ObjectNode groceryDetails(Request r, String storeId) {
        store(storeId);
        ObjectNode data = Json.obj();
        ArrayNode list = data.putArray("category");
        for (ObjectNode c : s.categories.values()) {
            if (storeId.equals(c.path("store").asText())) {
                list.add(State.renderCategory(c, r.base));
            }
        }
        return Json.ok("Store categories", data);
    }

    /** DeliveryFeePojo; no slots when the address is out of the store's range. */
    ObjectNode deliveryFee(Request r) {
        User user = requireUser(r);
        ObjectNode store = store(r.param("grocery_id"));
        Address a = address(user, r.param("address_id"));
        boolean delivers = s.delivers(store, number(a.latitude, "Address not found"), number(a.longitude, "Address not found"));
        ObjectNode data = Json.obj().put("delivery_fee", store.path("delivery_charge").asDouble()).put("pending_amount", 0.0);
        data.set("slots", delivers ? s.slots(store) : Json.arr());
        return Json.ok(delivers ? "Delivery available" : "Delivery not available for the selected location", data);
    }

    // ---- products

    /** In-stock first, then by rank. */
    private static final Comparator<ObjectNode> ORDER = Comparator
            .comparingInt((ObjectNode p) -> -p.path("in_stock").asInt())
            .thenComparingInt(p -> p.path("rank").asInt())
            .thenComparing(p -> p.get("id").asText());

    private List<ObjectNode> find(Predicate<ObjectNode> filter) {
        List<ObjectNode> list = new ArrayList<>();
        s.products.values().stream().filter(filter).sorted(ORDER).forEach(list::add);
        return list;
    }

    private ArrayNode render(List<ObjectNode> products, Request r) {
        User user = user(r);
        ArrayNode list = Json.arr();
        products.forEach(p -> list.add(s.renderProduct(p, user, r.base)));
        return list;
    }

    /** ProductListVo: {data:[...]} with page n of PAGE_SIZE products. */
    private ObjectNode productPage(Request r, int page, Predicate<ObjectNode> filter) {
        List<ObjectNode> all = find(filter);
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        ObjectNode data = Json.obj();
        data.set("data", render(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)), r));
        return Json.ok("Products", data);
    }

    private static Predicate<ObjectNode> inStore(String storeId) {
        return p -> storeId == null || storeId.equals(p.path("store").asText());
    }

    ObjectNode productsByCategory(Request r, int page) {
        String category = r.param("category_id");
        if (category == null || !s.categories.containsKey(category)) {
            throw new Failure("Category not found");
        }
        return productPage(r, page, inStore(r.param("grocery_id")).and(p -> category.equals(p.path("category").asText())));
    }

    ObjectNode productsByStore(Request r, int page) {
        String storeId = need(r, "grocery_id", "Store not found");
        store(storeId);
        return productPage(r, page, inStore(storeId));
    }

    ObjectNode productsBySubcategory(Request r, int page) {
        String sub = need(r, "subcategory_id", "Subcategory not found");
        return productPage(r, page, inStore(r.param("grocery_id")).and(p -> sub.equals(p.path("subcategory").asText())));
    }

    /** Names containing the search text, ignoring case, in the store. */
    ObjectNode search(Request r) {
        String key = need(r, "search_key", "Enter a search text").toLowerCase(Locale.ROOT);
        ObjectNode data = Json.obj();
        data.set("data", render(find(inStore(r.param("grocery_id"))
                .and(p -> p.get("name").asText().toLowerCase(Locale.ROOT).contains(key))), r));
        return Json.ok("Search results", data);
    }

    private ObjectNode product(String id, String storeId) {
        ObjectNode product = id == null ? null : s.products.get(id);
        if (product == null || (storeId != null && !storeId.equals(product.path("store").asText()))) {
            throw new Failure("Product not found");
        }
        return product;
    }

    ObjectNode details(Request r) {
        ObjectNode product = product(r.param("product_id"), r.param("grocery_id"));
        return Json.ok("Product details", s.renderProduct(product, user(r), r.base));
    }

    /**
     * ProductPojo: the product's listed alternatives that are in stock, else the in-stock products
     * of its category.
     */
    ObjectNode alternatives(Request r) {
        ObjectNode product = product(r.param("id"), null);
        Set<String> listed = new HashSet<>();
        product.path("alternatives").forEach(a -> listed.add(a.asText()));
        String id = product.get("id").asText();
        String category = product.path("category").asText();
        List<ObjectNode> list = find(p -> p.path("in_stock").asInt() == 1 && !id.equals(p.get("id").asText())
                && (listed.isEmpty() ? category.equals(p.path("category").asText()) : listed.contains(p.get("id").asText())));
        ObjectNode data = Json.obj();
        data.set("products", render(list, r));
        return Json.ok("Alternate products", data);
    }

    ObjectNode setFavourite(Request r) {
        User user = requireUser(r);
        String id = product(r.param("product_id"), null).get("id").asText();
        if ("1".equals(r.param("status"))) {
            user.favourites.add(id);
            return Json.ok("Added to favourites");
        }
        user.favourites.remove(id);
        return Json.ok("Removed from favourites");
    }

    /** The user's favourites, each with grocery_id and grocery_name. */
    ObjectNode favourites(Request r) {
        User user = requireUser(r);
        List<ObjectNode> list = new ArrayList<>();
        user.favourites.forEach(id -> list.add(s.products.get(id)));
        return Json.ok("Favourites", render(list, r));
    }

    // ---- cart

    private Cart cartById(User user, String cartId) {
        if (cartId != null) {
            for (Cart cart : s.carts.values()) {
                if (cart.id.equals(cartId) && cart.userId.equals(user.id)) {
                    return cart;
                }
            }
        }
        throw new Failure("Cart not found");
    }

    private Cart cartFor(User user, String storeId) {
        return s.carts.computeIfAbsent(user.id + "/" + storeId, key -> {
            Cart cart = new Cart();
            cart.id = s.nextId();
            cart.userId = user.id;
            cart.storeId = storeId;
            return cart;
        });
    }

    /** Adds the line, or its quantity to the same item (same product and options, or same custom name). */
    private static void addLine(Cart cart, Line line) {
        for (Line l : cart.lines) {
            boolean same = line.customId != null
                    ? l.customId != null && l.customName.equalsIgnoreCase(line.customName)
                    : l.customId == null && l.productId.equals(line.productId)
                    && Objects.equals(l.attributeId, line.attributeId) && Objects.equals(l.cleaningId, line.cleaningId);
            if (same) {
                l.quantity += line.quantity;
                return;
            }
        }
        cart.lines.add(line);
    }

    /** The cart line named by the request: customKey's id, or product_id + attribute_id + cleaning_mode. */
    private static Line lineOf(Cart cart, Request r, String customKey) {
        String custom = r.param(customKey);
        for (Line l : cart.lines) {
            boolean match = custom != null
                    ? custom.equals(l.customId)
                    : l.customId == null && l.productId.equals(r.param("product_id"))
                    && Objects.equals(l.attributeId, r.param("attribute_id")) && Objects.equals(l.cleaningId, r.param("cleaning_mode"));
            if (match) {
                return l;
            }
        }
        throw new Failure("Item not in cart");
    }

    /** CartPojo; an empty cart is an error reply "Cart is empty", as CartActivity expects. */
    private ObjectNode cartReply(Cart cart, User user, Request r, String message) {
        if (cart == null || cart.lines.isEmpty()) {
            throw new Failure("Cart is empty");
        }
        return Json.ok(message, s.renderCart(cart, user, r.base));
    }

    ObjectNode addCart(Request r) {
        User user = requireUser(r);
        String storeId = r.param("grocery_id");
        store(storeId);
        Line line = new Line();
        line.quantity = number(r.param("quantity"), "Enter quantity");
        if (line.quantity <= 0) {
            throw new Failure("Enter quantity");
        }
        if (r.param("custom_product") != null) {
            line.customName = r.param("custom_product");
            line.customId = s.nextId();
        } else {
            ObjectNode product = product(r.param("product_id"), storeId);
            if (product.path("in_stock").asInt() == 0) {
                throw new Failure("Out of stock");
            }
            line.productId = product.get("id").asText();
            line.attributeId = r.param("attribute_id");
            line.cleaningId = r.param("cleaning_mode");
            if (line.attributeId != null && s.attribute(product, line.attributeId) == null) {
                throw new Failure("Invalid product option");
            }
            if (line.cleaningId != null && s.cleaningMode(product, line.cleaningId) == null) {
                throw new Failure("Invalid cleaning mode");
            }
        }
        Cart cart = cartFor(user, storeId);
        addLine(cart, line);
        return cartReply(cart, user, r, "Saved item to cart");
    }

    ObjectNode getCart(Request r) {
        User user = requireUser(r);
        store(r.param("grocery_id"));
        return cartReply(s.carts.get(user.id + "/" + r.param("grocery_id")), user, r, "Cart");
    }

    /** Sets a line's quantity; 0 or less removes it. */
    ObjectNode updateCart(Request r) {
        User user = requireUser(r);
        Cart cart = cartById(user, r.param("cart_id"));
        Line line = lineOf(cart, r, "custom_pro_id");
        double quantity = number(r.param("quantity"), "Enter quantity");
        if (quantity <= 0) {
            cart.lines.remove(line);
        } else {
            line.quantity = quantity;
        }
        return cartReply(cart, user, r, "Cart updated");
    }

    ObjectNode deleteCart(Request r) {
        User user = requireUser(r);
        Cart cart = cartById(user, r.param("cart_id"));
        cart.lines.remove(lineOf(cart, r, "custom_product_id"));
        return cartReply(cart, user, r, "Item removed from cart");
    }

    private ObjectNode coupon(String code, double total) {
        ObjectNode coupon = s.coupons.get(code.toUpperCase(Locale.ROOT));
        if (coupon == null) {
            throw new Failure("Invalid coupon code");
        }
        if (total < coupon.path("min_total").asDouble()) {
            throw new Failure("Minimum cart value for this coupon is QAR " + money(coupon.path("min_total").asDouble()));
        }
        return coupon;
    }

    ObjectNode applyCoupon(Request r) {
        User user = requireUser(r);
        Cart cart = cartById(user, r.param("cart_id"));
        if (cart.lines.isEmpty()) {
            throw new Failure("Cart is empty");
        }
        String code = need(r, "coupon_code", "Enter a coupon code");
        coupon(code, s.total(cart.lines));
        cart.coupon = code.toUpperCase(Locale.ROOT);
        return cartReply(cart, user, r, "Coupon applied");
    }

    // ---- orders

    /**
     * Turns the user's cart for the store into a pending order and empties the cart. Params:
     * cart_id, grocery_id, address_id, delivery_date (yyyy-MM-dd HH:mm:ss), is_express, coupon_code.
     */
    ObjectNode placeOrder(Request r) {
        User user = requireUser(r);
        String storeId = r.param("grocery_id");
        ObjectNode store = store(storeId);
        Cart cart = r.param("cart_id") != null ? cartById(user, r.param("cart_id")) : s.carts.get(user.id + "/" + storeId);
        if (cart == null || cart.lines.isEmpty()) {
            throw new Failure("Cart is empty");
        }
        if (!cart.storeId.equals(storeId)) {
            throw new Failure("Cart not found");
        }
        if (r.param("address_id") == null) {
            throw new Failure("Please select an address");
        }
        Address address = address(user, r.param("address_id"));
        if (!s.delivers(store, number(address.latitude, "Address not found"), number(address.longitude, "Address not found"))) {
            throw new Failure("Delivery not available for the selected location");
        }
        String date = need(r, "delivery_date", "Please select a delivery slot");
        try {
            LocalDateTime.parse(date, State.DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new Failure("Please select a delivery slot");
        }
        double total = s.total(cart.lines);
        if (total < store.path("min_order").asDouble()) {
            throw new Failure("Minimum cart value is QAR " + money(store.path("min_order").asDouble()) + " to place the order");
        }
        String code = r.param("coupon_code") != null ? r.param("coupon_code") : cart.coupon;
        ObjectNode coupon = code == null ? null : coupon(code, total);

        Order order = new Order();
        order.id = s.nextId();
        order.number = State.orderNumber(order.id);
        order.userId = user.id;
        order.storeId = storeId;
        order.status = "pending";
        order.deliveryDate = date;
        order.isExpress = "1".equals(r.param("is_express")) ? 1 : 0;
        order.createdDate = State.now();
        order.address = address.address;
        order.coupon = coupon == null ? null : code.toUpperCase(Locale.ROOT);
        order.total = total;
        order.discount = State.discount(coupon, total);
        order.delivery = store.path("delivery_charge").asDouble();
        cart.lines.forEach(l -> order.lines.add(l.copy()));
        s.orders.put(order.id, order);
        s.carts.remove(user.id + "/" + storeId);

        ObjectNode data = Json.obj().put("message", "Order placed successfully").put("order_id", order.id)
                .put("order_number", order.number);
        return Json.ok("Order placed successfully", data);
    }

    private Order order(User user, String id) {
        Order order = id == null ? null : s.orders.get(id);
        if (order == null || !order.userId.equals(user.id)) {
            throw new Failure("Order not found");
        }
        return order;
    }

    /** OrderPojo {data:[...]}: the user's orders, newest first, from start (else by page), limit (10). */
    ObjectNode orders(Request r, int page) {
        User user = requireUser(r);
        int limit = r.param("limit") == null ? PAGE_SIZE : Math.max(1, (int) number(r.param("limit"), "Invalid limit"));
        int start = r.param("start") == null ? (page - 1) * limit : Math.max(0, (int) number(r.param("start"), "Invalid start"));
        List<Order> mine = new ArrayList<>();
        s.orders.values().stream().filter(o -> o.userId.equals(user.id))
                .sorted(Comparator.comparing((Order o) -> o.createdDate).thenComparing(o -> Integer.parseInt(o.id)).reversed())
                .forEach(mine::add);
        ArrayNode list = Json.arr();
        mine.subList(Math.min(start, mine.size()), Math.min(mine.size(), start + limit))
                .forEach(o -> list.add(s.renderOrder(o, user, r.base)));
        ObjectNode data = Json.obj();
        data.set("data", list);
        return Json.ok("Orders", data);
    }

    /** Puts the order's items (those still in stock) back into the user's cart for its store. */
    ObjectNode duplicateOrder(Request r) {
        User user = requireUser(r);
        Order order = order(user, r.param("order_id"));
        Cart cart = cartFor(user, order.storeId);
        for (Line line : order.lines) {
            if (line.customId != null || s.products.get(line.productId).path("in_stock").asInt() == 1) {
                Line copy = line.copy();
                if (copy.customId != null) {
                    copy.customId = s.nextId();
                }
                addLine(cart, copy);
            }
        }
        ObjectNode data = Json.obj().put("message", "Items added to cart");
        data.set("grocery", s.renderStore(s.stores.get(order.storeId), r.base));
        return Json.ok("Items added to cart", data);
    }

    ObjectNode rateOrder(Request r) {
        User user = requireUser(r);
        Order order = order(user, r.param("order_id"));
        int rating = r.param("rating") == null ? 0 : (int) number(r.param("rating"), "Please add your rating");
        if (rating < 1 || rating > 5) {
            throw new Failure("Please add your rating");
        }
        order.rating = rating;
        order.comments = r.param("comments");
        return Json.ok("Thanks for your rating");
    }

    // ---- support

    /** Keeps a contact or suggestion message; data is the thank-you text. */
    ObjectNode support(Request r, String kind, String thanks) {
        String message = need(r, "message", "Enter valid message");
        User user = user(r);
        s.messages.add(Json.obj().put("kind", kind).put("name", r.param("name")).put("email", r.param("email"))
                .put("phone", r.param("phone")).put("message", message).put("user_id", user == null ? null : user.id)
                .put("created_date", State.now()));
        return Json.ok(thanks, new TextNode(thanks));
    }

    // ---- verses

    /** ResponsePojo<List<QMT>>: the verse with that id, or an empty list. */
    ObjectNode fetchVerse(Request r) {
        String id = need(r, "id", "Verse id is required");
        ArrayNode data = Json.arr();
        JsonNode verse = s.verses.get(id);
        if (verse != null) {
            data.add(verse.deepCopy());
        }
        return Json.ok(verse == null ? "No verse with this id" : "Verse", data);
    }

    /** Stores the cleaned word_meaning of the verse with the given id. */
    ObjectNode updateVerse(Request r) {
        String id = r.param("id");
        ObjectNode verse = id == null ? null : s.verses.get(id);
        if (verse == null) {
            throw new Failure("Verse not found");
        }
        String meaning = r.params.get("word_meaning"); // kept as sent, untrimmed
        if (meaning == null) {
            throw new Failure("Word meaning is required");
        }
        verse.put("word_meaning", meaning);
        return Json.ok("Verse updated");
    }
}
