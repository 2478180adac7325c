/*
 * Supplies the back-end base URL and the share URL. Each is read from a system property with a
 * literal default on every call, so a property set later takes effect on the next call.
 */
package com.sina.jr.newshare.lib.config;

public class UrlConfig {

    private static String testBaseUrl = "https://apptest.payments.example/";
    private static String baseUrl = "https://app.payments.example/";

    // The system properties newshare.baseUrl and newshare.shareUrl, when set, point the app at
    // another back-end (the stand-in on this machine); the literals stay the defaults.
    public static String getBaseUrl() {
        return System.getProperty("newshare.baseUrl", baseUrl);
    }

    public static String getShareUrl() {
        return System.getProperty("newshare.shareUrl", "https://share.example/newShare/");
    }
}
