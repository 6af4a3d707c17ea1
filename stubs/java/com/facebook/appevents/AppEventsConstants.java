// Stand-in for Facebook's com.facebook.appevents.AppEventsConstants: the facebook-core versions
// that would load here send events to Facebook's servers; the app only needs the names.
package com.facebook.appevents;

/**
 * Event and parameter names, with Facebook's values.
 */
public class AppEventsConstants {
    public static final String EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
}
