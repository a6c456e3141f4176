/*
 * Gathers the strings a client needs to call the shop's customer API: one root address, a key and
 * value pair, and endpoint names that callers append to the root.
 */
package com.torrorex.aromatus.utils;

/**
 * Holds the server root and the endpoint path segments. Segments carry no leading slash because
 * BASE_URL ends with one, so plain concatenation gives a full address, e.g. BASE_URL + LOGIN_URL
 * ends in "/Customer/login". The system property aromatus.base_url, when set, takes the place of
 * the server root.
 */
public class StringConstants {

   /**
    * Set once when the class is initialised, so the property must be in place before this class is
    * first used; an override needs its own trailing slash for the joins to stay correct.
    */
   public static final String BASE_URL = System.getProperty("aromatus.base_url", "https://shop.example/perfume/api/Customer/");

    /**
     * Name and value are kept as a pair; unlike the endpoint segments below, they are not meant to
     * be joined onto BASE_URL.
     */
    public static final String APIKEY = "API-KEY";
    public static final String APIVALUE = "YOUR_API_KEY";

    /**
     * Unlike BASE_URL, these literals are compile-time constants that Java copies into calling
     * classes, so editing one takes effect only once those callers are recompiled.
     */
    public static final String LOGIN_URL = "login";
    public static final String SIGNUP_URL = "customer_registration";
    public static final String FORGOTPWD_URL = "forgetPassword";
    public static final String OTPSEND_URL = "send_otp";
    public static final String NEWSLETTERSIGNUP_URL = "subscribe";
    public static final String SOCIALLOGIN_URL = "social_login";
    public static final String OTPVERIFY_URL = "otp_verification";
    public static final String GIFTS_URL = "bouquets";
    public static final String PRODUCTSDETAILS_URL = "product_details";
    public static final String TOWRITEREVIEW_URL = "review";
    public static final String VENDORFILTER_URL = "vendor_filter";
    public static final String VENDORDETAILS_URL = "vendorservices";
    public static final String ADDADDRESS_URL = "add_uaddress";
    public static final String SAVEDADDADDRESS_URL = "uaddress";
    public static final String SCHEDULEDELIVERY_URL = "schedule_delivery";
    public static final String APPLYCOUPON_URL = "apply_coupon";
    public static final String ADDTOCART_URL = "addToCart";
    public static final String PRODUCTSFILTER_URL = "products_filter";
    public static final String SERVICEPROVIDERS_URL = "vendors";
    public static final String REVIEWSLIST_URL = "ratings";
    /**
     * Spelling and case must match the server exactly; this differs from ADDTOCART_URL only by its
     * prefix, e.g. the default BASE_URL plus this ends in "/Customer/giftaddToCart".
     */
    public static final String GIFTADDTOCART_URL = "giftaddToCart";
    public static final String CHECKVENDOR_URL = "checkvendor";
    public static final String DELETEGIFTCART_URL = "deleteGiftCart";
    public static final String CARTLIST_URL = "cartList";
    public static final String REMOVECART_URL = "removeuserCart";
    public static final String BOOKMARK_URL = "bookmark";
    public static final String BOOKMARKLIST_URL = "user_bookmarks";
    public static final String CHAT_URL = "user_chat";
    public static final String ORDERHISTORY_URL = "order_history";
    public static final String DELETECART_URL = "deleteCart";
    public static final String PROFILEUPDATE_URL = "editUser";
    public static final String QTYUPDATE_URL = "update_quantity";
}
