package com.tortatix.oversea.onesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the maker's overseas sign-in, billing and analytics SDK, which is not rebuilt
 * here. Initialising succeeds, login signs in a local guest account, billing answers unpaid
 * (only a test's own call to setPaid changes that), and reports are taken as given and logged
 * with tag "OneSDK".
 */
public class OneSDK {
    private static final String TAG = "OneSDK";
    private static boolean paid = false;

    public static boolean init(Context context, String appId, String appKey) {
        report("init", "appId=" + appId);
        return true;
    }

    /** The guest account of this install: made at the first login, kept afterwards. */
    public static String login(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String uid = prefs.getString("guest", null);
        if (uid == null) {
            uid = "guest_" + UUID.randomUUID().toString().substring(0, 8);
            prefs.edit().putString("guest", uid).apply();
        }
        report("login", "uid=" + uid);
        return uid;
    }

    public static boolean pay(String productId, int count, String productName, String productDes,
                              String developerData, String gameOrderId, String areaId) {
        report("pay", "productId=" + productId + ",count=" + count + ",gameOrderId=" + gameOrderId + ",paid=" + paid);
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Logout, exit, role reports, events and lifecycle calls. */
    public static void report(String kind, String data) {
        Log.i(TAG, kind + " " + data);
    }

    /** Customer service and scanning pages are not part of the stand-in. */
    public static String service(String name, String param) {
        report(name, "param=" + param);
        return "result=fail,reason=unavailable";
    }
}
