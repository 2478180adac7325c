package com.sina.jr.newshare.lib.config;

public class UrlConfig {

    private static String testBaseUrl = "https://apptest.payments.example/";
    private static String baseUrl = "https://app.payments.example/";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getShareUrl() {
        return "https://share.example/newShare/";
    }
}
