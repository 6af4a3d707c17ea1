/*
 * Builds every backend endpoint once from a single base URL. The constants are fixed when the
 * class first loads, so the property must be set before anything first touches Constants, and
 * later changes to it have no effect.
 */
package com.velraren.utils;

/**
 * The backend's endpoints. SERVER_URL comes from the system property velraren.server_url (the
 * backend replacement on this machine sets it), so no address is fixed in the app.
 */
public class Constants {

    /**
     * Without the property, the built-in default is used. The value must end with "/", because
     * every endpoint appends "api/..." directly.
     */
    public static final String SERVER_URL = System.getProperty("velraren.server_url", "http://localhost:8080/");

    public static final String USER_LOGIN = SERVER_URL + "api/login";
    public static final String UPDATE_USER = SERVER_URL + "api/user/update";
    public static final String FETCH_USER = SERVER_URL + "api/user";
    public static final String UPDATE_GCM = SERVER_URL + "api/device";

    public static final String URL_GROCERIES_GET = SERVER_URL + "api/groceries";
    public static final String URL_GROCERIES_CAT_GET = SERVER_URL + "api/groceries/categories";
    /**
     * Ends with a slash, so whatever a caller appends becomes a further path segment. The same
     * holds for the other endpoints that end in "/".
     */
    public static final String URL_GROCERY_DETAILS = SERVER_URL + "api/grocery/";
    public static final String URL_DELIVERY_FEE = SERVER_URL + "api/delivery-fee";

    public static final String URL_PRODUCTS_CAT = SERVER_URL + "api/products/category/";
    public static final String URL_PRODUCTS_STORE = SERVER_URL + "api/products/store/";
    public static final String URL_PRODUCTS_SUBCAT = SERVER_URL + "api/products/subcategory/";
    public static final String URL_PRODUCT_SEARCH = SERVER_URL + "api/products/search";
    public static final String URL_PRODUCTS_DETAILS = SERVER_URL + "api/products/details";
    public static final String URL_PRODUCTS_ALT = SERVER_URL + "api/products/alternatives";

    public static final String SET_FAVORITE = SERVER_URL + "api/favorites/set";
    public static final String GET_FAVORITE = SERVER_URL + "api/favorites";

    public static final String ADD_CART = SERVER_URL + "api/cart/add";
    public static final String GET_CART = SERVER_URL + "api/cart";
    public static final String URL_CART_UPDATE = SERVER_URL + "api/cart/update";
    public static final String URL_CART_DELETE = SERVER_URL + "api/cart/delete";
    public static final String URL_APPLY_COUPON = SERVER_URL + "api/cart/coupon";

    public static final String PLACE_ORDER = SERVER_URL + "api/orders/place";
    /**
     * Shares its prefix with PLACE_ORDER, DUPLICATE_ORDER and RATE_ORDER, so appending the segment
     * "place" here gives the same URL as PLACE_ORDER.
     */
    public static final String GET_ORDER = SERVER_URL + "api/orders/";
    public static final String DUPLICATE_ORDER = SERVER_URL + "api/orders/duplicate";
    public static final String RATE_ORDER = SERVER_URL + "api/orders/rate";

    public static final String GET_ADDRESS = SERVER_URL + "api/address";
    public static final String CREATE_ADDRESS = SERVER_URL + "api/address/create";
    public static final String UPDATE_ADDRESS = SERVER_URL + "api/address/update/";
    public static final String URL_ADDRESS_DELETE = SERVER_URL + "api/address/delete/";
    /**
     * The endpoint DefaultAddressTask posts to.
     */
    public static final String DEFAULT_ADDRESS = SERVER_URL + "api/address/default";

    public static final String CONTACT_SUPPORT = SERVER_URL + "api/support/contact";
    public static final String SUGGEST_SUPPORT = SERVER_URL + "api/support/suggest";
}
