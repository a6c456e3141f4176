package com.torrorex.aromatus.sharedPreferenceClass;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManagement {
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String PREF_NAME = "Perfume";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";
    public static final String KEY_USERIMAGE = "userimage";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_USERID = "customerid";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_MOBILENUM = "mobilenum";
    public static final String KEY_USERITEMS = "customeritems";
    public static final String KEY_USERITEMSCOST = "customeritemscost";

    public static final String LOGINWITHFB = "facebook";
    public static final String LOGINWITHGPLUS = "gmail";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";


    public static final String LANGUAGE = "language";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;


    // Constructor
    public SessionManagement(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String customerid, String name, String email, String password,
                                   String mobilenumber, String items, String price, String imageurl) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        editor.putString(KEY_USERID, customerid);
        // The password is not kept on the device, and one kept before is dropped.
        editor.remove(KEY_PASSWORD);
        editor.putString(KEY_MOBILENUM, mobilenumber);
        editor.putString(KEY_USERITEMS, items);
        editor.putString(KEY_USERITEMSCOST, price);
        editor.putString(KEY_USERIMAGE, imageurl);

        // commit changes
        editor.commit();
    }


    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_USERID, pref.getString(KEY_USERID, null));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        user.put(KEY_MOBILENUM, pref.getString(KEY_MOBILENUM, null));
        user.put(KEY_USERITEMS, pref.getString(KEY_USERITEMS, null));
        user.put(KEY_USERITEMSCOST, pref.getString(KEY_USERITEMSCOST, null));
        user.put(KEY_USERIMAGE, pref.getString(KEY_USERIMAGE, null));

        // return user
        return user;
    }

    /**
     * update Items and cost
     */

    public void updateUserItemsAndCost(String items, String cost) {

        // Storing items in pref
        editor.putString(KEY_USERITEMS, items);

        // Storing cost in pref
        editor.putString(KEY_USERITEMSCOST, cost);

        // commit changes
        editor.commit();
    }


    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }


    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }


    public void setLogin(boolean isLoggedIn) {

        editor.putBoolean(IS_LOGIN, isLoggedIn);

        // commit changes
        editor.commit();

    }

    public String getLanguage() {
        return pref.getString(LANGUAGE, "0");
    }


    public void setLanguage(String language) {
        editor.putString(LANGUAGE, language);
        editor.commit();
    }

}
